// Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java): field-name conditions, or(), sort.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    /** Conditions joined by and() inside a group; groups are joined by or(). */
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        Field f = Realm.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(o -> Objects.equals(Realm.get(o, f), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        Field f = Realm.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(o -> !Objects.equals(Realm.get(o, f), value));
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field f = Realm.field(clazz, fieldName);
        Comparator<Object> c = Comparator.comparing(o -> (Comparable) Realm.get(o, f), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        synchronized (realm.configuration.store) {
            for (RealmObject o : realm.table(clazz).values()) {
                for (List<Predicate<Object>> group : groups) {
                    if (group.stream().allMatch(p -> p.test(o))) {
                        rows.add((E) o);
                        break;
                    }
                }
            }
        }
        if (order != null) rows.sort(order);
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
