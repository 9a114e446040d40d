/*
 * Transforms a 128-sample signal holding a strong tone at bin 3 and a weak one at bin 40, then
 * calls analyze twice on one shared 12-slot history to check decibel levels, peak order and
 * blanking of a chosen bin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FftTest {

    @Test
    public void spectrumPeakEndBinAndOwnSoundSuppression() {
        Fft fft = new Fft();
        for (int n = 0; n < 128; n++) {
            fft.data[n] = 0.5 * Math.cos(Math.PI * 3 * n / 64) + 0.01 * Math.cos(Math.PI * 40 * n / 64);
        }
        fft.wavetable.transform(128, fft.data, fft.wavetable.buffer);
        float[] magnitudes = new float[64];
        float[] peaks = new float[2];
        int[] indices = new int[2];
        float[][] history = new float[64][12];

        assertEquals(1, fft.analyze(magnitudes, peaks, indices, history, 0, -1));
        // |X(3)| = 0.5 * 64 and |X(40)| = 0.01 * 64, each power averaged over 12 slots
        assertEquals(10 * Math.log10(1024 / 12.0) + 70, magnitudes[3], 1e-3);
        assertEquals(10 * Math.log10(0.4096 / 12) + 70, magnitudes[40], 1e-3);
        assertEquals(0, magnitudes[20], 0);
        assertEquals(3, indices[1]);
        assertEquals(magnitudes[3], peaks[1], 0);
        assertEquals(40, indices[0]);

        // Writing slot 11 with bin 3 passed in returns 0 and zeroes bin 3, while bin 40 now sums
        // two slots of power: 2 × 0.4096 = 0.8192 over 12.
        assertEquals(0, fft.analyze(magnitudes, peaks, indices, history, 11, 3));
        assertEquals(10 * Math.log10(0.8192 / 12) + 70, magnitudes[40], 1e-3);
        assertEquals(0, magnitudes[3], 0);
        assertEquals(40, indices[1]);
    }
}
