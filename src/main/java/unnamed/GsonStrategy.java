package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.dorlavia.srmi.strategy.SrmiTypeAdapterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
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

    public static final Logger LOGGER = Logger.getLogger(GsonStrategy.class.getName());
    protected final Gson writeGson;
    protected final Gson readGson;

    public GsonStrategy() {
        GsonBuilder gsonBuilder = createGsonBuilder();
        gsonBuilder.c = true;
        writeGson = gsonBuilder.a();
        readGson = createGsonBuilder().a();
        try {
            removeNullAdapter(readGson);
        } catch (Exception ex) {
            Logger.getLogger(GsonStrategy.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.d = true;
        builder.e = true;
        builder.a(Date.class, new DateAdapter());
        builder.a(Class.class, new ClassAdapter());
        mapType(byte[].class, new CustomTypeAdapter(), builder);
        SrmiTypeAdapterFactory e = new SrmiTypeAdapterFactory();
        builder.a.add(e);
        return builder;
    }

    /**
     * Removes {@code NullFactory.a} from the factory list of the given instance.
     */
    private static void removeNullAdapter(Gson gson) throws IllegalAccessException, NoSuchFieldException {
        Field adaptersField = Gson.class.getDeclaredField("a");
        adaptersField.setAccessible(true);
        List<?> adapters = (List<?>) adaptersField.get(gson);
        ArrayList<Object> list = new ArrayList<>(adapters);
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next == NullFactory.a) {
                iterator.remove();
            }
        }
        adaptersField.set(gson, Collections.unmodifiableList(list));
    }

    /**
     * Assigns a specific type adapter to a type.
     */
    private static <T> void mapType(Class<T> type, TypeAdapter<T> typeAdapter, GsonBuilder builder) {
        $Gson$Preconditions.a(true);
        if (typeAdapter instanceof JsonSerializer || typeAdapter instanceof JsonDeserializer) {
            TreeTypeAdapter.SingleTypeFactory factory = new TreeTypeAdapter.SingleTypeFactory((Object) typeAdapter, null, false, type);
            builder.b.add(0, factory);
        }
        builder.a.add(ExactTypeFactory.b(type, typeAdapter));
    }

    @Override
    public final <T> T read(InputStream stream) {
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
            JsonReader jsonReader = new JsonReader(stringReader);
            jsonReader.a = g.d;
            object = g.a(jsonReader, Object.class);
            Gson.a(object, jsonReader);
        }
        return Primitives.a(Object.class).cast(object);
    }

    @Override
    public final void write(Object object, OutputStream stream) throws IOException {
        String s;
        if (object != null) {
            Gson g = writeGson;
            if (object == null) {
                JsonNull jsonNull = JsonNull.a;
                StringWriter stringWriter = new StringWriter();
                try {
                    JsonWriter jsonWriter = g.a((Writer) stringWriter);
                    // Writes the JSON null value with the writer settings of this Gson instance
                    boolean oldLenient = jsonWriter.e;
                    jsonWriter.e = true;
                    boolean oldHtmlSafe = jsonWriter.f;
                    jsonWriter.f = g.c;
                    boolean oldSerializeNulls = jsonWriter.g;
                    jsonWriter.g = g.b;
                    try {
                        JsonStreams.a(jsonNull, jsonWriter);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } finally {
                        jsonWriter.e = oldLenient;
                        jsonWriter.f = oldHtmlSafe;
                        jsonWriter.g = oldSerializeNulls;
                    }
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                s = stringWriter.toString();
            } else {
                Type type = (Type) object.getClass();
                StringWriter stringWriter = new StringWriter();
                try {
                    JsonWriter jsonWriter = g.a((Writer) stringWriter);
                    // Writes the object with the adapter for its runtime class
                    TypeAdapter<?> typeAdapter = g.a(TypeToken.a(type));
                    boolean oldLenient = jsonWriter.e;
                    jsonWriter.e = true;
                    boolean oldHtmlSafe = jsonWriter.f;
                    jsonWriter.f = g.c;
                    boolean oldSerializeNulls = jsonWriter.g;
                    jsonWriter.g = g.b;
                    try {
                        ((TypeAdapter<Object>) typeAdapter).a(jsonWriter, (Object) object);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } finally {
                        jsonWriter.e = oldLenient;
                        jsonWriter.f = oldHtmlSafe;
                        jsonWriter.g = oldSerializeNulls;
                    }
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                s = stringWriter.toString();
            }
        } else {
            s = null;
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("WRITE " + s);
        }
        if (s != null) {
            stream.write(s.getBytes("UTF8"));
            stream.close();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
