/*
 * Holds one shared DownloadDbHelper for the file push_message.db, built from PushHolder's context
 * when this class is first loaded.
 */
package app.db;

import app.push.PushHolder;

import download.store.DownloadDbHelper;

public abstract class DatabaseHolder {

    public static final DownloadDbHelper database =
            new DownloadDbHelper(PushHolder.instance.getContext(),
                    "push_message.db", null, 1, 1);
}
