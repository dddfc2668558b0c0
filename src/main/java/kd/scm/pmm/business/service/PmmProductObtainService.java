package kd.scm.pmm.business.service;

import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.model.product.ProductObtainResult;

/**
 * 商品获取服务：按商品获取方案从商城搜索商品
 */
public interface PmmProductObtainService {

    /**
     * 按商品获取方案获取商品
     */
    ProductObtainResult obtain(PmmProdObtain pmmProdObtain);

    /**
     * 商品获取方案对应的搜索条件
     */
    EsSearchParam getEsSearchParamByProdObtain(PmmProdObtain pmmProdObtain);
}
