package unnamed;

public final class ColorHelper {

	/**
	 * Scales the colour's alpha by factor: 0xFF0000FF with 0.35f gives 0x590000FF.
	 */
	public static int adjust(int color, float factor) {
		return ((int) ((color >>> 24) * factor) << 24) | (color & 0x00FFFFFF);
	}
}
