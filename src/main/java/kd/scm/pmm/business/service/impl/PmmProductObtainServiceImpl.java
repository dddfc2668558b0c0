/*
 * Builds a search parameter from up to three sources and runs it through the mall search service.
 * getEsSearchParamByProdObtain first treats the id as a product obtain scheme, copying its
 * condition rows and page size; only when no such scheme is found does it treat the same id as a
 * scenario scheme and restrict the search to that scheme's goods. The caller's own filters are
 * appended last. obtain forwards the filters and page size to IMalSearchService.search and indexes
 * the hits by goods id.
 */
package kd.scm.pmm.business.service.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsResultVo;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.pmm.business.model.mainpageconfig.PmmEsSearchParam;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.model.product.ProductObtainResult;
import kd.scm.pmm.business.service.PmmProductObtainService;

/**
 * 商品获取服务标准实现：商品获取方案的条件（或场景采购方案的商品）加上调用方的条件，到商城搜索商品
 */
public class PmmProductObtainServiceImpl implements PmmProductObtainService {

    @Override
    public ProductObtainResult obtain(PmmProdObtain pmmProdObtain) {
        EsSearchParam esSearchParam = getEsSearchParamByProdObtain(pmmProdObtain);
        // Only the filter fields and the page size are forwarded; any other settings on the built
        // parameter do not reach the search.
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("esFilterFields", esSearchParam.getEsFilterFields());
        paramMap.put("pageSize", esSearchParam.getPageSize());
        EsResultVo esResultVo = (EsResultVo) DispatchServiceHelper.invokeBizService("scm", "mal",
                "IMalSearchService", "search", new Object[]{paramMap});
        ProductObtainResult result = new ProductObtainResult();
        // A null search result leaves the goods map empty instead of failing.
        if (esResultVo != null) {
            for (Map<String, Object> goods : esResultVo.getResultData()) {
                // Each hit must carry a numeric goodsid, which is converted through String to
                // Long; a later hit with the same goods id replaces the earlier one.
                result.getGoodsObjMap().put(Long.valueOf(String.valueOf(goods.get("goodsid"))), goods);
            }
        }
        return result;
    }

    @Override
    public EsSearchParam getEsSearchParamByProdObtain(PmmProdObtain pmmProdObtain) {
        PmmEsSearchParam esSearchParam = new PmmEsSearchParam();
        // 没有对应商品获取方案时不加条件
        DynamicObject prodObtainDyn = pmmProdObtain.getId() == null ? null
                : BusinessDataServiceHelper.loadSingleFromCache(pmmProdObtain.getId(), "pmm_prodobtain");
        if (prodObtainDyn != null) {
            // Each condition row becomes one filter whose keywords are split on commas, so the
            // keywords "a,b" give the two values a and b.
            for (DynamicObject condition : prodObtainDyn.getDynamicObjectCollection("entryentity")) {
                esSearchParam.getEsFilterFields().add(new EsFilterField(condition.getString("fieldname"),
                        condition.getString("compare"), condition.getString("keywords").split(",")));
            }
            // The scheme's page size replaces the default only when it is positive, so 0 keeps
            // whatever PmmEsSearchParam starts with.
            if (prodObtainDyn.getInt("pagesize") > 0) {
                esSearchParam.setPageSize(prodObtainDyn.getInt("pagesize"));
            }
        }
        // 场景采购方案的id：搜索方案分录里的商品，一页放下全部
        DynamicObject schemeDyn = prodObtainDyn != null || pmmProdObtain.getId() == null ? null
                : BusinessDataServiceHelper.loadSingleFromCache(pmmProdObtain.getId(), "pmm_scenarioscheme");
        // The scenario scheme is tried only when the id is set and no obtain scheme was found, so
        // one id is never read as both. Its goods ids become an in filter.
        if (schemeDyn != null) {
            Object[] goodsIds = schemeDyn.getDynamicObjectCollection("entryentity").stream()
                    .map(entry -> entry.get("goods.id")).toArray();
            esSearchParam.getEsFilterFields().add(new EsFilterField("goodsid", "in", goodsIds));
            // The page size equals the number of goods so that they all fit on one page, e.g. 25
            // entries give a page size of 25; an empty scheme gives an empty in list and a page
            // size of 0.
            esSearchParam.setPageSize(goodsIds.length);
        }
        // The caller's filters are added after the scheme's filters with no deduplication, so a
        // field constrained by both sources carries both conditions.
        PmmEsSearchParam callerParam = pmmProdObtain.getEsSearchParam();
        if (callerParam != null) {
            esSearchParam.getEsFilterFields().addAll(callerParam.getEsFilterFields());
        }
        return esSearchParam;
    }
}
