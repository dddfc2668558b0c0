package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the host platform's query filter: "path cp value", with and/or joined left to
 * right, each argument in its own brackets. Evaluated by the in-memory store on each joined row.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every path this filter and its nested filters read. */
    public void collectProperties(Collection<String> out) {
        out.add(property);
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).collectProperties(out);
        }
    }

    public boolean test(Function<String, Object> resolver) {
        boolean result = compare(resolver.apply(property), cp, value);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    public static boolean compare(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
            case "in":
                return values(expected).stream().anyMatch(v -> same(actual, v));
            case "!=":
            case "not in":
                return values(expected).stream().noneMatch(v -> same(actual, v));
            case "like":
            case "match":
                return actual != null && like(actual.toString(), String.valueOf(values(expected).get(0)), "match".equals(cp));
            case "not like":
                return actual == null || !like(actual.toString(), String.valueOf(values(expected).get(0)), false);
            default:
                if (actual == null || expected == null) {
                    return false;
                }
                int order = order(actual, values(expected).get(0));
                switch (cp) {
                    case "<":
                        return order < 0;
                    case "<=":
                        return order <= 0;
                    case ">":
                        return order > 0;
                    case ">=":
                        return order >= 0;
                    default:
                        throw new IllegalArgumentException("unknown compare " + cp);
                }
        }
    }

    private static boolean like(String actual, String pattern, boolean contains) {
        if (contains && !pattern.contains("%")) {
            return actual.contains(pattern);
        }
        // Only % is a wildcard here; in SQL LIKE an underscore also matches any one character, but
        // here it matches only itself.
        String regex = java.util.Arrays.stream(pattern.split("%", -1))
                .map(java.util.regex.Pattern::quote).collect(java.util.stream.Collectors.joining(".*"));
        return actual.matches("(?s)" + regex);
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    /** Numbers by value, Boolean against "1"/true, dates by time, the rest as text. */
    public static boolean same(Object actual, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getLong("id");
        }
        if (expected instanceof DynamicObject) {
            expected = ((DynamicObject) expected).getLong("id");
        }
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return DynamicObject.toBoolean(actual) == DynamicObject.toBoolean(expected);
        }
        return order(actual, expected) == 0;
    }

    private static int order(Object actual, Object expected) {
        BigDecimal a = number(actual);
        BigDecimal b = number(expected);
        if (a != null && b != null && (actual instanceof Number || expected instanceof Number)) {
            return a.compareTo(b);
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        return String.valueOf(actual).compareTo(String.valueOf(expected));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " nested");
    }
}
