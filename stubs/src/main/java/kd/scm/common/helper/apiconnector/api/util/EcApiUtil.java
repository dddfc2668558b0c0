package kd.scm.common.helper.apiconnector.api.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the mall platform helpers: a category standard's platform, and a platform's name
 * from its admission record.
 */
public class EcApiUtil {

    public static String getSource(String standardId) {
        DynamicObject standard = InMemoryStore.get().load("pmm_goodsclassstandard", standardId);
        return standard == null ? null : standard.getString("platform");
    }

    public static String getMalName(String source) {
        for (DynamicObject admit : InMemoryStore.get().load("pmm_ecadmit", new QFilter("platform", "=", source).toArray())) {
            return admit.getString("name");
        }
        return null;
    }
}
