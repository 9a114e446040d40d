/*
 * Scores each 256-byte audio frame for a blow-like spectrum and reports the score through
 * onLevelChanged(), which subclasses override. Quiet frames are skipped. After 50 loud frames,
 * each frame is normalized, windowed and transformed through the Fft helper, and its analyze()
 * fills magnitudes, peaks, peakIndices and history. The frame's decibel level is compared with a
 * falling floor, minLevel, and only frames above that floor are scored by checkPeak() and,
 * optionally, checkRange(). BlowGraphView reads the protected arrays and levels directly.
 */
package unnamed;

import com.dorlavia.android.util.sound.util.fft.Window;

import java.util.Arrays;

public class BlowDetector implements AudioListener {
    /**
     * 64 rows of 12 floats, handed to analyze() on every analysed frame and zeroed by reset().
     */
    private final float[][] history;
    private final Fft fft = new Fft();
    private final short[] samples;
    protected final float[] magnitudes;
    /**
     * analyze() fills two values in each array: peaks[1] is the reference height, peakIndices[1]
     * is the start bin and peakIndices[0] is the end bin for checkPeak().
     */
    protected final float[] peaks;
    protected final int[] peakIndices;
    private boolean useSecondaryCheck;
    public BlowDetector() {
        this.magnitudes = new float[64];
        this.history = new float[this.magnitudes.length][12];
        this.peaks = new float[2];
        this.peakIndices = new int[2];
        // 128 samples, the count in one 256-byte frame of 16-bit audio.
        this.samples = new short[16 << 3];
        this.phase = 0;
        this.tolerance = 0.1f;
        this.index = -1;
    }

    /**
     * Scores how flat bins 9 to 51 are against bin 8. Any bin further than tolerance × peaks[1]
     * gives 0; otherwise the result is 1 minus the mean distance over that threshold. With
     * tolerance 0.1 and peaks[1] of 40 the threshold is 4, and a summed distance of 86 over the 43
     * bins gives 1 - 2/4 = 0.5.
     */
    private float checkRange() {
        float val = 0.0f;
        float value;
        float treshold;
        int i;
        value = this.magnitudes[8];
        treshold = this.tolerance * this.peaks[1];

        for (i = 9; i < 52; ++i) {
            float distance = Math.abs(this.magnitudes[i] - value);
            if (distance > treshold) {
                return 0.0f;
            }

            val += distance;
        }

        return 1.0f - (val / 43f) / treshold;
    }

