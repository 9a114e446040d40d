/*
 * Gson adapter that stores a Date as a JSON number; only the epoch milliseconds are kept, so the
 * time zone plays no part.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Writes a date as its milliseconds since the epoch.
 */
public class DateAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        out.value(value.getTime());
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // nextLong also accepts a number written as a string.
        return new Date(in.nextLong());
    }
}
