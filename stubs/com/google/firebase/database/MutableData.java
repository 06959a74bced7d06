// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database, not served
// here): the value at a location that a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private final DatabaseReference ref;
    Object value;

    MutableData(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return new DataSnapshot(ref, FirebaseDatabase.toTree(value, System.currentTimeMillis()), false).getValue(valueType);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
