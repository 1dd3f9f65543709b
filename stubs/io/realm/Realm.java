// Stand-in for io.realm.Realm (Realm Java, which needs its native library and Gradle bytecode
// step, so it cannot run on the JVM). Every instance works on the one in-memory store of the
// process (RealmStore); a write transaction holds the store's lock until it is committed.
package io.realm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private static final Map<RealmConfiguration, Integer> openInstances = new HashMap<>();

    private final RealmConfiguration configuration;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The first call sets the default configuration, as Realm does.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Gives a new object on each call, unlike Realm Java, which hands back the thread's cached
        // instance and counts references to it.
        Realm realm = new Realm(defaultConfiguration);
        openInstances.merge(defaultConfiguration, 1, Integer::sum);
        return realm;
    }

    public static synchronized int getGlobalInstanceCount(RealmConfiguration configuration) {
        Integer count = openInstances.get(configuration);
        return count == null ? 0 : count;
    }

    /**
     * Empties the store.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Clears the store even with instances still open and returns true, unlike Realm Java,
        // which throws IllegalStateException in that case.
        RealmStore.clear();
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        // A nested begin on the same thread only re-enters the lock, unlike Realm Java, which
        // throws IllegalStateException when already in a write transaction.
        RealmStore.lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        RealmStore.lock.unlock();
    }

    public void deleteAll() {
        RealmStore.clear();
    }

    /**
     * Stores a copy of the object (and of the objects it links to), over the stored object with
     * the same primary key if there is one; returns the stored object.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().toString());
        }
        // Works outside a write transaction, unlike Realm Java, which throws IllegalStateException
        // there.
        RealmStore.lock.lock();
        try {
            @SuppressWarnings("unchecked")
            E row = (E) RealmStore.copyOrUpdate(object, RealmStore.newCopyMap());
            return row;
        } finally {
            RealmStore.lock.unlock();
        }
    }

    /**
     * A detached deep copy of a stored object.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        RealmStore.lock.lock();
        try {
            if (realmObject == null || !RealmStore.isManaged(realmObject)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            @SuppressWarnings("unchecked")
            E copy = (E) RealmStore.copyFromRealm(realmObject, RealmStore.newCopyMap());
            return copy;
        } finally {
            RealmStore.lock.unlock();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closing inside a write transaction ends it (the changes are already in the store).
     */
    public void close() {
        synchronized (Realm.class) {
            if (closed) {
                return;
            }
            closed = true;
            openInstances.merge(configuration, -1, Integer::sum);
        }
        if (inTransaction) {
            commitTransaction();
        }
    }
}
