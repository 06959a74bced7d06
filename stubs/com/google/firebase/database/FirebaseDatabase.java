// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
// served here, its backend out of reach): one in-memory JSON tree per process. Nodes are
// HashMap<String, Object> (never empty) or the leaves String, Long, Double, Boolean; a missing node
// is null. Writes apply at once; listeners and completions run later on the main looper.
// resetForTests, loadJson and valueAt exist only in this stand-in.
package com.google.firebase.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import standin.AppContext;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static Context watched;

    /** A continuous listener: the query, the listener and the value it last saw. */
    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(parsePath(Collections.<String>emptyList(), path));
    }

    // ---- stand-in only: hooks for tests and the start runner ----

    /** Stand-in only: empties the tree and drops every listener. */
    public static synchronized void resetForTests() {
        root = null;
        registrations.clear();
    }

    /** Stand-in only: replaces the whole tree by a Firebase JSON export; listeners see the change. */
    public static void loadJson(String json) {
        Object value = fromJson(JsonParser.parseString(json));
        synchronized (FirebaseDatabase.class) {
            root = toTree(value, System.currentTimeMillis());
        }
        changed();
    }

    /** Stand-in only: the value at a path ("a/b/c") now, as Firebase's DataSnapshot.getValue() gives it. */
    public static synchronized Object valueAt(String path) {
        return toPlain(nodeAt(parsePath(Collections.<String>emptyList(), path)));
    }

    // ---- the tree ----

    static List<String> parsePath(List<String> base, String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            boolean info = out.isEmpty() && part.equals(".info");
            if (!info && part.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            out.add(part);
        }
        return Collections.unmodifiableList(out);
    }

    /** A copy of the node at a path; ".info/connected" is whether the device's network is connected. */
    static synchronized Object nodeAt(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            return path.equals(Arrays.asList(".info", "connected")) ? connected() : null;
        }
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return deepCopy(node);
    }

    /** Sets each path to its value (already in tree form) in one step, then tells the listeners. */
    static void write(Map<List<String>, Object> writes) {
        synchronized (FirebaseDatabase.class) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = setIn(root, w.getKey(), 0, w.getValue());
            }
        }
        changed();
    }

    @SuppressWarnings("unchecked")
    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = setIn(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static Object deepCopy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), deepCopy(e.getValue()));
        }
        return copy;
    }

    /** A node as Firebase's getValue() gives it: HashMap, or ArrayList when the keys are mostly 0..n, or a leaf. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            String k = (String) key;
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) {
                list.set(Integer.parseInt((String) e.getKey()), toPlain(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    /**
     * A value as it is stored, like Firebase's writes: beans through their public getters (getX /
     * isX give key x) and public fields, lists as maps keyed 0..n, ints as Long, floats as Double,
     * ServerValue.TIMESTAMP as now; null and empty maps store nothing.
     */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Character || value instanceof Enum) return value.toString();
        Map<String, Object> out = new HashMap<>();
        if (value instanceof Map) {
            if (((Map<?, ?>) value).equals(ServerValue.TIMESTAMP)) return now;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                if (key.isEmpty() || key.matches(".*[/.#$\\[\\]].*")) {
                    throw new DatabaseException("Invalid key: " + key
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                putNode(out, key, toTree(e.getValue(), now));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putNode(out, String.valueOf(i++), toTree(item, now));
            }
        } else if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = propertyName(m.getName(), m.getName().startsWith("is") ? "is" : "get");
                    if (name != null && m.getParameterTypes().length == 0 && !Modifier.isStatic(m.getModifiers())
                            && m.getDeclaringClass() != Object.class && m.getReturnType() != void.class) {
                        putNode(out, name, toTree(m.invoke(value), now));
                    }
                }
                for (Field f : value.getClass().getFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !out.containsKey(f.getName())) {
                        putNode(out, f.getName(), toTree(f.get(value), now));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to serialize " + value.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void putNode(Map<String, Object> map, String key, Object node) {
        if (node != null) map.put(key, node);
    }

    /** Firebase's property name of a getter or setter: the rest after the prefix, its leading capitals lowered. */
    static String propertyName(String methodName, String prefix) {
        if (!methodName.startsWith(prefix) || methodName.length() == prefix.length()) return null;
        char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), fromJson(e.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException notLong) {
            return Double.parseDouble(number);
        }
    }

    // ---- push keys ----

    /** 20 characters: 8 of the time in milliseconds, 12 random ones counted up within one millisecond. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    // ---- listeners ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized void register(Registration r) {
        registrations.add(r);
        Context app = AppContext.get();
        if (app != watched) {
            // the real client's connection follows the network: a change tells the listeners
            watched = app;
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    changed();
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    static synchronized void unregister(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.path.equals(path)) registrations.remove(i);
        }
    }

    private static boolean connected() {
        NetworkInfo network = ((ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static synchronized boolean isRegistered(Registration r) {
        return registrations.contains(r);
    }

    /** After a write: each continuous listener is called later if the data of its query changed. */
    private static void changed() {
        List<Registration> current;
        synchronized (FirebaseDatabase.class) {
            current = new ArrayList<>(registrations);
        }
        for (final Registration r : current) {
            post(() -> {
                if (!r.delivered || !isRegistered(r)) return;
                Object now = r.query.result();
                if (Objects.equals(now, r.last)) return;
                r.last = now;
                r.listener.onDataChange(r.query.snapshot(now));
            });
        }
    }
}
