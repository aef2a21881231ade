// Stand-in for the Firebase Realtime Database client (and server, in memory): one shared
// tree of nested maps in this process, with value listeners whose events are posted to the
// Android main thread. Stored trees are never changed in place (every write copies the maps
// along its path), so a snapshot can keep a reference to the value it was taken from.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Object lock = new Object();
    private Object data; // null, a leaf (Long, Double, String, Boolean) or a TreeMap<String,Object>
    private final List<Registration> listeners = new ArrayList<>();

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean removed;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Nothing to do: the data lives in memory only.
    }

    // ---- used by DatabaseReference ----

    void listen(List<String> path, ValueEventListener listener, boolean keep) {
        synchronized (lock) {
            Registration r = new Registration(path, listener);
            if (keep) {
                listeners.add(r);
            }
            post(r, get(data, path, 0));
        }
    }

    /** Removes the listener from the path; events already queued for it are not delivered. */
    void unlisten(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Registration r = listeners.get(i);
                if (r.listener == listener && r.path.equals(path)) {
                    r.removed = true;
                    listeners.remove(i);
                }
            }
        }
    }

    /** Applies all the writes (path -> value, in map order) as one change, then one round of events. */
    void write(Map<List<String>, Object> writes) {
        synchronized (lock) {
            Object before = data;
            Object after = data;
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                after = put(after, w.getKey(), 0, normalize(w.getValue()));
            }
            data = after;
            for (Registration r : listeners) {
                Object oldValue = get(before, r.path, 0);
                Object newValue = get(after, r.path, 0);
                if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                    post(r, newValue);
                }
            }
        }
    }

    // ---- tree helpers ----

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    static Object get(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Turns a value written by the app into the form Firebase stores it in; null means "no node". */
    private static Object normalize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return (long) d;
            }
            return d;
        }
        if (o instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    m.put(String.valueOf(e.getKey()), child);
                }
            }
            return m.isEmpty() ? null : m;
        }
        return String.valueOf(o);
    }

    private void post(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(r.path.isEmpty() ? null : r.path.get(r.path.size() - 1), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (r.removed) {
                        return;
                    }
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }
}
