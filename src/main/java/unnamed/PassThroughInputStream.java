/*
 * Wraps another input stream and forwards every call unchanged except close, which does nothing. A
 * consumer that closes its input when finished can be handed this wrapper while the underlying
 * source stays open. Whoever owns that source remains responsible for closing it.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PassThroughInputStream extends FilterInputStream {
    public PassThroughInputStream(InputStream argInputStream) {
        super(argInputStream);
    }

    @Override
    public final int read() throws IOException {
        return super.read();
    }

    @Override
    public final int available() throws IOException {
        return super.available();
    }

    @Override
    public final void close() throws IOException {
        // closing is ignored, the underlying stream stays open
    }

    @Override
    public final synchronized void mark(int arg0) {
        super.mark(arg0);
    }

    @Override
    public final boolean markSupported() {
        return super.markSupported();
    }

    @Override
    public final int read(byte[] arg0, int arg1, int arg2) throws IOException {
        return super.read(arg0, arg1, arg2);
    }

    @Override
    public final int read(byte[] arg0) throws IOException {
        return super.read(arg0);
    }

    @Override
    public final synchronized void reset() throws IOException {
        super.reset();
    }

    @Override
    public final long skip(long arg0) throws IOException {
        return super.skip(arg0);
    }
}
