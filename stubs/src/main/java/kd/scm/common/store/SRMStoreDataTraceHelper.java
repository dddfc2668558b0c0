package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in of the traced save of store data: a plain save.
 */
public class SRMStoreDataTraceHelper {

    public static void saveStoreData(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }
}
