/*
 * Holds one floor banner's title and subtitle texts, their colours, a tag colour and the Category
 * objects shown with it. It has no logic, so every field stays null until its setter runs.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;

/**
 * 楼层大图
 */
public class Banner {

    private String title;
    private String subTitle;
    private String titleColor;
    private String subTitleColor;
    private String tagColor;
    /**
     * Stored and returned as the very list passed in, so a caller that changes the returned list
     * changes this banner; null until set.
     */
    private List<Category> categories;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubTitleColor() {
        return subTitleColor;
    }

    public void setSubTitleColor(String subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
