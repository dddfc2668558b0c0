package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the host platform's data loading over the in-memory store. Loads give whole deep
 * copies (the select list is not needed); nothing changes in the store until a save.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(DynamicObjectType.of(entity));
    }

    /**
     * The selectFields argument is ignored: every property comes back, while the platform loads
     * only the named fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return InMemoryStore.get().load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>(ids.length);
        for (Object id : ids) {
            DynamicObject obj = InMemoryStore.get().load(type.getName(), id);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object id, String entity) {
        return InMemoryStore.get().load(entity, id);
    }

    /**
     * Each call reads the store directly; no cache is kept, unlike the platform's cache-backed
     * load.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entity) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : load(ids, DynamicObjectType.of(entity))) {
            result.put(obj.getLong("id"), obj);
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : InMemoryStore.get().load(entity, filters)) {
            result.put(obj.getLong("id"), obj);
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadFromCache(entity, filters);
    }
}
