// Stand-in for com.google.firebase.storage.StorageException (Firebase Storage, not served here):
// the failure of a storage task with its error code. (The real one extends FirebaseException.)
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    static StorageException notFound(String path) {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: " + path, null);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
