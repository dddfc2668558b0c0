package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in of the host platform's data set: the rows of one query, closable.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows.stream().map(Row::new).collect(Collectors.toList());
    }

    @Override
    public Iterator<Row> iterator() {
        // Can be iterated again and again, unlike the platform's single-pass data set.
        return rows.iterator();
    }

    @Override
    public void close() {
        // nothing is held open in memory
    }
}
