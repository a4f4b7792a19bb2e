// Stand-in for Realm Java's io.realm.ObjectChangeSet (see Realm.java): the fields a transaction changed.
package io.realm;

import java.util.Set;

public class ObjectChangeSet {
    private final Set<String> changedFields;

    ObjectChangeSet(Set<String> changedFields) {
        this.changedFields = changedFields;
    }

    public boolean isFieldChanged(String fieldName) {
        return changedFields.contains(fieldName);
    }
}
