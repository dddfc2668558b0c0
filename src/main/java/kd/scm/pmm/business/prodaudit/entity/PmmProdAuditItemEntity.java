/*
 * Holds one line of an audit bill, grouping goods identity, prices and tax, ladder prices, order
 * limits, price validity dates, labels, protocol and material references, region limits, source
 * bill and result fields, and nested supplier and protocol entry info. Most ids are primitive
 * longs that read 0 when unset, while prodPoolId and leadtime are boxed and may be null. The lists
 * and pmmSupplierInfo start non-null, but pmmProtocolEntryInfo starts null. Getters return the
 * stored references, so lists and nested objects are shared with the caller.
 */
package kd.scm.pmm.business.prodaudit.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolRegion;

/**
 * 商品审核单明细
 */
public class PmmProdAuditItemEntity {

    private long goodsId;
    private String goodsNumber;
    private String goodsName;
    private long supplierId;
    private long classId;
    private long unitId;
    private String barcode;
    /**
     * price, taxPrice and shopPrice are three separate values. None is computed from another or
     * from taxRate here, so whoever fills the item must keep them consistent.
     */
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal shopPrice;
    private long taxRateId;
    private BigDecimal taxRate;
    private String priceType;
    /**
     * Reuses the prod pool LadderPrice type, so tiers from a ProdPool's ladderPrices list fit here
     * without conversion; starts empty.
     */
    private List<LadderPrice> ladderPriceList = new ArrayList<>();
    /**
     * Boxed Integer, so an unset lead time is null rather than 0, unlike minPackageQty.
     */
    private Integer leadtime;
    private BigDecimal minOrderQty;
    /**
     * Primitive int that defaults to 0 when never set, so a stored 0 cannot be told apart from an
     * unset value.
     */
    private int minPackageQty;
    /**
     * priceEffectDate and priceInvalidDate are the same kind of Date pair that
     * ProdPool.getStatusByEffectDate takes, so they can be passed to it directly; either may be
     * null, and a null date is skipped there.
     */
    private Date priceEffectDate;
    private Date priceInvalidDate;
    /**
     * Label ids kept as a live list that starts empty, the same type as ProdPool's labelIds.
     */
    private List<Long> prodLabelIds = new ArrayList<>();
    /**
     * protocolId and protocolEntryId are primitives that read 0 when unset. The nested
     * pmmProtocolEntryInfo is set separately and is not synced with them.
     */
    private long protocolId;
    private long protocolEntryId;
    private long materialId;
    private long materialGroupId;
    private long auxptyId;
    /**
     * regionRestriction is a free string kept apart from the regions list; nothing here checks
     * that the two agree.
     */
    private String regionRestriction;
    private List<PmmProdPoolRegion> regions = new ArrayList<>();
    /**
     * The one boxed id field, so it can be null; unboxing it into a long without a check throws
     * NullPointerException.
     */
    private Long prodPoolId;
    private String entryResult;
    private long auditOrgId;
    private long currId;
    private String srcBillType;
    /**
     * srcBillId is a String while the other ids are long, so matching it against numeric ids needs
     * a conversion.
     */
    private String srcBillId;
    /**
     * Created up front, so getPmmSupplierInfo returns null only after a setter passes null.
     * pmmProtocolEntryInfo, by contrast, stays null until it is set.
     */
    private PmmSupplierInfo pmmSupplierInfo = new PmmSupplierInfo();
    private PmmProtocolEntryInfo pmmProtocolEntryInfo;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public List<LadderPrice> getLadderPriceList() {
        return ladderPriceList;
    }

    public void setLadderPriceList(List<LadderPrice> ladderPriceList) {
        this.ladderPriceList = ladderPriceList;
    }

    public Integer getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(Integer leadtime) {
        this.leadtime = leadtime;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public int getMinPackageQty() {
        return minPackageQty;
    }

    public void setMinPackageQty(int minPackageQty) {
        this.minPackageQty = minPackageQty;
    }

    public Date getPriceEffectDate() {
        return priceEffectDate;
    }

    public void setPriceEffectDate(Date priceEffectDate) {
        this.priceEffectDate = priceEffectDate;
    }

    public Date getPriceInvalidDate() {
        return priceInvalidDate;
    }

    public void setPriceInvalidDate(Date priceInvalidDate) {
        this.priceInvalidDate = priceInvalidDate;
    }

    public List<Long> getProdLabelIds() {
        return prodLabelIds;
    }

    public void setProdLabelIds(List<Long> prodLabelIds) {
        this.prodLabelIds = prodLabelIds;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getMaterialGroupId() {
        return materialGroupId;
    }

    public void setMaterialGroupId(long materialGroupId) {
        this.materialGroupId = materialGroupId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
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

    public Long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(Long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public String getEntryResult() {
        return entryResult;
    }

    public void setEntryResult(String entryResult) {
        this.entryResult = entryResult;
    }

    public long getAuditOrgId() {
        return auditOrgId;
    }

    public void setAuditOrgId(long auditOrgId) {
        this.auditOrgId = auditOrgId;
    }

    public long getCurrId() {
        return currId;
    }

    public void setCurrId(long currId) {
        this.currId = currId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(String srcBillId) {
        this.srcBillId = srcBillId;
    }

    public PmmSupplierInfo getPmmSupplierInfo() {
        return pmmSupplierInfo;
    }

    public void setPmmSupplierInfo(PmmSupplierInfo pmmSupplierInfo) {
        this.pmmSupplierInfo = pmmSupplierInfo;
    }

    public PmmProtocolEntryInfo getPmmProtocolEntryInfo() {
        return pmmProtocolEntryInfo;
    }

    public void setPmmProtocolEntryInfo(PmmProtocolEntryInfo pmmProtocolEntryInfo) {
        this.pmmProtocolEntryInfo = pmmProtocolEntryInfo;
    }
}
