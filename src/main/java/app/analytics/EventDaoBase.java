/*
 * Abstract contract for writing Event2 records in bulk, with a varargs array per call.
 */
package app.analytics;

public abstract class EventDaoBase {
    public abstract void delete(Event2... eventArr);

    public abstract void insert(Event2... eventArr);

    public abstract void update(Event2... eventArr);
}
