// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served here): a
// location with an order by a child and a range, read from the in-memory tree of FirebaseDatabase.
// Firebase's order by a child: missing (null) first, then false, true, numbers, strings, objects;
// ties by key, integer keys first (numerically), then the other keys.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private List<String> orderByPath;
    private Object start;
    private Object end;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderByPath = orderByPath;
        q.start = start;
        q.end = end;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderByPath = FirebaseDatabase.parsePath(Collections.<String>emptyList(), childPath);
        return q;
    }

    private Query range(Object from, Object to) {
        Query q = copy();
        if (from != null) q.start = from;
        if (to != null) q.end = to;
        return q;
    }

    public Query startAt(String value) {
        return range(value, null);
    }

    public Query equalTo(String value) {
        return range(value, value);
    }

    public Query equalTo(boolean value) {
        return range(value, value);
    }

    /** Called once, later on the main looper, with the data as it is then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot(result())));
    }

    /** Called later on the main looper with the data, then again on every change of it until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        final FirebaseDatabase.Registration r = new FirebaseDatabase.Registration(this, listener);
        FirebaseDatabase.register(r);
        FirebaseDatabase.post(() -> {
            if (!FirebaseDatabase.isRegistered(r)) return;
            r.last = result();
            r.delivered = true;
            r.listener.onDataChange(snapshot(r.last));
        });
        return listener;
    }

    /** Stops the continuous listener registered at this location. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unregister(path, listener);
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(getRef(), value, isQuery());
    }

    private boolean isQuery() {
        return orderByPath != null || start != null || end != null;
    }

    /** The data of this query now: the node, or for a query its matching children in order (null if none). */
    Object result() {
        Object node = FirebaseDatabase.nodeAt(path);
        if (!isQuery()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) e;
            Object index = indexOf(child);
            if ((start == null || compareValues(index, start) >= 0) && (end == null || compareValues(index, end) <= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, (a, b) -> {
            int c = compareValues(indexOf(a), indexOf(b));
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) out.put(child.getKey(), child.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object indexOf(Map.Entry<String, Object> child) {
        if (orderByPath == null) return null;
        Object v = child.getValue();
        for (String key : orderByPath) v = v instanceof Map ? ((Map<?, ?>) v).get(key) : null;
        return v;
    }

    static int compareKeys(String a, String b) {
        boolean intA = a.matches("-?[0-9]{1,10}") && Long.parseLong(a) == (int) Long.parseLong(a);
        boolean intB = b.matches("-?[0-9]{1,10}") && Long.parseLong(b) == (int) Long.parseLong(b);
        if (intA && intB) {
            int c = Long.compare(Long.parseLong(a), Long.parseLong(b));
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (intA != intB) return intA ? -1 : 1;
        return a.compareTo(b);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
