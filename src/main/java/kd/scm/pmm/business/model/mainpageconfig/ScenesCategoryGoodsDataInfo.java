/*
 * Pairs an untyped category map with the list of ScenesCardGoodsInfo under it. The raw Map needs
 * casts on read, and both fields are held by reference.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;
import java.util.Map;

/**
 * 场景中按标签分组的商品
 */
public class ScenesCategoryGoodsDataInfo {

    private Map category;
    private List<ScenesCardGoodsInfo> goodsList;

    public Map getCategory() {
        return category;
    }

    public void setCategory(Map category) {
        this.category = category;
    }

    public List<ScenesCardGoodsInfo> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<ScenesCardGoodsInfo> goodsList) {
        this.goodsList = goodsList;
    }
}
