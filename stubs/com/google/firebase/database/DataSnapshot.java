// Stand-in for the Firebase Realtime Database client: an immutable copy of the value at one
// path, taken when the event carrying it was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value; // stored form; never changed after it is stored

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        List<String> p = FirebaseDatabase.split(path);
        if (p.isEmpty()) {
            return this;
        }
        return new DataSnapshot(p.get(p.size() - 1), FirebaseDatabase.get(value, p, 0));
    }

    public Object getValue() {
        return copy(value);
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    private static Object copy(Object o) {
        if (!(o instanceof Map)) {
            return o;
        }
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
            m.put((String) e.getKey(), copy(e.getValue()));
        }
        return m;
    }
}
