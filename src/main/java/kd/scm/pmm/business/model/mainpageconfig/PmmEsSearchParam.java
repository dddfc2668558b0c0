package kd.scm.pmm.business.model.mainpageconfig;

import kd.scm.common.es.storage.EsSearchParam;

/**
 * 门户取数的搜索条件
 */
public class PmmEsSearchParam extends EsSearchParam {
}
