package unnamed;

import com.dorlavia.android.util.sound.util.fft.Window;

/**
 * Windowed 128-sample FFT; after the transform data holds Wavetable's packed output. analyze turns
 * bins 0..63 into a spectrum averaged over the last 12 frames: 10 * log10(power) + 70, clamped to
 * 0..100 (a full-scale sine reaches 100).
 */
public final class Fft {
    public final int size = 128;
    public final double[] data = new double[size];
    public final Window window = new Window();
    public final Wavetable wavetable = new Wavetable(size);

    /**
     * Stores each bin's power in history[bin][phase] and sets magnitudes to the mean of the slots.
     * The bin of the app's own sound (index, -1 for none) takes the mean of its neighbours.
     * peaks[1]/peakIndices[1] are the highest bin, peaks[0]/peakIndices[0] the last bin above it
     * that still reaches half its value. Returns the slot for the next frame.
     */
    public int analyze(float[] magnitudes, float[] peaks, int[] peakIndices, float[][] history, int phase, int index) {
        int bins = magnitudes.length;
        for (int k = 0; k < bins; k++) {
            double re = data[2 * k];
            double im = k == 0 ? 0 : data[2 * k + 1];
            float[] slots = history[k];
            slots[phase] = (float) (re * re + im * im);
            double sum = 0;
            for (float power : slots) {
                sum += power;
            }
            double value = 10 * Math.log10(sum / slots.length) + 70;
            magnitudes[k] = (float) Math.max(0, Math.min(100, value));
        }
        if (index > 0 && index < bins - 1) {
            magnitudes[index] = (magnitudes[index - 1] + magnitudes[index + 1]) / 2;
        }

        int peak = 0;
        for (int k = 1; k < bins; k++) {
            if (magnitudes[k] > magnitudes[peak]) {
                peak = k;
            }
        }
        int end = bins - 1;
        while (end > peak && magnitudes[end] < magnitudes[peak] / 2) {
            end--;
        }
        peaks[1] = magnitudes[peak];
        peakIndices[1] = peak;
        peaks[0] = magnitudes[end];
        peakIndices[0] = end;
        return (phase + 1) % history[0].length;
    }
}
