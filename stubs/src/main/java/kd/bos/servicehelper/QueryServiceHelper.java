package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the host platform's queries over the in-memory store: one row per combination of
 * the entries named in the select or the filter, keyed by select text or alias.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return query(entity, select, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        DynamicObjectType type = new DynamicObjectType(entity, null, true);
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        for (Map<String, Object> row : InMemoryStore.get().query(entity, select, filters, orderBy)) {
            DynamicObject obj = new DynamicObject(type, true);
            row.forEach(obj::set);
            result.add(obj);
        }
        return result;
    }

    /**
     * The algoKey argument is not used in this stub, and the rows are read in full before the
     * DataSet is built.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = InMemoryStore.get().query(entity, select, filters, orderBy);
        return new DataSet(rows);
    }
}
