// Stand-in for io.realm.DynamicRealm (Realm Java): opening and closing it is all the app does
// (before deleting the store in RealmManager's recovery).
package io.realm;

public class DynamicRealm {

    private DynamicRealm() {
    }

    /**
     * Opens nothing and counts no instance, unlike Realm Java, which opens the Realm file the
     * configuration names.
     */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm();
    }

    public void close() {
    }
}
