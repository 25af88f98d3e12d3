// Stand-in for Realm Java (io.realm, not served): a query over every record of one class, optionally sorted on a field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        // Nulls come first in ascending order, as in Realm.
        Comparator<E> comparator = Comparator.comparing(record -> (Comparable) Realm.read(field, record),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> records = new ArrayList<>(realm.records(clazz));
        if (order != null) {
            records.sort(order);
        }
        return new RealmResults<>(records);
    }
}
