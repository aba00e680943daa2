/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which no registry
 * serves here. Uploads go to a local folder that plays the bucket: the system property
 * "stub.firebase.storage.dir", else "firebase-storage" in the app's files dir. Only the members
 * the project calls.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the file into the local folder on a daemon thread via a .part file, renamed to the target
 * unless canceled; the SDK sends the bytes to Cloud Storage.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Uri uri;
    private volatile long total = -1L;
    private volatile long transferred;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
    }

    /** Copies the file into the local bucket on a worker thread. */
    void start() {
        Thread thread = new Thread(this::copy, "stub-firebase-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private void copy() {
        File target = reference.localFile();
        // Only a file-path Uri works here; the SDK also reads content Uris through the
        // ContentResolver.
        File source = new File(uri.getPath());
        try {
            total = source.length();
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can not create " + parent);
            }
            File part = new File(target.getPath() + ".part");
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[256 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelRequested) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    transferred += n;
                    notifyProgress(new TaskSnapshot());
                }
            }
            if (cancelRequested) {
                part.delete();
                finish(null, null, true);
                return;
            }
            if (!part.renameTo(target)) {
                throw new IOException("can not move " + part + " to " + target);
            }
            finish(new TaskSnapshot(), null, false);
        } catch (Exception e) {
            finish(null, e, false);
        }
    }

    public class TaskSnapshot {
        private final long totalAtSnapshot = total;
        private final long transferredAtSnapshot = transferred;

        public long getTotalByteCount() {
            return totalAtSnapshot;
        }

        public long getBytesTransferred() {
            return transferredAtSnapshot;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public UploadTask getTask() {
            return UploadTask.this;
        }
    }
}
