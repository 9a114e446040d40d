package unnamed;

/**
 * Stores a sound as its position in an id table rather than as its resource id.
 */
public final class SoundMapper {

	public static int encode(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return 0;
	}

	public static int decode(int[] ids, int stored) {
		return stored >= 0 && stored < ids.length ? ids[stored] : ids[0];
	}
}
