// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served
// here): a copy of the data at a location, as FirebaseDatabase's in-memory tree held it. The
// children of a query's snapshot come in the query's order, all others in key order.
// getValue(Class) maps like Firebase: beans through their no-argument constructor, then per key
// the setter setX for key x, else a field of that name (public, or behind a public getter);
// numbers are converted to the property's type, other mismatches throw DatabaseException,
// unknown keys are ignored.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot wraps a copied tree node, and only a snapshot built with ordered true keeps its map's
 * iteration order; those made by child() and getChildren() pass false, so their children are
 * sorted with Query.compareKeys. getValue first turns the node into plain values through
 * FirebaseDatabase.toPlain, then convert walks the target type: it recurses into Map and
 * Collection type arguments, checks numbers against the int or long range, and hands any other
 * class to toBean, which fills a new instance through setters or fields.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final boolean ordered;

    DataSnapshot(DatabaseReference ref, Object node, boolean ordered) {
        this.ref = ref;
        this.node = node;
        this.ordered = ordered;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        Object v = node;
        for (String key : FirebaseDatabase.parsePath(Collections.<String>emptyList(), path)) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), v, false);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) keys.add((String) key);
        if (!ordered) Collections.sort(keys, Query::compareKeys);
        for (String key : keys) children.add(new DataSnapshot(ref.child(key), map.get(key), false));
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(FirebaseDatabase.toPlain(node), valueType);
    }

    private static DatabaseException mismatch(Object o, Type type) {
        return new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to " + type.getTypeName());
    }

    static Object convert(Object o, Type type) {
        if (o == null) return null;
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            if (Map.class.isAssignableFrom(raw)) {
                if (!(o instanceof Map)) throw mismatch(o, type);
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), args[1]));
                }
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                if (!(o instanceof List)) throw mismatch(o, type);
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) o) out.add(convert(item, args[0]));
                return out;
            }
            return toBean(o, raw);
        }
        if (!(type instanceof Class) || type == Object.class) return o;
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            if (o instanceof String) return o;
        } else if (c == Boolean.class || c == boolean.class) {
            if (o instanceof Boolean) return o;
        } else if (c == Integer.class || c == int.class || c == Long.class || c == long.class) {
            if (o instanceof Number) {
                boolean toInt = c == Integer.class || c == int.class;
                double d = ((Number) o).doubleValue();
                if (toInt ? d < Integer.MIN_VALUE || d > Integer.MAX_VALUE : d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of range: " + o + " for " + c.getName());
                }
                return toInt ? (Object) ((Number) o).intValue() : (Object) ((Number) o).longValue();
            }
        } else if (c == Double.class || c == double.class) {
            if (o instanceof Number) return ((Number) o).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (o instanceof Number) return ((Number) o).floatValue();
        } else if (c.isEnum()) {
            if (o instanceof String) return enumValue(c, (String) o);
        } else if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        } else if (c.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + c.getName() + " has generic type parameters, please use GenericTypeIndicator instead");
        } else {
            return toBean(o, c);
        }
        throw mismatch(o, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        try {
            return Enum.valueOf((Class<? extends Enum>) c, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + name + "\"");
        }
    }

    private static Object toBean(Object o, Class<?> c) {
        if (!(o instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + o.getClass().getName() + " to type " + c.getName());
        }
        Map<String, Method> setters = new HashMap<>();
        Set<String> properties = new HashSet<>();
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
            String set = FirebaseDatabase.propertyName(m.getName(), "set");
            String get = FirebaseDatabase.propertyName(m.getName(), m.getName().startsWith("is") ? "is" : "get");
            if (set != null && m.getParameterTypes().length == 1) setters.put(set, m);
            if (get != null && m.getParameterTypes().length == 0) properties.add(get);
        }
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) properties.add(f.getName());
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                String key = (String) e.getKey();
                Method setter = setters.get(key);
                Field field = setter == null && properties.contains(key) ? field(c, key) : null;
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (InvocationTargetException e) {
            throw new DatabaseException("Failed to deserialize to " + c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to deserialize to " + c.getName(), e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }
}
