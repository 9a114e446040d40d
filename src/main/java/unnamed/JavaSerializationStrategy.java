/*
 * Reads and writes one object with standard Java serialization. Each call wraps the stream in a
 * new object stream and closes it, which also closes the caller's stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class JavaSerializationStrategy implements SerializationStrategy {

    @Override
    public final <T> T read(InputStream stream) throws IOException, ClassNotFoundException {
        ObjectInputStream s = new ObjectInputStream(stream);
        Object o = s.readObject();
        s.close();
        return (T) o;
    }

    @Override
    public final void write(Object object, OutputStream stream) throws IOException {
        ObjectOutputStream s = new ObjectOutputStream(stream);
        s.writeObject(object);
        s.close();
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }
}
