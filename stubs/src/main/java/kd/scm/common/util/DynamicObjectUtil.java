package kd.scm.common.util;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stand-in of the scm data object helpers.
 */
public class DynamicObjectUtil {

    /** The entity's field names from its metadata, comma separated. */
    public static String getSelectfields(String entity, boolean withEntries) {
        return DynamicObjectType.of(entity).getProperties().values().stream()
                .map(prop -> prop.name).distinct().collect(Collectors.joining(","));
    }
}
