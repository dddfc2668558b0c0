/*
 * Carries the display settings of one card: a title, a left image, a font colour, a url, a moreUrl
 * and a productObtainId kept as a primitive long.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 卡片选项
 */
public class CardOption {

    private String title;
    private String leftImg;
    private String fontColor;
    private String url;
    private String moreUrl;
    /**
     * A primitive long, so an unset value reads as 0 rather than null. Store keeps the same kind
     * of id as a nullable Long, so copying from Store into this field needs a null check or
     * unboxing throws NullPointerException.
     */
    private long productObtainId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public long getProductObtainId() {
        return productObtainId;
    }

    public void setProductObtainId(long productObtainId) {
        this.productObtainId = productObtainId;
    }
}
