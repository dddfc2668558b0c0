package kd.scm.malcore.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsResultVo;

/**
 * Stand-in of the mall's goods search: the mal_goodsdoc records that pass every condition, at
 * most pageSize of them, as documents (field to value).
 */
public class IMalSearchService {

    @SuppressWarnings("unchecked")
    public EsResultVo search(Map<String, Object> param) {
        List<QFilter> filters = new ArrayList<>();
        for (EsFilterField field : (List<EsFilterField>) param.get("esFilterFields")) {
            filters.add(new QFilter(field.getName(), field.getCp(), field.getKeywords()));
        }
        Object pageSize = param.get("pageSize");
        int limit = pageSize == null ? Integer.MAX_VALUE : ((Number) pageSize).intValue();
        DynamicObjectType type = DynamicObjectType.of("mal_goodsdoc");
        EsResultVo result = new EsResultVo();
        for (DynamicObject doc : InMemoryStore.get().load("mal_goodsdoc", filters.toArray(new QFilter[0]))) {
            if (result.getResultData().size() >= limit) {
                break;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            for (DynamicObjectType.Prop prop : type.getProperties().values()) {
                data.put(prop.name, doc.get(prop.name));
            }
            result.getResultData().add(data);
        }
        return result;
    }
}
