/*
 * A deferred Event2 write. The DAO builds one from its events and a kind code, and invoke then
 * sends the whole array to the DAO's update, delete or insert adapter in a single call. It always
 * returns null.
 */
package app.analytics;

public final class WriteOperation implements kotlin.jvm.functions.Function1 {
    public final EventDao dao;
    public final Event2[] events;
    // 0 = update, 1 = delete, anything else = insert
    public final int kind;

    public WriteOperation(EventDao eventDao, Event2[] event2Arr, int i) {
        this.kind = i;
        this.dao = eventDao;
        this.events = event2Arr;
    }

    @Override
    public final Object invoke(Object obj) {
        Object connection = obj;
        switch (this.kind) {
            case 0:
                this.dao.updateAdapter.handleMultiple(this.events);
                return null;
            case 1:
                this.dao.statements.handleMultiple(this.events);
                return null;
            default:
                this.dao.insertionAdapter.insert(this.events);
                return null;
        }
    }
}
