// Stand-in for io.realm.RealmModel (Realm Java): the marker of classes the store keeps.
package io.realm;

public interface RealmModel {
}
