// Stand-in for Firebase Crashlytics: com.google.firebase.crashlytics.FirebaseCrashlytics (reports go nowhere).
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Discarded here; the library attaches the pair to crash reports.
     */
    public void setCustomKey(String key, String value) {
    }
}
