/*
 * Groups a list of Goods under one Category, with an id of its own. The Category and the goods
 * list are held by reference, so edits made through either getter show up in this object.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;

/**
 * 分类商品
 */
public class CategoryGoods {

    private String id;
    private Category category;
    private List<Goods> goodsList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }
}
