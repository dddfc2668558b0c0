/*
 * Keys each goods map by a Long id. The LinkedHashMap default keeps insertion order, so iteration
 * follows the order in which entries were put in, until setGoodsObjMap swaps in another map.
 */
package kd.scm.pmm.business.model.product;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品获取结果：商品 id 与商城搜索文档的映射
 */
public class ProductObtainResult {

    private Map<Long, Map<String, Object>> goodsObjMap = new LinkedHashMap<>();

    public Map<Long, Map<String, Object>> getGoodsObjMap() {
        return goodsObjMap;
    }

    public void setGoodsObjMap(Map<Long, Map<String, Object>> goodsObjMap) {
        this.goodsObjMap = goodsObjMap;
    }
}
