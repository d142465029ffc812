/*
 * Declares a closable database handle with explicit transaction control, cursor queries built from
 * Query objects (optionally cancellable), raw and argument-bound SQL execution, compiled
 * statements, and queries for path, attached databases and open state.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface DatabaseConnection extends Closeable {
    void beginTransaction();

    void endTransaction();

    Cursor query(Query query);

    Cursor queryWithSignal(Query query, CancellationSignal cancellationSignal);

    Cursor rawQuery(String sql);

    Statement compileStatement(String sql);

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    void setTransactionSuccessful();

    List<Pair<String, String>> getAttachedDbs();

    String getPath();

    boolean inTransaction();

    boolean isOpen();
}
