/*
 * Repeats Goods' product id, number, name, source, price, image path and supplier fields, and adds
 * tagId, tagName, left and top. It does not extend Goods, so converting between the two means
 * copying field by field. ScenesCategoryGoodsDataInfo holds lists of these.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.math.BigDecimal;

/**
 * 场景商品
 */
public class ScenesCardGoodsInfo {

    private String productId;
    /**
     * productnumber uses a lower-case n, as in Goods, so bean-based serializers expose the same
     * property name in both classes.
     */
    private String productnumber;
    private String productName;
    private String source;
    /**
     * Nullable BigDecimal: decimal arithmetic stays exact, and a missing price stays null.
     */
    private BigDecimal shopPrice;
    private String productImgPath;
    private String supplier;
    /**
     * tagId is a String here, while most other classes in this package hold ids as long or Long.
     */
    private String tagId;
    private String tagName;
    /**
     * left and top are Strings, so any unit or suffix is kept as written, and no numeric check
     * happens here.
     */
    private String left;
    private String top;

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

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
