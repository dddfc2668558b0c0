/*
 * Declares the product pool operations: loading pools by id, by filters or from already loaded
 * dynamic objects, building and matching unique keys, checking pools for conflicts either against
 * a given list or among themselves, and filling in region long numbers. The interface itself fixes
 * no call order between these operations.
 */
package kd.scm.pmm.business.prodpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pmm.business.prodpool.entity.PmmProdPool;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolCheckResult;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolUniqueKey;

/**
 * @Description 平台管理-商品池 业务逻辑处理接口
 */
public interface PmmProdPoolService {

    /**
     * 根据商品池id查询商品池
     */
    List<PmmProdPool> getProdPools(List<Long> prodPoolIds);

    /**
     * 根据过滤条件查询商品池
     */
    List<PmmProdPool> getProdPoolsByFilters(List<QFilter> qFilters);

    /**
     * 根据商品池动态对象生成商品池
     */
    List<PmmProdPool> getProdPoolsByDyns(DynamicObject[] prodPoolDyns);

    /**
     * Deprecated single-object form of the conversion that getProdPoolsByDyns performs on an
     * array.
     */
    @Deprecated
    PmmProdPool getPmmProdPool(DynamicObject prodPoolDyn);

    /**
     * 生成商品池唯一键
     */
    PmmProdPoolUniqueKey getUniqueKey(PmmProdPool pmmProdPool);

    /**
     * Answers whether the given key matches any key in the list; the rule for what counts as a
     * match belongs to the implementation.
     */
    boolean matchUniqueKey(PmmProdPoolUniqueKey toBeMatchUniqueKey, List<PmmProdPoolUniqueKey> uniqueKeys);

    /**
     * 校验商品池与其他商品池是否冲突
     */
    PmmProdPoolCheckResult check(PmmProdPool toBeCheckProdPool, List<PmmProdPool> prodPools);

    /**
     * 校验商品池之间是否冲突
     */
    PmmProdPoolCheckResult check(List<PmmProdPool> prodPools);

    /**
     * 补充商品池区域的长编码
     */
    void addPmmPoolRegionInfo(List<PmmProdPool> prodPools);
}
