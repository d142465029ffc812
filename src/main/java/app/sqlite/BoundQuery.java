/*
 * Holds a SQL string and its positional arguments. When bound, it pushes each argument to a
 * StatementBinder through the bind method that matches the argument's runtime type.
 */
package app.sqlite;

public final class BoundQuery implements Query {
    private final String sql;
    private final Object[] bindArgs;

    public BoundQuery(final String sql) {
        this(sql, null);
    }

    public BoundQuery(final String sql, final Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bind(final StatementBinder binder) {
        bindAllArgs(binder, bindArgs);
    }

    /**
     * Widens Float to double and Integer, Short and Byte to long, and turns Boolean into 1 or 0.
     * Any other type throws IllegalArgumentException naming the index.
     */
    private static void bindArg(final StatementBinder binder, final int index, final Object arg) {
        if (arg == null) {
            binder.bindNull(index);
        } else if (arg instanceof byte[]) {
            binder.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            binder.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            binder.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            binder.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            binder.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            binder.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            binder.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            binder.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            binder.bindLong(index, (Boolean) arg ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindAllArgs(final StatementBinder binder, final Object[] bindArgs) {
        // A null array binds nothing, so a query made with the one-argument constructor binds no
        // parameters.
        if (bindArgs == null) {
            return;
        }

        final int count = bindArgs.length;
        for (int i = 0; i < count; ) {
            // i is incremented before binding, so positions are 1-based: bindArgs[0] goes to index
            // 1 and bindArgs[2] to index 3.
            final Object arg = bindArgs[i++];
            bindArg(binder, i, arg);
        }
    }

}
