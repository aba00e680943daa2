/*
 * Shared upload state: the storage instance, a task map keyed by integer id that the listeners
 * clear, and two callbacks.
 */
package app.firebase;

import com.google.firebase.storage.FirebaseStorage;

import java.util.HashMap;

import app.dispatch2.SplitterTaskManager;

public final class UploadManager {

    public final FirebaseStorage storage = FirebaseStorage.getInstance();

    public final HashMap tasks = new HashMap<>();

    public SplitterTaskManager onCompleteCallback;
    public SplitterTaskManager onProgressCallback;

    public int taskCounter;
}
