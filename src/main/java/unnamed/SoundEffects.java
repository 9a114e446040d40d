/*
 * Defines the wind and ding effects, whose base rates turn volume 64 into 46 and 44; fromId maps
 * any unknown id to wind.
 */
package unnamed;

public final class SoundEffects {

	public final static SoundEffect WIND = new SoundEffect("wind", R.raw.sound_wind) {

		@Override
		public int getBaseRate() {
			return (int) (volume * 0.72f);
		}

	};

	public static final SoundEffect DING = new SoundEffect("ding", R.raw.sound_ding) {

		@Override
		public int getBaseRate() {
			return (int) (volume * 0.70f);
		}

	};

	public static final int[] IDS = new int[] { WIND.resourceId, DING.resourceId };

	public static SoundEffect fromId(int id) {
		return id == DING.resourceId ? DING : WIND;
	}
}
