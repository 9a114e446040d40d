/*
 * Writes a 44-byte wave header over the first bytes of an existing file once its sample data is in
 * place, and deletes the file when that write fails. Every multi-byte field is stored
 * little-endian, lowest byte first. The byte rate assumes two bytes per sample frame, which
 * matches AudioConfig's 16-bit mono default.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WaveFileWriter {
    public static void writeWaveHeader(long dataLength, File file, long sampleRate) {
        RandomAccessFile waveFile = null;

        try {
            waveFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            Logger.getLogger(WaveFileWriter.class.getName()).log(Level.SEVERE, "writeWave new RandomAccessFile.", e);
        }

        if (waveFile != null) {
            // The size counts everything after the first eight header bytes, meaning the remaining
            // 36 header bytes plus the data, so 16000 data bytes give 16036.
            long chunkSize = 36 + dataLength;
            long byteRate = sampleRate * 2L;
            byte[] header = new byte[44];
            // Rounds an odd length up to even: 257 becomes 258, while 256 stays 256.
            long paddedLength = dataLength / 2L * 2L;
            if (paddedLength < dataLength) {
                paddedLength += 2L;
            }

            header[0] = 82;
            header[1] = 73;
            header[2] = 70;
            header[3] = 70;
            // 16036 is stored as 164, 62, 0, 0; only the low 32 bits of each value fit.
            header[4] = (byte) ((int) (chunkSize & 255L));
            header[5] = (byte) ((int) (chunkSize >> 8 & 255L));
            header[6] = (byte) ((int) (chunkSize >> 16 & 255L));
            header[7] = (byte) ((int) (chunkSize >> 24 & 255L));
            header[8] = 87;
            header[9] = 65;
            header[10] = 86;
            header[11] = 69;
            header[12] = 102;
            header[13] = 109;
            header[14] = 116;
            header[15] = 32;
            header[16] = 16;
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            header[20] = 1;
            header[21] = 0;
            header[22] = 1;
            header[23] = 0;
            header[24] = (byte) ((int) (sampleRate & 255L));
            header[25] = (byte) ((int) (sampleRate >> 8 & 255L));
            header[26] = (byte) ((int) (sampleRate >> 16 & 255L));
            header[27] = (byte) ((int) (sampleRate >> 24 & 255L));
            header[28] = (byte) ((int) (byteRate & 255L));
            header[29] = (byte) ((int) (byteRate >> 8 & 255L));
            header[30] = (byte) ((int) (byteRate >> 16 & 255L));
            header[31] = (byte) ((int) (byteRate >> 24 & 255L));
            header[32] = 2;
            header[33] = 0;
            header[34] = 16;
            header[35] = 0;
            header[36] = 100;
            header[37] = 97;
            header[38] = 116;
            header[39] = 97;
            header[40] = (byte) ((int) (paddedLength & 255L));
            header[41] = (byte) ((int) (paddedLength >> 8 & 255L));
            header[42] = (byte) ((int) (paddedLength >> 16 & 255L));
            header[43] = (byte) ((int) (paddedLength >> 24 & 255L));

            try {
                // Mode "rw" does not truncate, so seeking to 0 overwrites only the header and
                // keeps the data after it. The caller must have reserved those 44 bytes.
                waveFile.seek(0L);
                waveFile.write(header, 0, header.length);
            } catch (IOException e) {
                Logger.getLogger(WaveFileWriter.class.getName()).log(Level.SEVERE, "writeWave buffer byte.", e);
                WaveFileWriter.deleteFile(file.getAbsolutePath());
                // The finally block still closes the file on this early return.
                return;
            } finally {
                try {
                    waveFile.close();
                } catch (IOException e) {
                    Logger.getLogger(WaveFileWriter.class.getName()).log(Level.SEVERE, null, e);
                }

            }
        }

    }

    /**
     * Does nothing when no file exists at the path; the result of delete() is not checked.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
