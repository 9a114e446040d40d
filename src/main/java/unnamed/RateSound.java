/*
 * Pairs a name with a sound resource and fixed pitch range and step values; getVolume() maps an
 * amplitude onto a playback volume.
 */
package unnamed;

public class RateSound {
    public final int resourceId;
    public final float pitchRange;
    public final float pitchStep;
    public final String name;

    public RateSound(String name, int soundResId) {
        this.resourceId = soundResId;
        this.name = name;
        pitchRange = 0.08f;
        pitchStep = 0.015f;
    }

    public float getVolume(float amplitude) {
        // Amplitude 0 gives volume 0.7, 1 gives 1.0, and 0.5 gives 0.85.
        return 0.7f + amplitude * 0.3f;
    }

    @Override
    public String toString() {
        return "AbstractRateSound{resource=" + resourceId + ", name=" + name + "}";
    }
}
