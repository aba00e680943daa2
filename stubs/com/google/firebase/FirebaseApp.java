/*
 * Stand-in for Firebase core (com.google.firebase:firebase-common), which no registry serves here.
 * Only the members the project calls: it keeps the application context for the other stand-ins.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context context) {
        this.applicationContext = context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        ArrayList<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext();
            defaultApp = new FirebaseApp(app != null ? app : context);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    /** The default app's context, or null before initializeApp. */
    static synchronized Context contextOrNull() {
        return defaultApp == null ? null : defaultApp.applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
