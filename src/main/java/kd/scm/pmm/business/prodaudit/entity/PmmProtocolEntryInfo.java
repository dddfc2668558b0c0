/*
 * Holds one protocol line linked to an audit line as a plain mutable bean: the material's name and
 * number, its unit, the untaxed and taxed prices, and the tax rate kept both as a numeric value
 * and as a record id. Nothing here computes or validates anything; callers fill and read the
 * fields only through the setters and getters.
 */
package kd.scm.pmm.business.prodaudit.entity;

import java.math.BigDecimal;

/**
 * 审核单行关联的协议行信息
 */
public class PmmProtocolEntryInfo {

    /**
     * The id fields are primitive longs, so an id that was never set reads as 0 rather than null.
     */
    private long id;
    private String materialName;
    private String materialNumber;
    private long unitId;
    /**
     * The price and rate fields start as null until set, and taxPrice is never derived here from
     * price and taxRate.
     */
    private BigDecimal taxPrice;
    private BigDecimal price;
    private BigDecimal taxRate;
    private long taxRateId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(long taxRateId) {
        this.taxRateId = taxRateId;
    }
}
