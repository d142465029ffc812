/*
 * A parameter binder that can also run as an insert or update/delete.
 */
package app.sqlite;

public interface Statement extends StatementBinder {
    long executeInsert();

    int executeUpdateDelete();
}
