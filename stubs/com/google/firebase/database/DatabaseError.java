// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served
// here): the error handed to onCancelled. The in-memory database stand-in raises none.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
