package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.InMemoryStore;

/**
 * Stand-in of the host platform's operations: save stores, submit sets the bill status B, audit
 * sets C; other operations belong to plug-ins outside this project and change nothing. Every call
 * is kept in a list that a test or a run can read.
 */
public class OperationServiceHelper {

    /** One executed operation. */
    public static class Executed {
        public final String operation;
        public final String entity;
        public final List<Object> ids;
        public final OperateOption option;

        Executed(String operation, String entity, List<Object> ids, OperateOption option) {
            this.operation = operation;
            this.entity = entity;
            this.ids = ids;
            this.option = option;
        }
    }

    private static final List<Executed> EXECUTED = Collections.synchronizedList(new ArrayList<>());

    public static List<Executed> getExecuted() {
        return EXECUTED;
    }

    /**
     * Save runs no validation or plug-in and reports every object as passed, unlike the platform,
     * whose save can fail validation and return errors.
     */
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objs, OperateOption option) {
        if ("save".equals(operation)) {
            OperationResult result = new OperationResult();
            SaveServiceHelper.save(objs);
            for (DynamicObject obj : objs) {
                result.getSuccessPkIds().add(obj.getLong("id"));
            }
            EXECUTED.add(new Executed(operation, entity, new ArrayList<>(result.getSuccessPkIds()), option));
            return result;
        }
        return executeOperate(operation, entity, Arrays.stream(objs).map(obj -> obj.get("id")).toArray(), option);
    }

    public static OperationResult executeOperate(String operation, String entity, Object[] ids, OperateOption option) {
        OperationResult result = new OperationResult();
        EXECUTED.add(new Executed(operation, entity, Arrays.asList(ids), option));
        for (Object id : ids) {
            DynamicObject obj = InMemoryStore.get().load(entity, id);
            if (obj == null) {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(entity + " " + id + " does not exist."));
                continue;
            }
            String statusField = obj.containsProperty("billstatus") ? "billstatus" : "status";
            // The status is set without checking its current value, unlike the platform, which
            // audits only submitted bills.
            if ("submit".equals(operation) || "audit".equals(operation)) {
                obj.set(statusField, "submit".equals(operation) ? "B" : "C");
                InMemoryStore.get().save(obj);
            }
            result.getSuccessPkIds().add(obj.getLong("id"));
        }
        return result;
    }
}
