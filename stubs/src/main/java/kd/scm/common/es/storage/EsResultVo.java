package kd.scm.common.es.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the mall search result: the goods documents found.
 */
public class EsResultVo {

    private List<Map<String, Object>> resultData = new ArrayList<>();

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }
}
