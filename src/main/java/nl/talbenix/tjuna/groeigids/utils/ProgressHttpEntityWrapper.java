/*
 * Wraps an Apache HttpEntity so that writing its body reports upload progress as a percentage.
 * writeTo places a counting FilterOutputStream between the entity and the real stream, and that
 * stream calls the ProgressCallback after each write. The reported value is bytes so far divided
 * by the wrapped entity's content length. The callback runs on whatever thread performs the write.
 */
package nl.talbenix.tjuna.groeigids.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {
    private final ProgressCallback progressCallback;

    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback) {
        super(entity);
        this.progressCallback = progressCallback;
    }

    public void writeTo(final OutputStream out) throws IOException {
        OutputStream os = out;

        // Skips wrapping when the stream already counts, so nested wrappers do not count the same
        // bytes twice.
        if (!(out instanceof ProgressFilterOutputStream)) {
            // getContentLength delegates to the wrapped entity and is read once, here.
            os = new ProgressFilterOutputStream(out, progressCallback, getContentLength());
        }

        wrappedEntity.writeTo(os);
    }

    static class ProgressFilterOutputStream extends FilterOutputStream {
        private final ProgressCallback progressCallback;
        private long transferred;
        private long totalBytes;

        ProgressFilterOutputStream(final OutputStream out, final ProgressCallback progressCallback, long totalBytes) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        /**
         * Writes the bytes and reports the new progress.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            // The default FilterOutputStream array write loops through write(int). Overriding it
            // passes the block through in one call and reports once per block.
            out.write(b, off, len);
            transferred += len;
            progressCallback.progress(getCurrentProgress());
        }

        /**
         * Writes a single byte and reports the new progress.
         */
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            progressCallback.progress(getCurrentProgress());
        }

        private float getCurrentProgress() {
            // Float division, e.g. 500 of 2000 bytes gives 25.0. A length of 0 or -1 does not
            // throw; it yields a non-finite or negative value.
            return ((float) transferred / totalBytes) * 100;
        }
    }

    public interface ProgressCallback {
        public void progress(float progress);
    }
}
