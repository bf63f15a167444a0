/*
 * Keeps every stored object in static maps in memory, shared by the whole process and emptied by
 * reset, where Realm keeps them in its native database; a stored object is a reflective copy of
 * the same plain class rather than a proxy, and a commit only raises sVersion and asks each
 * still-reachable registered result to check itself.
 */
package io.realm;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * The stand-in Realm's in-memory database (see Realm.java): the stored objects of each class, a
 * version that each commit raises, and the live results to notify after a commit. Objects are read
 * and written through their fields by name, as Realm's queries name them.
 */
final class RealmStore {

    static final Object LOCK = new Object();

    static Context sContext;
    static long sVersion;
    static Thread sTransactionThread;
    private static final Map<Class<?>, List<RealmModel>> sObjects = new HashMap<>();
    private static final List<WeakReference<RealmResults<?>>> sLive = new ArrayList<>();
    private static final Map<String, Field> sFields = new HashMap<>();

    private RealmStore() {
    }

    static void reset(Context context) {
        synchronized (LOCK) {
            sContext = context;
            sObjects.clear();
            sLive.clear();
            sVersion++;
        }
    }

    static void checkInTransaction() {
        if (sTransactionThread != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static List<RealmModel> objectsOf(Class<?> type) {
        List<RealmModel> list = sObjects.get(type);
        if (list == null) {
            list = new ArrayList<>();
            sObjects.put(type, list);
        }
        return list;
    }

    static Map<Class<?>, List<RealmModel>> backup() {
        Map<Class<?>, List<RealmModel>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : sObjects.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    static void restore(Map<Class<?>, List<RealmModel>> backup) {
        sObjects.clear();
        sObjects.putAll(backup);
    }

    static void clearAll() {
        sObjects.clear();
    }

    static boolean isManaged(Object object) {
        List<RealmModel> list = sObjects.get(object.getClass());
        if (list != null) {
            for (RealmModel stored : list) {
                if (stored == object) {
                    return true;
                }
            }
        }
        return false;
    }

    static void delete(Object object) {
        checkInTransaction();
        List<RealmModel> list = sObjects.get(object.getClass());
        if (list != null) {
            for (Iterator<RealmModel> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    return;
                }
            }
        }
        throw new IllegalStateException("Object is not managed by this Realm or was already deleted.");
    }

    /** Stores a copy of object, or copies it over the stored object of the same primary key. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copyToStoreOrUpdate(E object) {
        checkInTransaction();
        if (isManaged(object)) {
            return object;
        }
        List<RealmModel> list = objectsOf(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = read(object, key);
            for (RealmModel stored : list) {
                Object storedId = read(stored, key);
                if (id == null ? storedId == null : id.equals(storedId)) {
                    copyFields(object, stored);
                    return (E) stored;
                }
            }
        }
        // A class with no primary key falls through to here and gets a new stored copy on every
        // call, whereas Realm's copyToRealmOrUpdate throws IllegalArgumentException for such a
        // class.
        E copy = deepCopy(object);
        list.add(copy);
        return copy;
    }

    static void register(RealmResults<?> results) {
        synchronized (LOCK) {
            for (WeakReference<RealmResults<?>> ref : sLive) {
                if (ref.get() == results) {
                    return;
                }
            }
            sLive.add(new WeakReference<>(results));
        }
    }

    /** After a commit: a new version, and each live result with listeners checks for changes. */
    static void committed() {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (LOCK) {
            sVersion++;
            for (Iterator<WeakReference<RealmResults<?>>> it = sLive.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) {
                    it.remove();
                } else {
                    live.add(results);
                }
            }
        }
        for (RealmResults<?> results : live) {
            results.postCheck();
        }
    }

    //region Fields
    static Field field(Class<?> type, String name) {
        String cacheKey = type.getName() + "#" + name;
        synchronized (sFields) {
            if (sFields.containsKey(cacheKey)) {
                return sFields.get(cacheKey);
            }
            Field found = null;
            for (Class<?> c = type; c != null && c != Object.class && found == null; c = c.getSuperclass()) {
                try {
                    found = c.getDeclaredField(name);
                    found.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                }
            }
            sFields.put(cacheKey, found);
            return found;
        }
    }

    /** The value of a field, or of a dotted path of fields, of an object. */
    static Object value(Object object, String path) {
        Object current = object;
        for (String name : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            Field f = field(current.getClass(), name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid field name: '" + path + "' in " + object.getClass().getSimpleName());
            }
            current = read(current, f);
        }
        return current;
    }

    static Object read(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static List<Field> persisted(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only static, transient and synthetic fields are skipped, so a field marked with Realm's
        // Ignore annotation is still copied and compared here, while Realm leaves such fields out.
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** A value for each persisted field, to tell whether an object changed between two looks. */
    static List<Object> signature(Object object) {
        List<Object> values = new ArrayList<>();
        for (Field f : persisted(object.getClass())) {
            Object v = read(object, f);
            if (v instanceof Date) {
                v = ((Date) v).getTime();
            } else if (v instanceof byte[]) {
                v = Arrays.hashCode((byte[]) v);
            } else if (v instanceof RealmModel || v instanceof List) {
                v = signature(v);
            }
            values.add(v);
        }
        return values;
    }

    private static void copyFields(Object from, Object to) {
        for (Field f : persisted(from.getClass())) {
            try {
                f.set(to, copyValue(read(from, f)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A detached copy of an object and of the objects and lists it holds. */
    @SuppressWarnings("unchecked")
    static <E> E deepCopy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A stored class needs a constructor without arguments: " + object.getClass(), e);
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        } else if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        } else if (value instanceof RealmModel) {
            return deepCopy(value);
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        return value;
    }
    //endregion
}
