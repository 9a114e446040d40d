/*
 * Tapers the first length samples in place: the factor is 0 at n = 0 and peaks at 1 at n =
 * length/2.
 */
package com.dorlavia.android.util.sound.util.fft;

/**
 * Hann window.
 */
public class Window {
    public void apply(double[] data, int length) {
        for (int n = 0; n < length; n++) {
            data[n] *= 0.5 - 0.5 * Math.cos(2 * Math.PI * n / length);
        }
    }
}
