// Stand-in for Realm Java (io.realm.Realm): an in-memory object store keyed by each class's @PrimaryKey field.
// The served Realm needs its native library and a bytecode transformer. Objects handed out are the stored
// ("live") instances; transactions run on the calling thread, async callbacks and change listeners are
// posted to the caller's Looper. No rollback, no persistence across processes.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess { void onSuccess(); }

        interface OnError { void onError(Throwable error); }
    }

    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (configuration.store) {
            Map<RealmObject, Map<String, Object>> before = new LinkedHashMap<>();
            for (RealmObject o : configuration.observed) before.put(o, values(o));
            try {
                transaction.execute(this);
            } finally {
                for (Map.Entry<RealmObject, Map<String, Object>> e : before.entrySet()) {
                    Set<String> changed = new HashSet<>();
                    Map<String, Object> now = values(e.getKey());
                    for (String f : now.keySet()) if (!Objects.equals(now.get(f), e.getValue().get(f))) changed.add(f);
                    if (!changed.isEmpty()) e.getKey().notifyListeners(new ObjectChangeSet(changed));
                }
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        try {
            executeTransaction(transaction);
            if (onSuccess != null) handler.post(onSuccess::onSuccess);
        } catch (RuntimeException e) {
            if (onError == null) throw e;
            handler.post(() -> onError.onError(e));
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (configuration.store) {
            Map<Object, RealmObject> table = table(object.getClass());
            Object key = get(object, primaryKey(object.getClass()));
            RealmObject managed = table.get(key);
            if (managed == object) return object;
            if (managed == null) {
                try {
                    managed = object.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
                managed.realm = configuration;
                table.put(key, managed);
            }
            for (Field f : fields(object.getClass())) {
                try {
                    f.set(managed, f.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return (E) managed;
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) managed.add(copyToRealmOrUpdate(object));
        return managed;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (configuration.store) {
            for (RealmObject o : table(clazz).values()) {
                o.realm = null;
                configuration.observed.remove(o);
            }
            table(clazz).clear();
        }
    }

    public void close() {
    }

    Map<Object, RealmObject> table(Class<?> clazz) {
        return configuration.store.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return f;
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey");
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> values(RealmObject object) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field f : fields(object.getClass())) values.put(f.getName(), get(object, f));
        return values;
    }

}
