/*
 * Product pool record that extends ProdPool with its pool id, goods details, protocol line
 * details, mall status, price type, region restriction, shop price and minimum package quantity.
 * Every member is a plain getter or setter with no checks. The constructor starts regions as an
 * empty ArrayList, so callers can add to it at once, but setRegions can replace it with any list
 * or with null.
 */
package kd.scm.pmm.business.prodpool.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.scm.pmm.business.model.prodpool.ProdPool;

/**
 * @Description 商品池
 */
public class PmmProdPool extends ProdPool {

    private long prodPoolId; // 商品池id
    private PmmGoodsInfo pmmGoodsInfo;
    /**
     * Null until set. When present, its protocolEntryID defaults to 0 unless filled in.
     */
    private PmmProtocolItemInfo pmmProtocolItemInfo;
    private String mallStatus; // 商城状态
    /**
     * Plain String holding a PmmPriceTypeEnum code such as "A" or "B". Nothing here rejects other
     * values.
     */
    private String priceType; // 价格类型 A 固定价 B 阶梯价

    private String regionRestriction;  //区域限制
    /**
     * Kept separate from regionRestriction. Setting one does not change the other.
     */
    private List<PmmProdPoolRegion> regions;
    /**
     * BigDecimal reference, null until a caller sets it.
     */
    private BigDecimal shopPrice; //门店销售价

    /**
     * Primitive int, so an unset quantity reads as 0, not null.
     */
    private int minPackageQty; //最小包装数量

    public PmmProdPool() {
        this.regions = new ArrayList<>();
    }


    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getMallStatus() {
        return mallStatus;
    }

    public void setMallStatus(String mallStatus) {
        this.mallStatus = mallStatus;
    }

    public PmmProtocolItemInfo getPmmProtocolItemInfo() {
        return pmmProtocolItemInfo;
    }

    public void setPmmProtocolItemInfo(PmmProtocolItemInfo pmmProtocolItemInfo) {
        this.pmmProtocolItemInfo = pmmProtocolItemInfo;
    }

    public PmmGoodsInfo getPmmGoodsInfo() {
        return pmmGoodsInfo;
    }

    public void setPmmGoodsInfo(PmmGoodsInfo pmmGoodsInfo) {
        this.pmmGoodsInfo = pmmGoodsInfo;
    }

    public long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public String getRegionRestriction() {
        return regionRestriction;
    }

    public void setRegionRestriction(String regionRestriction) {
        this.regionRestriction = regionRestriction;
    }

    public List<PmmProdPoolRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<PmmProdPoolRegion> regions) {
        this.regions = regions;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public int getMinPackageQty() {
        return minPackageQty;
    }

    public void setMinPackageQty(int minPackageQty) {
        this.minPackageQty = minPackageQty;
    }
}
