package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stand-in of the host platform's property collection: the properties of an entity type by name,
 * a reference x also under x_id.
 */
public class DataEntityPropertyCollection extends LinkedHashMap<String, DynamicObjectType.Prop> {
    private static final long serialVersionUID = 1L;
}
