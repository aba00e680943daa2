/*
 * A query supplies its SQL text and binds its own parameter values onto a StatementBinder.
 */
package app.db2;

public interface SqlQuery {
    void bindTo(StatementBinder statement);

    String getSql();
}
