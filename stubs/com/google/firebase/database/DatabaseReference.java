// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served here): a location in the in-memory tree of FirebaseDatabase. Writes apply at once; the
// listeners, then the Task, run later on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.parsePath(path, pathString));
    }

    /** A new child whose key is made from the time, so children pushed later sort after it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, value));
    }

    /** Each key is a path under this location ("a/b/c"); all of them are written in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.parsePath(path, e.getKey()), e.getValue());
        }
        return write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Later on the main looper: the handler turns the value now into the new one, which is written at once. */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            Object current = FirebaseDatabase.toPlain(FirebaseDatabase.nodeAt(path));
            Transaction.Result result = handler.doTransaction(new MutableData(this, current));
            if (result.success) {
                setValue(result.value);
            }
            handler.onComplete(null, result.success, snapshot(FirebaseDatabase.nodeAt(path)));
        });
    }

    private Task<Void> write(Map<List<String>, Object> values) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            if (!e.getKey().isEmpty() && e.getKey().get(0).equals(".info")) {
                throw new DatabaseException("Invalid write location: " + e.getKey());
            }
            Object value = e.getValue();
            if (value instanceof Map && ((Map<?, ?>) value).get(".sv") instanceof Map) {
                // ServerValue.increment: added to the number stored there (none counts as 0)
                Object stored = FirebaseDatabase.nodeAt(e.getKey());
                long delta = (Long) ((Map<?, ?>) ((Map<?, ?>) value).get(".sv")).get("increment");
                if (stored instanceof Double) value = (Double) stored + delta;
                else value = (stored instanceof Long ? (Long) stored : 0L) + delta;
            }
            writes.put(e.getKey(), FirebaseDatabase.toTree(value, now));
        }
        FirebaseDatabase.write(writes);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }
}
