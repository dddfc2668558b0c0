/*
 * Looks up goods by id and returns each one with its number and its source field, read under the
 * name platform. One list of ids is read from the product management entity and the other from the
 * mall goods entity, and all rows go into one map keyed by id. Both lists must be non-null,
 * because their sizes are read before anything else.
 */
package kd.scm.pmm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商品工具类
 */
public class PmmGoodsUtil {

    private PmmGoodsUtil() {
    }

    /**
     * 按商品id取商品及其平台：自营商品取商品管理，其他商品取商城商品
     *
     * @return 商品id与商品（含 platform）的映射
     */
    public static Map<Long, DynamicObject> getGoodsDynMap(List<Long> selfGoodsIds, List<Long> ecGoodsIds) {
        // The capacity is the sum of both list sizes, since each id yields at most one entry.
        Map<Long, DynamicObject> goodsMap = new HashMap<>(selfGoodsIds.size() + ecGoodsIds.size());
        // An empty list skips its query entirely, so no "in" filter is ever built from an empty
        // list.
        if (!selfGoodsIds.isEmpty()) {
            for (DynamicObject goods : QueryServiceHelper.query("pmm_prodmanage", "id,number,source platform",
                    new QFilter[]{new QFilter("id", "in", selfGoodsIds)})) {
                goodsMap.put(goods.getLong("id"), goods);
            }
        }
        if (!ecGoodsIds.isEmpty()) {
            for (DynamicObject goods : QueryServiceHelper.query("pbd_mallgoods", "id,number,source platform",
                    new QFilter[]{new QFilter("id", "in", ecGoodsIds)})) {
                // An id present in both lists is put twice, and the mall goods row overwrites the
                // product management row.
                goodsMap.put(goods.getLong("id"), goods);
            }
        }
        return goodsMap;
    }
}
