// Stand-in for Realm Java's io.realm.RealmConfiguration: names one in-memory store (see Realm.java).
package io.realm;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RealmConfiguration {
    final Map<Class<?>, Map<Object, RealmObject>> store = new HashMap<>();
    /** Managed objects that have change listeners. */
    final Set<RealmObject> observed = ConcurrentHashMap.newKeySet();

    private RealmConfiguration() {
    }

    public static class Builder {
        public Builder schemaVersion(long version) { return this; }

        public Builder migration(RealmMigration migration) { return this; }

        public RealmConfiguration build() { return new RealmConfiguration(); }
    }
}
