// Stand-in for Realm Java's io.realm.RealmResults (see Realm.java): a snapshot list of stored objects.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return rows.get(0);
    }

    public boolean deleteAllFromRealm() {
        for (E row : rows) if (row.realm != null) row.deleteFromRealm();
        return !rows.isEmpty();
    }
}
