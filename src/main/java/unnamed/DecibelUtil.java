package unnamed;

public final class DecibelUtil {
    public static double decibels(short[] audioSamples, int length) {
        double sumRms = 0.0D;
        double squareSum = 0.0D;

        for (int i = 0; i < length; ++i) {
            squareSum += (long) audioSamples[0 + i];
            sumRms += (long) (audioSamples[0 + i] * audioSamples[0 + i]);
        }

        // Subtracting sum² / length removes the mean, leaving variance scaled by 2^30. Constant
        // input gives negative infinity.
        double decibels = (10.0D * Math.log10((sumRms - squareSum * squareSum / (double) length) / (double) length / 1.073741824E9D) + 0.6000000238418579D);
        return decibels;
    }
}
