/*
 * Lazily builds one shared Realm configuration, makes it the default and hands out Realm instances
 * opened from it, each of which the caller must close. If opening fails, the database file is
 * deleted and opened again. A "permission denied" failure during setup clears all app data
 * instead.
 */
package com.draverel.driver.database;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.draverel.driver.BravoApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.DynamicRealm;

public class RealmManager {
    private static RealmManager instance;
    private RealmConfiguration configuration;

    private RealmManager() {
    }

    private static void clearAppData() {
        Context context = BravoApplication.Companion.getAppContext();
        if (context != null) {
            Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
            if (service instanceof ActivityManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((ActivityManager) service).clearApplicationUserData();
            }
        }
    }

    public static synchronized RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
            try {
                Realm.setDefaultConfiguration(instance.buildConfiguration());
            } catch (Throwable throwable) {
                // Clears the app data when the database file cannot be accessed
                if (throwable.getMessage() != null) {
                    if (throwable.getMessage().contains(("permission denied"))) {
                        clearAppData();
                    }
                }
            } finally {
                // Opening and closing once here makes the database file exist, or be rebuilt by
                // openRealm, before the instance is returned.
                instance.openRealm().close();
            }
        }
        return instance;
    }

    public static Realm getRealm() {
        return RealmManager.getInstance().openRealm();
    }

    public RealmConfiguration buildConfiguration() {
        if (configuration == null) {
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            builder.compactOnLaunch();
            builder.name(BravoApplication.Companion.getInstance().getPackageName() + ".realm");
            builder.schemaVersion(1);
            // Because of deleteRealmIfMigrationNeeded, raising schemaVersion or changing a model
            // wipes the stored data instead of migrating it; compactOnLaunch shrinks the file on
            // first open when it is mostly free space.
            builder.deleteRealmIfMigrationNeeded();
            configuration = builder.build();
        }
        // An in-memory configuration is built here but never used
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.schemaVersion(1);
        builder.deleteRealmIfMigrationNeeded();
        builder.name("inMemory");
        builder.inMemory();
        builder.build();
        return configuration;
    }

    public Realm openRealm() {
        try {
            return Realm.getDefaultInstance();
        } catch (Exception e) {
            // A dynamic instance is opened and closed, then the file is deleted and a new, empty
            // database is opened, so every stored row is lost.
            DynamicRealm.getInstance(buildConfiguration()).close();
            Realm.deleteRealm(buildConfiguration());
            return Realm.getDefaultInstance();
        }
    }
}
