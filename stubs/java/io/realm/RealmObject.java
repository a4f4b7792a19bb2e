// Stand-in for Realm Java's io.realm.RealmObject (see Realm.java): a stored instance knows its store and
// its change listeners, which Realm.executeTransaction calls after a transaction that changed a field.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject {
    transient RealmConfiguration realm;
    private final transient List<Object[]> listeners = new ArrayList<>();

    public final void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("Object is not managed by Realm");
        synchronized (realm.store) {
            realm.store.get(getClass()).remove(Realm.get(this, Realm.primaryKey(getClass())));
            realm.observed.remove(this);
            realm = null;
        }
    }

    public final <E extends RealmObject> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (realm == null) throw new IllegalArgumentException("Object is not managed by Realm");
        Looper looper = Looper.myLooper();
        synchronized (listeners) {
            listeners.add(new Object[] {listener, new Handler(looper != null ? looper : Looper.getMainLooper())});
        }
        realm.observed.add(this);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        synchronized (listeners) {
            listeners.removeIf(l -> l[0] == listener);
            if (listeners.isEmpty() && realm != null) realm.observed.remove(this);
        }
    }

    @SuppressWarnings("unchecked")
    void notifyListeners(ObjectChangeSet changeSet) {
        synchronized (listeners) {
            for (Object[] l : listeners) {
                ((Handler) l[1]).post(() -> ((RealmObjectChangeListener<RealmObject>) l[0]).onChange(this, changeSet));
            }
        }
    }
}
