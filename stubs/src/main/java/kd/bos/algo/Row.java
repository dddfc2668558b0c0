package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the host platform's data set row: boxed values by column (select text or alias),
 * null where the joined row has none.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        if (!values.containsKey(column)) {
            throw new IllegalArgumentException("no column " + column + " in " + values.keySet());
        }
        return values.get(column);
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    public Integer getInteger(String column) {
        Object value = get(column);
        return value == null ? null : ((Number) value).intValue();
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    public BigDecimal getBigDecimal(String column) {
        Object value = get(column);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String column) {
        return (Date) get(column);
    }

    public Boolean getBoolean(String column) {
        Object value = get(column);
        return value == null ? null : DynamicObject.toBoolean(value);
    }
}
