// Stand-in for io.realm.RealmObject (Realm Java). It has no instance fields, so Gson and
// Serializable see only the fields of the model classes.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this stored object (one returned by a query) from its table.
     */
    public final void deleteFromRealm() {
        // Needs no write transaction here, unlike Realm Java, which throws IllegalStateException
        // outside one.
        RealmStore.delete(this);
    }
}
