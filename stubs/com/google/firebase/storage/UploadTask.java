// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage, not served here): writes
// the bytes or the file's content to the reference's file in 256 KiB chunks, reporting progress
// after each chunk, then succeeds with the final snapshot. The work starts later on the main
// looper, so listeners added right after putBytes/putFile see every event.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import standin.AppContext;

/**
 * The whole read and write run in a single main-looper turn, blocking that thread, while the SDK
 * uploads on its own background executor; putFile first reads all of the content into memory.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;

    private final StorageReference reference;
    private final byte[] bytes;
    private final Uri uri;

    UploadTask(StorageReference reference, byte[] bytes, Uri uri) {
        this.reference = reference;
        this.bytes = bytes;
        this.uri = uri;
    }

    UploadTask start() {
        reference.getStorage().post(this::run);
        return this;
    }

    private void run() {
        try {
            byte[] data = bytes != null ? bytes : read(uri);
            File target = reference.file();
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            File partial = new File(parent, target.getName() + ".upload");
            try (FileOutputStream out = new FileOutputStream(partial)) {
                int done = 0;
                do {
                    int length = Math.min(CHUNK, data.length - done);
                    out.write(data, done, length);
                    done += length;
                    notifyProgress(new TaskSnapshot(done, data.length));
                } while (done < data.length);
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            succeed(new TaskSnapshot(data.length, data.length));
        } catch (IOException | RuntimeException e) {
            fail(new StorageException("Upload to " + reference.getPath() + " failed: " + e, e));
        }
    }

    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : AppContext.get().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The state of the upload at one moment. */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        /**
         * Only the two byte counts are kept, whereas the SDK's snapshot also gives the metadata,
         * the task and the storage reference.
         */
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
