package kd.scm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in of the scm common helpers: default objects and operation checks.
 */
public class CommonUtil {

    /** A new object with the current org in its org fields and bill status A. */
    public static DynamicObject createDefaultDyn(String entity) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (String orgField : new String[]{"org", "createorg"}) {
            if (obj.containsProperty(orgField)) {
                obj.set(orgField, RequestContext.get().getOrgId());
            }
        }
        for (String statusField : new String[]{"billstatus", "status"}) {
            if (obj.containsProperty(statusField)) {
                obj.set(statusField, "A");
            }
        }
        return obj;
    }

    public static void check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo()));
        }
    }
}
