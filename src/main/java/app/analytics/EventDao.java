/*
 * Persists analytics Event2 records. Each write method wraps its events in a WriteOperation with a
 * kind code and passes it, with the database, to persistence.DatabaseCalls.execute. When that
 * operation runs, it reaches back into this DAO for the matching adapter, which does the actual
 * insert, update or delete. The three adapters are built once in the constructor.
 */
package app.analytics;

import audio.util.AdSessionHost;


import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase_Impl;

public final class EventDao extends EventDaoBase {
    public final EventInsertAdapter insertionAdapter;
    public final EventDeleteAdapter statements;
    public final EventUpdateAdapter updateAdapter;
    public final AdSessionHost lock;
    public final AnalyticsDatabase_Impl database;

    public EventDao(AnalyticsDatabase_Impl analyticsDatabase_Impl) {
        this.lock = new AdSessionHost(27);
        this.database = analyticsDatabase_Impl;
        // Each adapter gets this DAO, and WriteOperation reads the adapter fields when a queued
        // write runs.
        this.insertionAdapter = new EventInsertAdapter(this);
        this.statements = new EventDeleteAdapter(this);
        this.updateAdapter = new EventUpdateAdapter(this);
    }

    @Override
    public void delete(Event2... event2Arr) {
        WriteOperation write = new WriteOperation(this, event2Arr, 1);
        persistence.DatabaseCalls.execute(this.database, false, true, write);
    }

    @Override
    public void insert(Event2... event2Arr) {
        // Kind 2 falls to WriteOperation's default branch, which is the insert adapter.
        WriteOperation write = new WriteOperation(this, event2Arr, 2);
        persistence.DatabaseCalls.execute(this.database, false, true, write);
    }

    @Override
    public void update(Event2... event2Arr) {
        WriteOperation write = new WriteOperation(this, event2Arr, 0);
        persistence.DatabaseCalls.execute(this.database, false, true, write);
    }
}
