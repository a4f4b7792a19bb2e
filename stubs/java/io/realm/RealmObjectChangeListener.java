// Stand-in for Realm Java's io.realm.RealmObjectChangeListener (see Realm.java).
package io.realm;

import androidx.annotation.Nullable;

public interface RealmObjectChangeListener<T extends RealmObject> {
    void onChange(T object, @Nullable ObjectChangeSet changeSet);
}
