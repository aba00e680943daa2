package app.analytics;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Deletes event rows by id (the batch delete of EventDao).
 */
public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    public EventDeleteAdapter(EventDao dao) {
        super(dao.database);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM `event` WHERE `id` = ?";
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object value) {
        statement.bindLong(1, ((Event2) value).id);
    }
}
