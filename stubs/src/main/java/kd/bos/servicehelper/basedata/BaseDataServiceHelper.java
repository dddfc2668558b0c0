package kd.bos.servicehelper.basedata;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the host platform's base data control: a record is visible to the org that created
 * it.
 */
public class BaseDataServiceHelper {

    /**
     * This stub ignores the entity and always filters on createorg, unlike the platform, where the
     * entity's control strategy decides the filter.
     */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    public static DynamicObjectCollection getAllUseOrg(String entity) {
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject record : InMemoryStore.get().load(entity, new QFilter[0])) {
            orgIds.add(record.getLong("createorg_id"));
        }
        DynamicObjectType type = DynamicObjectType.refType("bos_org");
        DynamicObjectCollection orgs = new DynamicObjectCollection(type);
        for (Long orgId : orgIds) {
            orgs.addNew().set("id", orgId);
        }
        return orgs;
    }
}
