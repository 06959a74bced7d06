// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served
// here): the error handed to onCancelled. The in-memory database stand-in raises none.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
