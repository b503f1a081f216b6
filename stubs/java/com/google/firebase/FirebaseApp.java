package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app entry point: it only keeps the application context for the
 * Remote Config stand-in.
 */
public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context; a later call (a new application, as in tests) replaces it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return sInstance;
    }

    /**
     * @throws IllegalStateException when initializeApp has not been called
     */
    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("FirebaseApp is not initialized");
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
