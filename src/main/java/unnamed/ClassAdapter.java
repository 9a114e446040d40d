/*
 * Gson adapter that reads a class back with Class.forName and wraps ClassNotFoundException in
 * JsonParseException, so Gson reports it as a parse error.
 */
package unnamed;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a class as its name.
 */
public class ClassAdapter extends TypeAdapter<Class<?>> {

    @Override
    public void write(JsonWriter out, Class<?> value) throws IOException {
        // getName gives binary names such as Outer$Inner, which forName accepts back.
        out.value(value.getName());
    }

    @Override
    public Class<?> read(JsonReader in) throws IOException {
        try {
            return Class.forName(in.nextString());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }
}
