package unnamed;

import android.content.Context;

import com.dorlavia.android.util.sound.rate.AbstractRateSoundPlayer;

/**
 * Rate-based player that preloads every effect listed in SoundEffects.IDS.
 */
public final class SoundPlayer2 extends AbstractRateSoundPlayer {

	public SoundPlayer2(Context context) {
		super(context, Inertia.LINEAR);
	}

	// Loads each effect into the sound pool unless it is already loaded.
	public final void loadSounds() {
		for (int id : SoundEffects.IDS) {
			SoundPlayer bank = this.soundPool;
			// Skips sounds when there is no pool. indexOfKey < 0 means the sound is not loaded
			// yet, so repeated calls do not load it twice or raise loadedCount again.
			if (bank.soundPool != null && bank.soundIds.indexOfKey(id) < 0) {
				bank.soundIds.put(id, bank.soundPool.load(bank.context, id, 1));
				bank.loadedCount++;
			}
		}
	}

}
