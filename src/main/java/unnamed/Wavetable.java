/*
 * Precomputes twiddle factors for one transform length and runs an iterative Cooley-Tukey FFT over
 * real samples. transform scatters the input into buffer in bit-reversed order as complex values
 * with zero imaginary parts, merges butterflies of doubling length in place, then packs the half
 * spectrum back into data.
 */
package unnamed;

/**
 * Radix-2 FFT of real input, size a power of two. transform leaves data packed as data[0] = Re(0),
 * data[1] = Re(size / 2), then data[2k] = Re(k) and data[2k + 1] = Im(k) for 0 < k < size / 2.
 * buffer is the complex working area.
 */
public final class Wavetable {
    public final int size;
    public final double[] buffer;
    private final double[] cos;
    private final double[] sin;

    public Wavetable(int size) {
        this.size = size;
        this.buffer = new double[2 * size];
        this.cos = new double[size / 2];
        this.sin = new double[size / 2];
        for (int i = 0; i < size / 2; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / size);
            // The negative sine gives the forward transform's e^(-2πik/size).
            sin[i] = -Math.sin(2 * Math.PI * i / size);
        }
    }

    public void transform(int size, double[] data, double[] buffer) {
        // For size 8 there are 3 trailing zeros, so shift is 29 and only the low 3 bits of i are
        // reversed: i = 1 (001) maps to j = 4 (100).
        int shift = 32 - Integer.numberOfTrailingZeros(size);
        for (int i = 0; i < size; i++) {
            int j = Integer.reverse(i) >>> shift;
            buffer[2 * j] = data[i];
            buffer[2 * j + 1] = 0;
        }
        for (int len = 2; len <= size; len <<= 1) {
            int half = len / 2;
            // step picks every (size/len)-th table entry, so the size argument must equal the
            // constructor's size or the angles are wrong.
            int step = size / len;
            for (int start = 0; start < size; start += len) {
                for (int k = 0; k < half; k++) {
                    double wr = cos[k * step];
                    double wi = sin[k * step];
                    int a = 2 * (start + k);
                    int b = a + len;
                    double tr = buffer[b] * wr - buffer[b + 1] * wi;
                    double ti = buffer[b] * wi + buffer[b + 1] * wr;
                    buffer[b] = buffer[a] - tr;
                    buffer[b + 1] = buffer[a + 1] - ti;
                    buffer[a] += tr;
                    buffer[a + 1] += ti;
                }
            }
        }
        // Copies bins 1 to size/2 - 1 as they are; Re(size/2) lies at buffer[size], hence data[1]
        // is set separately, and the zero imaginary parts of bins 0 and size/2 are dropped.
        System.arraycopy(buffer, 2, data, 2, size - 2);
        data[0] = buffer[0];
        data[1] = buffer[size];
    }
}
