/*
 * Wraps another strategy so that the data is gzip-compressed on write and decompressed on read,
 * while the delegate handles the format itself.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipStrategy implements SerializationStrategy {

    protected final SerializationStrategy delegate;

    public GzipStrategy(SerializationStrategy delegate) {
        this.delegate = delegate;
    }

    @Override
    public final <T> T read(InputStream stream) throws IOException, ClassNotFoundException {
        return delegate.read(new GZIPInputStream(stream));
    }

    @Override
    public final void write(Object object, OutputStream stream) throws IOException {
        // The gzip trailer is written only when the delegate closes this stream, as GsonStrategy
        // and JavaSerializationStrategy both do.
        delegate.write(object, new GZIPOutputStream(stream));
    }

    @Override
    public final String toString() {
        return "GzipStrategy[" + delegate + "]";
    }
}
