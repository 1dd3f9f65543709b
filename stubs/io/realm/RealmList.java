// Stand-in for io.realm.RealmList (Realm Java): a plain list; the store copies it element by
// element on the way in and out.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
