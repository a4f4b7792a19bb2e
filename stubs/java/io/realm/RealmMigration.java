// Stand-in for Realm Java's io.realm.RealmMigration (see Realm.java; the in-memory store never migrates).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