    /**
     * Requires the peak window to start below bin 8 and end above bin 52. It draws a segment from
     * (start, peaks[1]) to (end, magnitude at end - 6) and measures each bin from start up to end
     * - 7 against it. A single bin beyond tolerance × peaks[1] gives 0.
     */
    private float checkPeak() {
        int endIndex = this.peakIndices[0];
        int startIndex = this.peakIndices[1];

        if (startIndex < 8 && endIndex > 52) {
            float peakValue = this.peaks[1];
            float maxDistance = this.tolerance * peakValue;
            int stopIndex = endIndex - 6;

            float endValue = this.magnitudes[stopIndex];
            float val = 0.0f;

            for (int i = startIndex; i < stopIndex; ++i) {
                if (i < this.magnitudes.length) {
                    double distance;
                    double startXVal = startIndex;
                    double startYVal = peakValue;
                    double endXVal = endIndex;
                    double endYVal = endValue;
                    double pX = i;
                    double pY = this.magnitudes[i];

                    if (startXVal != endXVal || startYVal != endYVal) {
                        double dX = endXVal - startXVal;
                        double dY = endYVal - startYVal;
                        double offsetX = pX - startXVal;
                        double offsetY = pY - startYVal;
                        // u is the point's projection on the segment, scaled by the squared
                        // length: below 0 lies before the start, and above lengthSquared lies past
                        // the end.
                        double u = dX * offsetX + dY * offsetY;

                        if (u < 0.0D) {
                            // nearest to the beginning
                            distance = Geometry.distance(startXVal, startYVal, pX, pY);
                        } else {
                            double lengthSquared = dX * dX + dY * dY;

                            if (u > lengthSquared) {
                                // nearest to the end
                                distance = Geometry.distance(endXVal, endYVal, pX, pY);
                            } else {
                                // perpendicular distance to the segment
                                distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY - u * u / lengthSquared);
                            }
                        }
                    } else {
                        // no real line segment
                        distance = Geometry.distance(startXVal, startYVal, pX, pY);
                    }

                    if (distance > maxDistance) {
                        return 0f;
                    }

                    val += distance;
                }
            }

            // Every distance is at most maxDistance, so the result lies in 0..1; with maxDistance
            // 5 and a mean distance of 1 it is 0.8.
            return 1.0f - (val / (stopIndex - startIndex)) / maxDistance;
        } else {
            return 0.0f;
        }
    }

    public final float getTolerance() {
        return this.tolerance;
    }

    public void onLevelChanged(float f) {
    }

    @Override
    public final void process(byte[] bytes, int size) {
        float level = 0;

        // Only frames of exactly 256 bytes are examined; any other size reports 0.
        if (size == (16 << 4)) {
            float levelSum = 0.0f;

            for (int i = 0; i < size; i += 2) {
                // Samples are little-endian 16-bit. A mean absolute amplitude below 30, out of
                // 32767, marks the frame silent, and the frame then reports 0.
                levelSum += Math.abs((short) (bytes[i] & 0xff | bytes[i + 1] << 8));
            }

            float meanAmplitude = levelSum / 128.0f;
            boolean silent = meanAmplitude < 30.0f;
            if (!silent) {
                int i    = 0;
                int outIndex = 0;

                while (i < size) {
                    short s;
                    if (bytes == null || i + 1 >= bytes.length) {
                        s = 0;
                    } else {
                        s = (short) (bytes[i + 1] << 8 | bytes[i] & 0xff);
                    }

                    this.samples[outIndex++] = s;
                    i += 2;
                }

                if (this.samples.length == 128) {
                    // frameCount counts only non-silent frames. Analysis waits for the 50th, which
                    // is about 0.8 s of sound at the recorder's 8000 Hz.
                    ++this.frameCount;
                    boolean doFFT = this.frameCount >= 50;
                    if (doFFT) {
                        // feed the samples, normalized to [-1, 1), into the FFT
                        short[] input = this.samples;
                        if (input.length != this.fft.size) {
                            throw new IllegalArgumentException("bad input count in FFT: constructed for "
                                    + this.fft.size + "; given " + input.length);
                        }
                        for (int n = 0; n < this.fft.size; n++) {
                            this.fft.data[n] = input[n] / 32768.0;
                        }

                        if (this.fft.window != null) {
                            Window window = this.fft.window;
                            double[] windowData = this.fft.data;
                            window.apply(windowData, windowData.length);
                        }

                        Wavetable wavetable = this.fft.wavetable;
                        double[] data = this.fft.data;
                        if (data.length != wavetable.size) {
                            throw new IllegalArgumentException("The length of data can not match that of the wavetable");
                        }
                        int tableSize = wavetable.size;
                        double[] buffer = wavetable.buffer;
                        // A one-entry table needs no transform.
                        if (tableSize != 1) {
                            wavetable.transform(tableSize, data, buffer);
                        }

                        // analyze() returns the phase that is carried into the next frame.
                        this.phase = this.fft.analyze(this.magnitudes, this.peaks, this.peakIndices, this.history, this.phase, this.index);
                        double dbLevel = DecibelUtil.decibels(this.samples, this.samples.length);
                        this.level = (float) dbLevel;
                    }

                    if (doFFT) {
                        // minLevel starts at 0 and only moves down, to 0.4 × level. A level of -30
                        // sets it to -12, and later frames are scored only while their level is
                        // above -12.
                        float min = Math.min(0.4f * this.level, this.minLevel);
                        if (min < this.minLevel) {
                            this.minLevel = min;
                        }

                        if (this.magnitudes.length > 0 && this.level > this.minLevel) {
                            level = this.checkPeak();
                            if (this.useSecondaryCheck) {
                                level = (level + this.checkRange()) / 2.0f;
                            }
                        }
                    }
                }
            }
        }

        // Called for every frame, with 0 when the frame was skipped or not scored.
        this.onLevelChanged(level);
    }

    @Override
    public final synchronized void reset() {
        Arrays.fill(this.peaks, 0.0f);
        Arrays.fill(this.magnitudes, 0.0f);
        Arrays.fill(this.samples, (short) 0);
        float[][] rows = this.history;
        int rowCount = rows.length;

        for (int r = 0; r < rowCount; ++r) {
            float[] range = rows[r];
            Arrays.fill(range, 0.0f);
        }

        this.phase = 0;
        this.frameCount = 0;
    }

    public final void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    private int frameCount;

    protected float level;

    protected float minLevel;

    /**
     * Fraction of peaks[1] allowed as a distance in both checks; the default is 0.1.
     */
    protected float tolerance;

    private int phase;

    protected int index;

    public final float[] getSpectrum() {
        return this.magnitudes;
    }

    public final int getIndex() {
        return this.index;
    }
}
