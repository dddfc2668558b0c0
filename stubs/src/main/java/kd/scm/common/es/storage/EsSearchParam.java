package kd.scm.common.es.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the mall search parameters: the conditions and the page size.
 */
public class EsSearchParam {

    private List<EsFilterField> esFilterFields = new ArrayList<>();
    private int pageSize = 20;

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
