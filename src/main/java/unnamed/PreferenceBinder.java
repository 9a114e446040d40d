package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;

import com.dorlavia.android.util.camera.flash.FlashMode;

/**
 * The flash switch, which stores a FlashMode name, and the sound toggle, with their getters.
 */
public final class PreferenceBinder {

	private static final String FLASH_KEY = "flash.mode";

	private static final String TOGGLE_KEY = "sound.active";

	public static FlashMode getFlashMode(SharedPreferences preferences, FlashMode defaultMode) {
		return FlashMode.valueOf(preferences.getString(FLASH_KEY, defaultMode.name()));
	}

	public static boolean isSoundActive(SharedPreferences preferences, boolean defaultValue) {
		return preferences.getBoolean(TOGGLE_KEY, defaultValue);
	}

	/**
	 * Checked means FLASH, unchecked OFF. The switch keeps no boolean of its own: it starts from
	 * the stored mode and writes the mode's name on every change.
	 */
	public static TwoStatePreference addFlashPreference(Context context, final SharedPreferences preferences,
			PreferenceScreen screen, FlashMode defaultMode) {
		TwoStatePreference preference = new SwitchPreference(context) {

			@Override
			protected boolean persistBoolean(boolean value) {
				return preferences.edit().putString(FLASH_KEY, (value ? FlashMode.FLASH : FlashMode.OFF).name())
						.commit();
			}
		};
		preference.setKey(FLASH_KEY);
		preference.setTitle(StringResources.getString(FLASH_KEY));
		preference.setPersistent(false);
		preference.setDefaultValue(getFlashMode(preferences, defaultMode) == FlashMode.FLASH);
		screen.addPreference(preference);
		return preference;
	}

	public static TwoStatePreference addTogglePreference(Context context, PreferenceScreen screen) {
		TwoStatePreference preference = PreferenceFactory.createSwitch(context, TOGGLE_KEY, true);
		screen.addPreference(preference);
		return preference;
	}
}
