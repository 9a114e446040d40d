/*
 * Fills a temp file with 51 bytes of 9, has writeWaveHeader describe 7 data bytes at 8000 Hz, and
 * checks the 44-byte little-endian RIFF header written over the start of the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class WaveFileWriterTest {

    @Test
    public void writesHeaderOverFirstBytes() throws Exception {
        File file = File.createTempFile("wave", ".wav");
        file.deleteOnExit();
        byte[] content = new byte[44 + 7];
        Arrays.fill(content, (byte) 9);
        Files.write(file.toPath(), content);

        WaveFileWriter.writeWaveHeader(7, file, 8000);

        byte[] written = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(written, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF chunk size is 36 header bytes after this field plus 7 data bytes, 43.
        assertEquals(43, header.getInt(4));
        assertEquals("WAVEfmt ", new String(written, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        // Mono 16-bit sound at 8000 Hz takes 8000 × 2 = 16000 bytes a second, with 2 bytes per
        // block.
        assertEquals(16000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(written, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(8, header.getInt(40));
        // The bytes after the header keep the 9s they held before.
        assertEquals(Arrays.toString(Arrays.copyOfRange(content, 44, 51)),
                Arrays.toString(Arrays.copyOfRange(written, 44, 51)));
    }
}
