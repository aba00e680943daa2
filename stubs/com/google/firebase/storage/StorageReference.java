/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which no registry
 * serves here. Uploads go to a local folder that plays the bucket: the system property
 * "stub.firebase.storage.dir", else "firebase-storage" in the app's files dir. Only the members
 * the project calls.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
        String base = path.endsWith("/") ? path : path + "/";
        return new StorageReference(storage, base + child);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    /** The local file that holds this object. */
    File localFile() {
        return new File(storage.getRoot(), path.startsWith("/") ? path.substring(1) : path);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this, uri);
        task.start();
        return task;
    }
}
