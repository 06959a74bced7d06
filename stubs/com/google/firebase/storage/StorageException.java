// Stand-in for com.google.firebase.storage.StorageException (Firebase Storage, not served here):
// the failure of a storage task. (The real one extends FirebaseException.)
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    static StorageException notFound(String path) {
        return new StorageException("Object does not exist at location: " + path, null);
    }
}
