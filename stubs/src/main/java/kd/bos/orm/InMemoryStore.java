package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the host platform's database: one in-memory store per JVM, entity name to records.
 * Saves keep deep copies, loads hand out deep copies, and queries join each header with the
 * entries that the select, the filters and the order name (left join, siblings multiply).
 */
public class InMemoryStore {

    private static final InMemoryStore INSTANCE = new InMemoryStore();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private final Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();

    public static InMemoryStore get() {
        return INSTANCE;
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Empties the store (tests and runs start from nothing). */
    public synchronized void clear() {
        tables.clear();
    }

    private synchronized Map<Long, DynamicObject> table(String storeName) {
        return tables.computeIfAbsent(storeName, k -> new LinkedHashMap<>());
    }

    /** Stores a deep copy; id 0 headers and entry rows get a new id, set on the object too. */
    public void save(DynamicObject obj) {
        // Each save takes effect at once and is never rolled back, unlike a save made inside a
        // transaction on the platform.
        assignIds(obj);
        DynamicObjectType type = obj.getDynamicObjectType();
        table(type.getStoreName()).put(obj.getLong("id"), obj.copy(type));
    }

    private void assignIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", newId());
        }
        for (DynamicObjectType.Prop prop : obj.getDynamicObjectType().getProperties().values()) {
            if (prop.isEntry()) {
                int seq = 0;
                for (DynamicObject row : obj.getDynamicObjectCollection(prop.name)) {
                    seq++;
                    if (row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    assignIds(row);
                }
            }
        }
    }

    /** A copy of one record as the given entity, or null. */
    public DynamicObject load(String entity, Object id) {
        DynamicObjectType type = DynamicObjectType.of(entity);
        DynamicObject stored = id == null ? null : table(type.getStoreName()).get(Long.valueOf(String.valueOf(id)));
        return stored == null ? null : stored.copy(type);
    }

    /** The record a reference names, or a bare object holding only its id when none is stored. */
    public DynamicObject resolve(String refEntity, Long id) {
        DynamicObjectType type = DynamicObjectType.refType(refEntity);
        DynamicObject stored = table(type.getStoreName()).get(id);
        if (stored != null) {
            return stored.copy(type);
        }
        DynamicObject bare = new DynamicObject(type);
        bare.set("id", id);
        return bare;
    }

    /** Copies of the records with a joined row that passes every filter, each record once. */
    public List<DynamicObject> load(String entity, QFilter[] filters) {
        DynamicObjectType type = DynamicObjectType.of(entity);
        List<String> paths = new ArrayList<>();
        List<QFilter> filterList = nonNull(filters, paths);
        List<DynamicObject> result = new ArrayList<>();
        // Records are visited in the order they were first saved, so results follow that order
        // when nothing sorts them; a real database promises no order without an ORDER BY.
        for (DynamicObject record : new ArrayList<>(table(type.getStoreName()).values())) {
            for (Map<String, DynamicObject> row : expand(record, paths)) {
                if (passes(row, filterList)) {
                    result.add(record.copy(type));
                    break;
                }
            }
        }
        return result;
    }

    /** Joined rows as maps of column (select text or alias) to value, ordered by orderBy. */
    public List<Map<String, Object>> query(String entity, String select, QFilter[] filters, String orderBy) {
        DynamicObjectType type = DynamicObjectType.of(entity);
        List<String> paths = new ArrayList<>();
        List<QFilter> filterList = nonNull(filters, paths);
        Map<String, String> columns = new LinkedHashMap<>();
        for (String column : select.split(",")) {
            String[] parts = column.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                columns.put(parts.length > 1 ? parts[1] : parts[0], parts[0]);
            }
        }
        paths.addAll(columns.values());
        List<String[]> orders = new ArrayList<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                orders.add(parts);
                paths.add(parts[0]);
            }
        }
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        for (DynamicObject record : new ArrayList<>(table(type.getStoreName()).values())) {
            for (Map<String, DynamicObject> row : expand(record, paths)) {
                if (passes(row, filterList)) {
                    rows.add(row);
                }
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            Comparator<Map<String, DynamicObject>> comparator = (a, b) -> compare(eval(a, order[0]), eval(b, order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, DynamicObject> row : rows) {
            Map<String, Object> values = new LinkedHashMap<>();
            columns.forEach((key, path) -> values.put(key, eval(row, path)));
            result.add(values);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private static List<QFilter> nonNull(QFilter[] filters, List<String> paths) {
        List<QFilter> list = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    list.add(filter);
                    filter.collectProperties(paths);
                }
            }
        }
        return list;
    }

    private static boolean passes(Map<String, DynamicObject> row, List<QFilter> filters) {
        for (QFilter filter : filters) {
            if (!filter.test(path -> eval(row, path))) {
                return false;
            }
        }
        return true;
    }

    /** The entry paths (e.g. "entryentity", "entryentity.subentryentity") that paths go through. */
    private static Set<String> entryPaths(DynamicObjectType root, Collection<String> paths) {
        Set<String> result = new LinkedHashSet<>();
        for (String path : paths) {
            DynamicObjectType type = root;
            String prefix = "";
            for (String segment : path.split("\\.")) {
                DynamicObjectType.Prop prop = type.getProp(segment);
                if (prop == null || !prop.isEntry()) {
                    break;
                }
                prefix = prefix.isEmpty() ? segment : prefix + "." + segment;
                result.add(prefix);
                type = prop.entryType;
            }
        }
        return result;
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject record, Collection<String> paths) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        Map<String, DynamicObject> first = new HashMap<>();
        first.put("", record);
        rows.add(first);
        for (String entryPath : entryPaths(record.getDynamicObjectType(), paths)) {
            int dot = entryPath.lastIndexOf('.');
            String parentPath = dot < 0 ? "" : entryPath.substring(0, dot);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> row : rows) {
                DynamicObject parent = row.get(parentPath);
                DynamicObjectCollection col = parent == null ? null : parent.getDynamicObjectCollection(entryPath.substring(dot + 1));
                if (col == null || col.isEmpty()) {
                    row.put(entryPath, null);
                    next.add(row);
                    continue;
                }
                for (DynamicObject entry : col) {
                    Map<String, DynamicObject> copy = new HashMap<>(row);
                    copy.put(entryPath, entry);
                    next.add(copy);
                }
            }
            rows = next;
        }
        return rows;
    }

    /**
     * The value of a path on a joined row. A reference itself gives its id; x.id of an unset
     * reference gives 0; a field behind an unset reference or an empty entry gives null.
     */
    private static Object eval(Map<String, DynamicObject> row, String path) {
        String[] segments = path.split("\\.");
        DynamicObject obj = row.get("");
        String prefix = "";
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            DynamicObjectType.Prop prop = obj.getDynamicObjectType().getProp(segment);
            if (prop == null) {
                return obj.get(segment);
            }
            boolean last = i == segments.length - 1;
            if (prop.isEntry()) {
                prefix = prefix.isEmpty() ? segment : prefix + "." + segment;
                obj = row.get(prefix);
                if (obj == null || last) {
                    return null;
                }
            } else if (prop.isRef()) {
                long id = obj.getLong(prop.name + "_id");
                if (last || i == segments.length - 2 && "id".equals(segments[i + 1])) {
                    return id;
                }
                if (id == 0L) {
                    return "id".equals(segments[segments.length - 1]) ? 0L : null;
                }
                obj = get().resolve(prop.refEntity(obj), id);
            } else {
                return obj.get(segment);
            }
        }
        return obj;
    }
}
