/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which no registry
 * serves here. Uploads go to a local folder that plays the bucket: the system property
 * "stub.firebase.storage.dir", else "firebase-storage" in the app's files dir. Only the members
 * the project calls.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
