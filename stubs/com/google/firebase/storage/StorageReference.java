// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not served here): a
// path in the bucket folder of FirebaseStorage. Uploads write the file, getDownloadUrl gives its
// file: Uri (Glide loads it), delete removes it. Results come later on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at pathString below this one; repeated, leading and trailing '/' are dropped. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /** The full path, starting with '/'. */
    public String getPath() {
        return "/" + path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    /** Stores data at this path, replacing what was there. */
    public UploadTask putBytes(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes cannot be null");
        }
        return new UploadTask(this, bytes.clone(), null).start();
    }

    /** Stores the content of uri (file: or content:) at this path, replacing what was there. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        return new UploadTask(this, null, uri).start();
    }

    /** A file: Uri of the stored object; fails with "Object does not exist" when there is none. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        storage.post(() -> {
            File file = file();
            if (file.isFile()) {
                source.setResult(Uri.fromFile(file));
            } else {
                source.setException(StorageException.notFound(getPath()));
            }
        });
        return source.getTask();
    }

    /** Deletes the stored object; fails with "Object does not exist" when there is none (a folder is none). */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        storage.post(() -> {
            File file = file();
            if (file.isFile() && file.delete()) {
                source.setResult(null);
            } else {
                source.setException(StorageException.notFound(getPath()));
            }
        });
        return source.getTask();
    }

    File file() {
        return storage.fileOf(path);
    }
}
