/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common). Firebase needs
 * Google's servers and the project's configuration file; this stand-in keeps the application
 * context for the messaging stand-in and starts its on-device token, as Firebase's automatic
 * messaging start does.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app once; later calls return it. */
    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp app;
        synchronized (FirebaseApp.class) {
            if (defaultApp != null) {
                return defaultApp;
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            app = defaultApp = new FirebaseApp(appContext);
        }
        FirebaseMessaging.getInstance().getToken();
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
