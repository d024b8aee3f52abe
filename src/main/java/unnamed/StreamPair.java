/*
 * Bundles an input stream and an output stream in one object with public, mutable fields.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamPair {

    public InputStream input;
    public OutputStream output;

    public StreamPair(final InputStream input, final OutputStream output) {
        this.input = input;
        this.output = output;
    }
}
