package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Stand-in of the host platform's permissions: the orgs that perm_userorg records grant the user,
 * and every org when one of them has allorgs set.
 */
public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, boolean includeSub, String appId,
                                                  String entity, String permItem) {
        List<Long> orgs = new ArrayList<>();
        boolean allOrgs = false;
        for (DynamicObject grant : InMemoryStore.get().load("perm_userorg", new QFilter("user", "=", userId).toArray())) {
            orgs.add(grant.getLong("org_id"));
            allOrgs |= grant.getBoolean("allorgs");
        }
        return new HasPermOrgResult(allOrgs, orgs);
    }
}
