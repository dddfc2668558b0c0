package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;

/**
 * Stand-in of the host platform's save: stores deep copies, new ids set on the objects too.
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            InMemoryStore.get().save(obj);
        }
        return objs;
    }
}
