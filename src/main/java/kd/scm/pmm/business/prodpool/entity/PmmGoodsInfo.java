/*
 * Carries one pool goods record as a mutable bean with no logic of its own: its identity (id,
 * number, name, barcode), the category, supplier and unit it belongs to, and its shop price,
 * untaxed and taxed prices and tax rate. PmmProtocolServiceImpl.getUploadGoodsInfoByProtocol
 * builds one per loaded pmm_prodmanage row and keys it by the row's material id, so the material
 * link lives in that map and not in this object.
 */
package kd.scm.pmm.business.prodpool.entity;

import java.math.BigDecimal;

/**
 * 商品池中的商品信息
 */
public class PmmGoodsInfo {

    /**
     * goodsId is the pmm_prodmanage row id when filled by the protocol service; being a primitive,
     * it reads 0 if never set.
     */
    private long goodsId;
    private String goodsNumber;
    private String goodsName;
    private String barcode;
    /**
     * classId holds the id read from the category reference, and supplierId the supplier id; in
     * the protocol lookup supplierId always equals the protocol's partb id, because that is the
     * query filter.
     */
    private long classId;
    private long supplierId;
    private long unitId;
    /**
     * The four amounts are copied as loaded and kept independent: nothing recomputes taxPrice from
     * price and taxRate, so for example a price of 100 and a rate of 13 do not turn into a taxed
     * price here.
     */
    private BigDecimal shopPrice;
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal taxRate;
    /**
     * taxRateId is the id of the tax rate record, set separately from the numeric taxRate above;
     * the two are not kept in step by this class.
     */
    private long taxRateId;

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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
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
