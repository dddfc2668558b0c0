package kd.bos.dataentity.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in of the host platform's entity type. Shapes come from the plain metadata resource
 * metadata/&lt;entity&gt;.txt: one "name type [entity]" line per field (text, int, long, decimal,
 * date, boolean, ref, entry; a ref to "field:x" names the entity that field x holds), entry
 * fields indented by two spaces under their entry, and "@alias other" for a kind that shares the
 * shape and the records of another entity. Headers and entry rows always have id; entry rows also
 * have seq.
 */
public class DynamicObjectType {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    /** One field of a type. */
    public static class Prop {
        public final String name;
        public final String type;
        public final String refEntity;
        public DynamicObjectType entryType;

        Prop(String name, String type, String refEntity) {
            this.name = name;
            this.type = type;
            this.refEntity = refEntity;
        }

        /** The entity a reference names: the declared one, or for "field:x" the one that field x holds. */
        public String refEntity(DynamicObject record) {
            return refEntity.startsWith("field:") ? String.valueOf(record.get(refEntity.substring(6))) : refEntity;
        }

        public boolean isRef() {
            return "ref".equals(type);
        }

        public boolean isEntry() {
            return "entry".equals(type);
        }
    }

    private final String name;
    private final String storeName;
    private final boolean open;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String storeName, boolean open) {
        this.name = name;
        this.storeName = storeName;
        this.open = open;
    }

    /** The type of a stored entity, or null when no metadata resource names it. */
    public static DynamicObjectType find(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            type = parse(entity);
            if (type != null) {
                TYPES.put(entity, type);
            }
        }
        return type;
    }

    public static DynamicObjectType of(String entity) {
        DynamicObjectType type = find(entity);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + entity);
        }
        return type;
    }

    /** The type of a referenced entity; an entity without metadata gets an open type. */
    public static DynamicObjectType refType(String entity) {
        DynamicObjectType type = find(entity);
        if (type == null) {
            type = new DynamicObjectType(entity, entity, true);
            type.addProp(new Prop("id", "long", null));
        }
        return type;
    }

    private static DynamicObjectType parse(String entity) {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("metadata/" + entity + ".txt");
        if (in == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            DynamicObjectType root = new DynamicObjectType(entity, entity, false);
            root.addProp(new Prop("id", "long", null));
            Deque<DynamicObjectType> stack = new ArrayDeque<>();
            stack.push(root);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                if ("@alias".equals(parts[0])) {
                    DynamicObjectType shared = of(parts[1]);
                    DynamicObjectType alias = new DynamicObjectType(entity, shared.storeName, false);
                    alias.properties.putAll(shared.properties);
                    return alias;
                }
                int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
                while (stack.size() > depth + 1) {
                    stack.pop();
                }
                Prop prop = new Prop(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
                stack.peek().addProp(prop);
                if (prop.isEntry()) {
                    prop.entryType = new DynamicObjectType(entity + "." + prop.name, null, false);
                    prop.entryType.addProp(new Prop("id", "long", null));
                    prop.entryType.addProp(new Prop("seq", "int", null));
                    stack.push(prop.entryType);
                }
            }
            return root;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addProp(Prop prop) {
        properties.put(prop.name, prop);
        if (prop.isRef()) {
            properties.put(prop.name + "_id", prop);
        }
    }

    public String getName() {
        return name;
    }

    public String getStoreName() {
        return storeName;
    }

    public boolean isOpen() {
        return open;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public Prop getProp(String propName) {
        return properties.get(propName);
    }
}
