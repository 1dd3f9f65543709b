// Stand-in for io.realm.RealmQuery (Realm Java): equality conditions on the Java field names of a
// model class, run over the in-memory table of that class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * A field that is not a String is accepted and then never matches, unlike Realm Java, which
     * rejects a value of the wrong type with IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(RealmStore.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    private boolean matches(RealmModel row) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(RealmStore.read(fields.get(i), row), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first matching stored object itself (not a copy), or null.
     */
    public E findFirst() {
        RealmStore.lock.lock();
        try {
            for (RealmModel row : RealmStore.table(clazz)) {
                if (matches(row)) {
                    return clazz.cast(row);
                }
            }
            return null;
        } finally {
            RealmStore.lock.unlock();
        }
    }

    public long count() {
        RealmStore.lock.lock();
        try {
            long count = 0;
            for (RealmModel row : RealmStore.table(clazz)) {
                if (matches(row)) {
                    count++;
                }
            }
            return count;
        } finally {
            RealmStore.lock.unlock();
        }
    }
}
