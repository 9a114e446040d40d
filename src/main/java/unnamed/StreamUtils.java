/*
 * Stream helpers for reading a gzip-compressed, Java-serialized object and for reading a whole
 * stream as text.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

public final class StreamUtils {

    @SuppressWarnings("unchecked")
    public static <T> T readGzipObject(InputStream stream) throws IOException, ClassNotFoundException {
        // Reads a single object and leaves the stream open.
        return (T) new ObjectInputStream(new GZIPInputStream(stream)).readObject();
    }

    /**
     * Each line, including the last, gets "\n" appended, so "a\r\nb" becomes "a\nb\n" and an empty
     * stream gives "". The result is never null. The stream is closed in finally, and a failure to
     * close is printed rather than thrown.
     */
    public static String readText(InputStream stream, Charset charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        StringBuilder text = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append("\n");
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text.toString();
    }
}
