/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which no registry
 * serves here. Uploads go to a local folder that plays the bucket: the system property
 * "stub.firebase.storage.dir", else "firebase-storage" in the app's files dir. Only the members
 * the project calls.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private final CopyOnWriteArrayList<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnPausedListener<? super ResultT>> pausedListeners = new CopyOnWriteArrayList<>();
    protected volatile boolean cancelRequested;

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public StorageTask<ResultT> addOnPausedListener(OnPausedListener<? super ResultT> listener) {
        pausedListeners.add(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        super.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        super.addOnCanceledListener(listener);
        return this;
    }

    /** Asks the transfer to stop; it ends canceled unless it has already finished. */
    public boolean cancel() {
        cancelRequested = true;
        return !isComplete();
    }

    protected void notifyProgress(final ResultT snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnProgressListener<? super ResultT> listener : progressListeners) {
                listener.onProgress(snapshot);
            }
        });
    }
}
