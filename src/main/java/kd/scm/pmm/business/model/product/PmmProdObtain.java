/*
 * Carries a Long id and an optional PmmEsSearchParam. The only constructor requires the id, while
 * the search param stays null until setEsSearchParam is called, so readers must handle null.
 */
package kd.scm.pmm.business.model.product;

import kd.scm.pmm.business.model.mainpageconfig.PmmEsSearchParam;

/**
 * 商品获取：商品获取方案 id 与调用方附加的搜索条件
 */
public class PmmProdObtain {

    private Long id;
    private PmmEsSearchParam esSearchParam;

    public PmmProdObtain(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PmmEsSearchParam getEsSearchParam() {
        return esSearchParam;
    }

    public void setEsSearchParam(PmmEsSearchParam esSearchParam) {
        this.esSearchParam = esSearchParam;
    }
}
