/*
 * Base for rate sounds whose volume passes the input through unchanged; the step is a fifth of
 * volume, so 64 gives 12.
 */
package unnamed;

/**
 * Volume follows the normalized input unchanged.
 */
public abstract class SoundEffect extends RateSound {

	public SoundEffect(String name, int id) {
		super(name, id);
	}

	@Override
	public final float getVolume(float normalizedValue) {
		return normalizedValue;
	}

	protected int volume = 64;

	public final int getStep() {
		return (int) (volume * 0.2f);
	}

	public abstract int getBaseRate();
}
