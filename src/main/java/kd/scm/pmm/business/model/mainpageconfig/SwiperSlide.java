/*
 * One slide of a MalSwiper: an image source, a link url, title and description texts, and a colour
 * for each text.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 轮播图中的一页
 */
public class SwiperSlide {

    private String imgSrc;
    private String url;
    private String title;
    /**
     * desc pairs with descColor just as title pairs with titleColor; each colour is a free string
     * with no format check.
     */
    private String desc;
    private String titleColor;
    private String descColor;

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getDescColor() {
        return descColor;
    }

    public void setDescColor(String descColor) {
        this.descColor = descColor;
    }
}
