package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.InMemoryStore;

/**
 * Stand-in of the host platform's data object: typed values by property name. A reference x is
 * kept as its id (or the object set on it) and also read and written as x_id; dotted paths walk
 * references. Query objects hold flat columns keyed by their select text or alias.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final boolean queryObj;

    public DynamicObject(DynamicObjectType type) {
        this(type, false);
    }

    public DynamicObject(DynamicObjectType type, boolean queryObj) {
        this.type = type;
        this.queryObj = queryObj;
        if (!queryObj) {
            for (DynamicObjectType.Prop prop : type.getProperties().values()) {
                if (prop.isEntry()) {
                    values.put(prop.name, new DynamicObjectCollection(prop.entryType));
                }
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean isQueryObj() {
        return queryObj;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        if (queryObj) {
            return values.get(name);
        }
        DynamicObjectType.Prop prop = type.getProp(name);
        if (prop == null) {
            int dot = name.indexOf('.');
            if (dot > 0 && type.getProp(name.substring(0, dot)) != null) {
                String head = name.substring(0, dot);
                String rest = name.substring(dot + 1);
                DynamicObjectType.Prop headProp = type.getProp(head);
                if (headProp.isRef() && "id".equals(rest)) {
                    Long id = refId(head);
                    return id == null || id == 0L ? null : id;
                }
                Object next = get(head);
                return next instanceof DynamicObject ? ((DynamicObject) next).get(rest) : null;
            }
            if (type.isOpen()) {
                return values.get(name);
            }
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        if (prop.isRef()) {
            if (name.endsWith("_id") && !name.equals(prop.name)) {
                Long id = refId(prop.name);
                return id == null ? 0L : id;
            }
            Object value = values.get(prop.name);
            if (value instanceof Long) {
                // The platform loads references with the record, but this stub resolves an id from
                // the store on its first read and then keeps the object in its place.
                DynamicObject target = InMemoryStore.get().resolve(prop.refEntity(this), (Long) value);
                values.put(prop.name, target);
                return target;
            }
            return value;
        }
        Object value = values.get(name);
        return value == null ? defaultValue(prop.type) : value;
    }

    private Long refId(String refName) {
        Object value = values.get(refName);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return (Long) value;
    }

    static Object defaultValue(String type) {
        switch (type) {
            case "decimal":
                return BigDecimal.ZERO;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    public void set(String name, Object value) {
        if (queryObj) {
            values.put(name, value);
            return;
        }
        DynamicObjectType.Prop prop = type.getProp(name);
        if (prop == null) {
            if (!type.isOpen()) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
            }
            values.put(name, value);
            return;
        }
        if (prop.isEntry()) {
            DynamicObjectCollection col = (DynamicObjectCollection) values.get(name);
            if (value != col) {
                col.clear();
                if (value != null) {
                    col.addAll((DynamicObjectCollection) value);
                }
            }
            return;
        }
        values.put(prop.name, convert(prop.type, value));
    }

    /** Converts a value to the stored form of a property type. */
    public static Object convert(String type, Object value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case "ref":
                if (value instanceof DynamicObject) {
                    return value;
                }
                long id = toLong(value);
                return id == 0L ? null : id;
            case "long":
                return toLong(value);
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
            case "boolean":
                return toBoolean(value);
            case "text":
                return String.valueOf(value);
            default:
                return value;
        }
    }

    static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : toLong(value);
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : (int) toLong(value);
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy: references become ids, entries are copied row by row. */
    public DynamicObject copy(DynamicObjectType asType) {
        DynamicObject copy = new DynamicObject(asType, queryObj);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection target = (DynamicObjectCollection) copy.values.get(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    target.add(row.copy(target.getDynamicObjectType()));
                }
            } else if (value instanceof DynamicObject && !queryObj) {
                copy.values.put(entry.getKey(), ((DynamicObject) value).getLong("id"));
            } else {
                copy.values.put(entry.getKey(), value);
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
