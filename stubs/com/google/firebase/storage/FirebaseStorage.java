/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which no registry
 * serves here. Uploads go to a local folder that plays the bucket: the system property
 * "stub.firebase.storage.dir", else "firebase-storage" in the app's files dir. Only the members
 * the project calls.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private File root;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    /** The bucket folder, resolved on first use so the default app may be set up after getInstance. */
    synchronized File getRoot() {
        if (root == null) {
            String dir = System.getProperty("stub.firebase.storage.dir");
            if (dir != null && !dir.isEmpty()) {
                root = new File(dir);
            } else {
                Context context = FirebaseApp.getInstance().getApplicationContext();
                root = new File(context.getFilesDir(), "firebase-storage");
            }
        }
        return root;
    }
}
