/*
 * Converts objects to UTF-8 JSON and back using two Gson instances built from the same setup.
 * writeGson also writes null fields. readGson has Gson's stock Object adapter factory removed by
 * reflection, so parsing into Object.class is handled by the other registered factories. read
 * loads the whole stream as text and parses it as Object. write looks up the adapter for the
 * object's runtime class, writes leniently and then closes the stream.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.dorlavia.srmi.strategy.SrmiTypeAdapterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GsonStrategy implements SerializationStrategy {

    /**
     * At FINE level, every JSON string that is read or written is logged.
     */
    public static final Logger LOGGER = Logger.getLogger(GsonStrategy.class.getName());
    protected final Gson writeGson;
    protected final Gson readGson;

    public GsonStrategy() {
        // The builder is created twice so that serializeNulls affects only writeGson; if removing
        // the adapter fails, the error is logged and readGson keeps its default factory list.
        GsonBuilder gsonBuilder = createGsonBuilder();
        gsonBuilder.serializeNulls();
        writeGson = gsonBuilder.create();
        readGson = createGsonBuilder().create();
        try {
            removeObjectAdapter(readGson);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    private static GsonBuilder createGsonBuilder() {
        // Maps with complex keys are written as arrays of key/value pairs, and NaN and Infinity
        // are allowed; Date, Class and byte[] get their own adapters alongside the Srmi factory.
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        builder.serializeSpecialFloatingPointValues();
        builder.registerTypeAdapter(Date.class, new DateAdapter());
        builder.registerTypeAdapter(Class.class, new ClassAdapter());
        mapType(byte[].class, new CustomTypeAdapter(), builder);
        builder.registerTypeAdapterFactory(new SrmiTypeAdapterFactory());
        return builder;
    }

    /**
     * Removes Gson's Object type adapter factory from the factory list of the given instance.
     */
    private static void removeObjectAdapter(Gson gson) throws IllegalAccessException, NoSuchFieldException {
        // Reads Gson's private "factories" field; a missing field raises NoSuchFieldException,
        // which the constructor logs.
        Field adaptersField = Gson.class.getDeclaredField("factories");
        adaptersField.setAccessible(true);
        List<?> adapters = (List<?>) adaptersField.get(gson);
        // The filtered copy replaces the list in the field as a new unmodifiable list.
        ArrayList<Object> list = new ArrayList<>(adapters);
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Matching is by identity against the factory instance Gson returns for the DOUBLE
            // number policy.
            if (next == ObjectTypeAdapter.getFactory(ToNumberPolicy.DOUBLE)) {
                iterator.remove();
            }
        }
        adaptersField.set(gson, Collections.unmodifiableList(list));
    }

    /**
     * Assigns a specific type adapter to a type.
     */
    private static <T> void mapType(Class<T> type, TypeAdapter<T> typeAdapter, GsonBuilder builder) {
        // An adapter that also implements JsonSerializer or JsonDeserializer is additionally
        // registered for subtypes of the type; the exact-type factory below is registered in every
        // case.
        if (typeAdapter instanceof JsonSerializer || typeAdapter instanceof JsonDeserializer) {
            TypeAdapterFactory factory = TreeTypeAdapter.newTypeHierarchyFactory(type, typeAdapter);
            builder.registerTypeAdapterFactory(factory);
        }
        builder.registerTypeAdapterFactory(TypeAdapters.newFactory(type, typeAdapter));
    }

    @Override
    public final <T> T read(InputStream stream) throws IOException {
        String jsonString = StreamUtils.readText(stream, Charset.forName("UTF8"));
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("READ " + jsonString);
        }
        Gson g = readGson;
        Object object;
        if (jsonString == null) {
            object = null;
        } else {
            StringReader stringReader = new StringReader(jsonString);
            object = g.fromJson(stringReader, Object.class);
        }
        // The cast is unchecked, so a mismatch with the caller's expected type only fails where
        // the result is used.
        return (T) object;
    }

    @Override
    public final void write(Object object, OutputStream stream) throws IOException {
        String s;
        if (object != null) {
            Gson g = writeGson;
            if (object == null) {
                JsonNull jsonNull = JsonNull.INSTANCE;
                StringWriter stringWriter = new StringWriter();
                try {
                    JsonWriter jsonWriter = g.newJsonWriter(stringWriter);
                    // Writes the JSON null value with the writer settings of this Gson instance
                    boolean oldLenient = jsonWriter.isLenient();
                    jsonWriter.setLenient(true);
                    boolean oldHtmlSafe = jsonWriter.isHtmlSafe();
                    jsonWriter.setHtmlSafe(g.htmlSafe());
                    boolean oldSerializeNulls = jsonWriter.getSerializeNulls();
                    jsonWriter.setSerializeNulls(g.serializeNulls());
                    try {
                        Streams.write(jsonNull, jsonWriter);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } finally {
                        jsonWriter.setLenient(oldLenient);
                        jsonWriter.setHtmlSafe(oldHtmlSafe);
                        jsonWriter.setSerializeNulls(oldSerializeNulls);
                    }
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                s = stringWriter.toString();
            } else {
                // Using the runtime class means a subclass's fields are written even when the
                // caller holds it as a supertype.
                Type type = object.getClass();
                StringWriter stringWriter = new StringWriter();
                try {
                    JsonWriter jsonWriter = g.newJsonWriter(stringWriter);
                    // Writes the object with the adapter for its runtime class
                    TypeAdapter<?> typeAdapter = g.getAdapter(TypeToken.get(type));
                    boolean oldLenient = jsonWriter.isLenient();
                    // Writer settings are temporarily changed to lenient, with Gson's HTML-safe
                    // and null settings, and restored in finally, as Gson's own toJson does.
                    jsonWriter.setLenient(true);
                    boolean oldHtmlSafe = jsonWriter.isHtmlSafe();
                    jsonWriter.setHtmlSafe(g.htmlSafe());
                    boolean oldSerializeNulls = jsonWriter.getSerializeNulls();
                    jsonWriter.setSerializeNulls(g.serializeNulls());
                    try {
                        ((TypeAdapter<Object>) typeAdapter).write(jsonWriter, object);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } finally {
                        jsonWriter.setLenient(oldLenient);
                        jsonWriter.setHtmlSafe(oldHtmlSafe);
                        jsonWriter.setSerializeNulls(oldSerializeNulls);
                    }
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                s = stringWriter.toString();
            }
        } else {
            // A null object writes no bytes, but the stream is still closed below.
            s = null;
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("WRITE " + s);
        }
        if (s != null) {
            stream.write(s.getBytes("UTF8"));
        }
        // The stream is always closed after writing, so callers cannot append to it; for a gzip
        // stream, closing is what writes the trailer.
        stream.close();
    }

    @Override
    public String toString() {
        // The simple class name, for example "GsonStrategy", which GzipStrategy embeds as
        // "GzipStrategy[GsonStrategy]".
        return getClass().getSimpleName();
    }
}
