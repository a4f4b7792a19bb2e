// Stand-in for Realm Java's io.realm.DynamicRealm (see Realm.java); only named as a parameter type.
package io.realm;

public class DynamicRealm {
}
