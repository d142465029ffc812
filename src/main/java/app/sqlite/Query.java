/*
 * A SQL string paired with a way to bind its arguments.
 */
package app.sqlite;

public interface Query {
    void bind(StatementBinder statementBinder);

    String getSql();
}
