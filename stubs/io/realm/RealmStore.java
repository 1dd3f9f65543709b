// Stand-in for the storage core of Realm Java (native in the real library): one in-memory store
// per process. A table per model class holds the store's own copies of the objects; linked
// objects sit in their own tables, so an object saved on its own (by primary key) shows through
// every object that links to it.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    /**
     * Held by a thread for the whole of a write transaction and for each single read or write.
     */
    static final ReentrantLock lock = new ReentrantLock();

    private static final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();

    private RealmStore() {
    }

    static List<RealmModel> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    static void clear() {
        lock.lock();
        try {
            tables.clear();
        } finally {
            lock.unlock();
        }
    }

    static boolean isManaged(Object object) {
        for (RealmModel row : table(object.getClass())) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }

    static void delete(RealmModel object) {
        lock.lock();
        try {
            List<RealmModel> rows = table(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    return;
                }
            }
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies the object into its table: over the stored row with the same primary key, or as a new
     * row. Linked objects and list elements are copied the same way.
     */
    static RealmModel copyOrUpdate(RealmModel object, Map<Object, Object> done) {
        if (done.containsKey(object)) {
            return (RealmModel) done.get(object);
        }
        if (isManaged(object)) {
            return object;
        }
        Class<?> type = object.getClass();
        Field key = primaryKey(type);
        RealmModel row = null;
        if (key != null) {
            Object id = read(key, object);
            for (RealmModel candidate : table(type)) {
                if (Objects.equals(read(key, candidate), id)) {
                    row = candidate;
                    break;
                }
            }
        }
        if (row == null) {
            row = newInstance(type);
            table(type).add(row);
        }
        done.put(object, row);
        for (Field field : fields(type)) {
            write(field, row, stored(read(field, object), done));
        }
        // The stored row is a plain object, so setting its fields changes the store at once
        // without a transaction, unlike Realm Java, whose managed objects throw
        // IllegalStateException when written outside a write transaction.
        return row;
    }

    private static Object stored(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyOrUpdate((RealmModel) value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(stored(element, done));
            }
            return list;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /**
     * A detached deep copy of a stored object.
     */
    static RealmModel copyFromRealm(RealmModel row, Map<Object, Object> done) {
        if (done.containsKey(row)) {
            return (RealmModel) done.get(row);
        }
        Class<?> type = row.getClass();
        RealmModel copy = newInstance(type);
        done.put(row, copy);
        for (Field field : fields(type)) {
            write(field, copy, detached(read(field, row), done));
        }
        return copy;
    }

    private static Object detached(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyFromRealm((RealmModel) value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(detached(element, done));
            }
            return list;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    static Map<Object, Object> newCopyMap() {
        return new IdentityHashMap<>();
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The stored fields of a model class: every instance field of the class and its superclasses.
     */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Only static fields are left out, unlike Realm Java, which also ignores transient
                // fields, so here transient fields are stored and copied too.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + type.getSimpleName() + "'.");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmModel newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmModel) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
        }
    }
}
