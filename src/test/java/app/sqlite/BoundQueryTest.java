/*
 * Checks how BoundQuery passes its arguments to a StatementBinder. Each Java type is mapped to one
 * bind method, with positions starting at 1. The SQL is returned unchanged, and a query with no
 * arguments binds nothing. An unsupported argument type throws IllegalArgumentException naming its
 * 1-based position.
 */
package app.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoundQueryTest {

    /** Writes down each bind call. */
    private static class RecordingBinder implements StatementBinder {
        /**
         * Records each call as "index kind value", so a single list comparison checks order,
         * positions and conversions together.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void bindBlob(int index, byte[] value) {
            calls.add(index + " blob " + Arrays.toString(value));
        }

        @Override
        public void bindDouble(int index, double value) {
            calls.add(index + " double " + value);
        }

        @Override
        public void bindLong(int index, long value) {
            calls.add(index + " long " + value);
        }

        @Override
        public void bindNull(int index) {
            calls.add(index + " null");
        }

        @Override
        public void bindString(int index, String value) {
            calls.add(index + " string " + value);
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void bindsEachTypeFromIndexOne() {
        // Covers every mapped type: float and double bind as double, long, int, short and byte
        // bind as long, and true and false bind as long 1 and 0.
        Object[] args = {null, new byte[]{1, 2}, 1.5f, 2.25d, 3L, 4, (short) 5, (byte) 6, "seven", true, false};
        Query query = new BoundQuery("SELECT * FROM t WHERE a = ?", args);
        RecordingBinder binder = new RecordingBinder();
        query.bind(binder);
        assertEquals(Arrays.asList("1 null", "2 blob [1, 2]", "3 double 1.5", "4 double 2.25", "5 long 3", "6 long 4",
                "7 long 5", "8 long 6", "9 string seven", "10 long 1", "11 long 0"), binder.calls);
        assertEquals("SELECT * FROM t WHERE a = ?", query.getSql());

        RecordingBinder none = new RecordingBinder();
        // A query built without arguments makes no bind calls at all.
        new BoundQuery("SELECT 1").bind(none);
        assertEquals(0, none.calls.size());
    }

    @Test
    public void unsupportedTypeThrows() {
        RecordingBinder binder = new RecordingBinder();
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> new BoundQuery("SELECT ?, ?", new Object[]{"ok", new Object()}).bind(binder));
        assertEquals(true, error.getMessage().contains("at index 2"));
        // Binding goes in order and stops at the failure, so argument 1 is already bound when the
        // exception comes.
        assertEquals(Arrays.asList("1 string ok"), binder.calls);
    }
}
