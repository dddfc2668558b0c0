/*
 * Display data for one store card: storeId, a card title and a description with their colours, an
 * image path, a url and a nullable productObtainId.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 商家
 */
public class Store {

    /**
     * storeId is a String rather than a numeric id, so comparing it with numeric ids needs a
     * conversion.
     */
    private String storeId;
    private String cardTitle;
    private String cardTitleColor;
    private String description;
    private String descriptionColor;
    private String storeImgPath;
    private String url;
    /**
     * Boxed Long, so it can be null, unlike CardOption's primitive long; unboxing a null here into
     * a long throws NullPointerException.
     */
    private Long productObtainId;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getCardTitleColor() {
        return cardTitleColor;
    }

    public void setCardTitleColor(String cardTitleColor) {
        this.cardTitleColor = cardTitleColor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(String descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public String getStoreImgPath() {
        return storeImgPath;
    }

    public void setStoreImgPath(String storeImgPath) {
        this.storeImgPath = storeImgPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getProductObtainId() {
        return productObtainId;
    }

    public void setProductObtainId(Long productObtainId) {
        this.productObtainId = productObtainId;
    }
}
