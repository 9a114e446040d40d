/*
 * Reads an object back from an input stream and writes an object to an output stream, as a
 * pluggable format.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SerializationStrategy {

    <T> T read(InputStream stream) throws IOException, ClassNotFoundException;

    void write(Object object, OutputStream stream) throws IOException;
}
