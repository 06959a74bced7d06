// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served here): the
// bucket is a folder under the app's files dir ("firebase-storage"), one file per stored object.
// Only the members the code calls.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import standin.AppContext;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(AppContext.get().getFilesDir(), "firebase-storage"));
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The reference at the given path below the root. */
    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /** The file that holds the object at the normalised path ("" is the root folder). */
    File fileOf(String path) {
        return path.isEmpty() ? root : new File(root, path);
    }

    /** Runs work later on the main looper, as the SDK's task scheduler hands its results there. */
    void post(Runnable work) {
        handler.post(work);
    }
}
