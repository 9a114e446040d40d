/*
 * Returns a decibel level from the variance of the first length samples, so a constant offset adds
 * nothing; constant input gives negative infinity.
 */
package unnamed;

public final class DecibelUtil {
    public static double decibels(short[] audioSamples, int length) {
        double sumOfSquares = 0.0D;
        double sum = 0.0D;

        for (int i = 0; i < length; ++i) {
            sum += audioSamples[i];
            sumOfSquares += audioSamples[i] * audioSamples[i];
        }

        return 10.0D * Math.log10((sumOfSquares - sum * sum / length) / length / 1.073741824E9D) + 0.6f;
    }
}
