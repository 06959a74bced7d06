// Stand-in for com.google.firebase.storage.StorageMetadata (Firebase Storage, not served here): what
// is known of a stored object once its upload is done.
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference reference;
    private final long sizeBytes;
    private final String contentType;
    private final long updatedTimeMillis;

    StorageMetadata(StorageReference reference, long sizeBytes, String contentType, long updatedTimeMillis) {
        this.reference = reference;
        this.sizeBytes = sizeBytes;
        this.contentType = contentType;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public StorageReference getReference() {
        return reference;
    }

    public String getName() {
        return reference.getName();
    }

    public String getPath() {
        return reference.getPath();
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getContentType() {
        return contentType;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
