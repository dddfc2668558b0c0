/*
 * Holds one protocol line: material and auxiliary property, price type, untaxed and taxed prices,
 * tax rate, lead time, order and package minimums, the price validity window, ladder prices and
 * purchasing organization ids. PmmProtocolServiceImpl.getProtocolItem builds it from one
 * pmm_protocolentry row, copying the line's tax rate onto each ladder price and appending the
 * purorgentry ids. getUploadGoodsInfoByProtocol later collects materialId from every line to find
 * the supplier's goods. The class adds no logic of its own.
 */
package kd.scm.pmm.business.protocol.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.pmm.business.model.prodpool.LadderPrice;

/**
 * 采购协议行：物料、价格、阶梯价与采购组织
 */
public class PmmProtocolItemEntity {

    /**
     * protocolEntryID is the pmm_protocolentry row id; the owning protocol is known only through
     * the list that holds this item.
     */
    private long protocolEntryID;
    private long purPlanId;
    private long materialId;
    private long auxptyId;
    private String priceType;
    private BigDecimal price;
    /**
     * taxPrice starts at zero rather than null, so an item whose setTaxPrice was never called
     * reads 0, while price and taxRate read null in the same case.
     */
    private BigDecimal taxPrice = BigDecimal.ZERO;
    private long taxRateId;
    private BigDecimal taxRate;
    /**
     * leadtime is an Integer wrapper while minPackageQty is a primitive int; the loader fills both
     * from getInt.
     */
    private Integer leadtime;
    private BigDecimal minOrderQty;
    private int minPackageQty;
    private Date priceEffectDate;
    private Date priceInvalidDate;
    /**
     * Both lists start empty and are handed out live. The loader adds ladder rows in the order
     * they are loaded, each one stamped with this line's tax rate, so a line with rate 13 gives
     * every ladder entry rate 13.
     */
    private List<LadderPrice> ladderPriceList = new ArrayList<>();
    private List<Long> purOrgIds = new ArrayList<>();

    public long getProtocolEntryID() {
        return protocolEntryID;
    }

    public void setProtocolEntryID(long protocolEntryID) {
        this.protocolEntryID = protocolEntryID;
    }

    public long getPurPlanId() {
        return purPlanId;
    }

    public void setPurPlanId(long purPlanId) {
        this.purPlanId = purPlanId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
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

    public List<LadderPrice> getLadderPriceList() {
        return ladderPriceList;
    }

    public void setLadderPriceList(List<LadderPrice> ladderPriceList) {
        this.ladderPriceList = ladderPriceList;
    }

    public List<Long> getPurOrgIds() {
        return purOrgIds;
    }

    public void setPurOrgIds(List<Long> purOrgIds) {
        this.purOrgIds = purOrgIds;
    }
}
