package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.dorlavia.windmill.Application;

/**
 * Tapped, plays the stored sound at full level through the app's player and lets it fade out.
 */
public class SoundTestPreference extends Preference {

	private final SharedPreferences preferences;

	public SoundTestPreference(Context context, SharedPreferences preferences) {
		super(context);
		this.preferences = preferences;
		setTitle(StringResources.getString("sound.test"));
	}

	@Override
	protected void onClick() {
		SoundPlayer2 player = Application.getSoundPlayer(getContext());
		player.stop();
		player.selectSound(SoundEffects.fromId(SettingsFragment.getSound(preferences)));
		player.playWithVolume(1f);
		player.updateVolume(0f);
	}
}
