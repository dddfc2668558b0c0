/*
 * Flattened view of one product for the portal: its identity, source, price, image path, supplier,
 * a contract array and sales. CategoryGoods holds lists of these.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.math.BigDecimal;

/**
 * 门户商品
 */
public class Goods {

    private String productId;
    /**
     * The lower-case n in productnumber differs from productName; serializers that follow getter
     * names will expose the property as productnumber.
     */
    private String productnumber;
    private String productName;
    private String source;
    /**
     * BigDecimal keeps the price exact. It stays null when no price is set, so display code must
     * handle null.
     */
    private BigDecimal shopPrice;
    private String productImgPath;
    private String supplier;
    /**
     * The array is stored and returned as the same instance, so writes into its slots by any
     * holder affect this object.
     */
    private String[] contract;
    /**
     * Held as a String, not a number, so any arithmetic on it requires parsing first.
     */
    private String sales;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductnumber() {
        return productnumber;
    }

    public void setProductnumber(String productnumber) {
        this.productnumber = productnumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String[] getContract() {
        return contract;
    }

    public void setContract(String[] contract) {
        this.contract = contract;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }
}
