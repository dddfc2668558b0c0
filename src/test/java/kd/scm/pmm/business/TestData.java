/*
 * Gives the tests helpers to build, save and date records against the in-memory store. Call reset
 * first: it empties the store and the log of executed operations, then sets user 1, org 100,
 * account and tenant on the request context. After that, create, with and row build objects from
 * alternating property and value arguments, and save stores them through SaveServiceHelper.
 */
package kd.scm.pmm.business;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Records for the tests, put into the in-memory data stand-in.
 */
public final class TestData {

    public static final long USER = 1L;
    public static final long ORG = 100L;

    private TestData() {
    }

    /** An empty store and a request of user 1 in org 100. */
    public static void reset() {
        // Clearing the store and the operation log keeps records and executed operations from an
        // earlier test out of the next one.
        InMemoryStore.get().clear();
        OperationServiceHelper.getExecuted().clear();
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);
        RequestContext.get().setAccountId("acc1");
        RequestContext.get().setTenantId("tenant1");
    }

    /** A new object of the entity with the given property, value pairs. */
    public static DynamicObject create(String entity, Object... values) {
        return with(BusinessDataServiceHelper.newDynamicObject(entity), values);
    }

    public static DynamicObject with(DynamicObject obj, Object... values) {
        // Values alternate name and value. An odd count throws ArrayIndexOutOfBoundsException, and
        // a non-String name throws ClassCastException.
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    /** Adds an entry row with the given property, value pairs. */
    public static DynamicObject row(DynamicObject obj, String entry, Object... values) {
        // addNew appends the row to the named entry collection of obj, so it goes out with the
        // next save of obj.
        return with(obj.getDynamicObjectCollection(entry).addNew(), values);
    }

    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static DynamicObject save(String entity, Object... values) {
        return save(create(entity, values));
    }

    public static Date date(String text) {
        try {
            // A new formatter is made on every call, and it parses in the default time zone, so
            // date("2026-01-01") is local midnight of that day.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // The checked ParseException is wrapped, so callers can use date(...) inline without
            // declaring it.
            throw new IllegalArgumentException(e);
        }
    }
}
