package kd.scm.pmm.business.service;

import java.util.List;
import java.util.Map;

import kd.scm.malcore.domain.MalProdPool;

/**
 * @Description 商品池查询
 */
public interface ProdPoolQueryService {

    /**
     * @Description 根据商品ids返回价格信息
     * @return java.util.Map<java.lang.Long, java.util.Map<java.lang.String,java.lang.Object>>
     */
    @Deprecated
    Map<Long, Map<String, Object>> getProdPoolPriceMap(List<Long> ids, long enterpriseId);


    /**
     * 获取商品价格信息
     */
    Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> prodPools);
}
