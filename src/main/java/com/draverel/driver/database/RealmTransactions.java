/*
 * Runs each write in its own opened, committed and closed Realm; deleteAll empties every table,
 * and saveObject inserts or replaces a row by primary key.
 */
package com.draverel.driver.database;

import io.realm.Realm;
import io.realm.RealmModel;

public class RealmTransactions {
    public static void deleteAll() {
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Synchronized, so concurrent saves from different threads run one at a time.
     */
    public static synchronized void saveObject(RealmModel payload) {
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(payload);
        realm.commitTransaction();
        realm.close();
    }
}
