/*
 * Static helpers that read and write typed values in one private SharedPreferences file named "B4U
 * BOSS". Each call fetches that file from the application object again, so this class keeps no
 * state of its own. Readers fall back to a default when the key is absent. Writers check the key,
 * stage one change in an editor and call commit(), which writes synchronously and returns whether
 * the write succeeded.
 */
package com.draverel.driver;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.Objects;

public class SharedPrefs {

    /**
     * Stages removal of every key in the file, including keys not written through this class, and
     * returns the commit result.
     */
    public static boolean clearPreferences() {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        // An absent key yields the literal "N/A" rather than null, so a caller testing for null
        // will not detect a missing entry.
        return preferences.getString(key, "N/A");
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static Boolean getBoolean(String key) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        // An absent key yields false, and the primitive result is boxed into a Boolean.
        return preferences.getBoolean(key, false);
    }

    public static Boolean getBooleanWithDefault(String key, boolean defaultValue) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }


    /**
     * Default is unboxed when passed to getFloat, so a null Default throws NullPointerException.
     */
    public static Float getFloat(String key, Float Default) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        return preferences.getFloat(key, Default);
    }

    public static int getInt(String key, int Default) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        return preferences.getInt(key, Default);
    }

    public static long getLong(String key) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        // An absent key yields 0, which cannot be told apart from a stored 0.
        return preferences.getLong(key, 0);
    }

    public static boolean putInt(String key, int value) {
        // A null or empty key is rejected before the file is opened, so nothing is staged or
        // written when this throws.
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key-Value pair cannot be blank or null");
        }
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit blocks until the change is written to storage, and true means it was persisted.
        return editor.commit();
    }

    public static boolean putLong(String key, long value) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key-Value pair cannot be blank or null");
        }
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putFloat(String key, Float value) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key-Value pair cannot be blank or null");
        }
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // value is unboxed here, so a null value throws NullPointerException even after the key
        // check passes.
        editor.putFloat(key, value);

        return editor.commit();
    }

    public static boolean putString(String key, String value) {
        // Unlike the other writers, this also rejects a null value, while an empty string value is
        // still allowed.
        if (key == null || value == null || key.equals("")) {
            throw new IllegalArgumentException("Key-Value pair cannot be blank or null");
        }

        // requireNonNull turns a missing application object into a NullPointerException at this
        // point.
        SharedPreferences.Editor editor = Objects.requireNonNull(BravoApplication.Companion.getApplication()).getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE).edit();

        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key-Value pair cannot be blank or null");
        }
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * The key is not validated here, and the commit result is discarded, so a failed removal goes
     * unreported.
     */
    public static void remove(String key) {
        SharedPreferences preferences = BravoApplication.Companion.getApplication().getSharedPreferences("B4U BOSS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();

    }
}
