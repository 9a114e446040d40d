/*
 * Round-trips values through GsonStrategy, through GzipStrategy wrapping either GsonStrategy or
 * JavaSerializationStrategy, and through StreamUtils.readGzipObject, checking that read gives back
 * what write was given. roundTrip writes into a byte buffer and reads those same bytes back, so
 * each check covers both directions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.junit.Test;

public class GsonStrategyTest {

    /**
     * A nested object with an untyped value and a child of its own type, so a graph holds a Date
     * inside a field and a null child; equals compares all three fields, and hashCode uses name
     * alone, which stays consistent because equal nodes share a name.
     */
    static class Node {
        String name;
        Object value;
        Node child;

        Node(String name, Object value, Node child) {
            this.name = name;
            this.value = value;
            this.child = child;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Node n && name.equals(n.name) && Objects.equals(value, n.value)
                    && Objects.equals(child, n.child);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    private final GsonStrategy gson = new GsonStrategy();

    private static Object roundTrip(SerializationStrategy strategy, Object value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        strategy.write(value, out);
        return strategy.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void readsObjectGraphBackEqual() throws Exception {
        // Mixes strings, boxed numbers of several widths, NaN, primitive and object arrays, nested
        // Nodes, a Class and a null; assertArrayEquals compares nested arrays by content and the
        // rest by equals, under which a boxed NaN equals itself.
        Object[] graph = {"plain", "user@example.com", 7, 8L, (short) 9, Double.NaN, new int[] {1, 2},
                new String[] {"a", "b"}, new Node("outer", new Date(1234567890L), new Node("inner", 2.5, null)),
                new Date(42L), String.class, new byte[] {0, -1, 64}, null};
        assertArrayEquals(graph, (Object[]) roundTrip(gson, graph));
    }

    @Test
    public void keepsUntaggedStringsWholeAndReadsTaggedScalarsByType() throws Exception {
        // Strings with quotes, backslashes and '@', including one shaped like a class name and
        // hash, must come back whole, while the other scalars must come back as the same boxed
        // type, since equals fails across types such as Byte 3 and Integer 3.
        Object[] values = {"say \"hi\" in C:\\dir", "x@y@z", "java.lang.Nope@1", '@', 'q', true, (byte) 3,
                1.5f, Float.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Long.MAX_VALUE};
        for (Object value : values) {
            assertEquals(value, roundTrip(gson, value));
        }
    }

    @Test
    public void gzipWrapsBothStrategiesAndStreamUtilsReadsJavaForm() throws Exception {
        String[] value = {"a", "b@c"};
        assertArrayEquals(value, (Object[]) roundTrip(new GzipStrategy(gson), value));
        GzipStrategy java = new GzipStrategy(new JavaSerializationStrategy());
        assertArrayEquals(value, (Object[]) roundTrip(java, value));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.write(value, out);
        // readGzipObject accepts what GzipStrategy over Java serialization writes, so the two
        // share one byte format.
        assertArrayEquals(value, StreamUtils.readGzipObject(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void gzipStreamCutBeforeItsTrailerIsAnErrorNotAValue() throws Exception {
        GzipStrategy gzip = new GzipStrategy(gson);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gzip.write("wind", out);
        // Cutting the last 4 bytes removes part of the gzip trailer, so read must throw
        // IOException instead of returning the already decoded value.
        byte[] cut = Arrays.copyOf(out.toByteArray(), out.size() - 4);
        assertThrows(IOException.class, () -> gzip.read(new ByteArrayInputStream(cut)));
    }
}
