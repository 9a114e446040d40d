/*
 * Makes preferences that are not yet attached to a screen: a switch with key, title and default,
 * or a bare clickable preference for the caller to complete.
 */
package unnamed;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;

public final class PreferenceFactory {

	/**
	 * A switch stored under key and titled by the key's text.
	 */
	public static TwoStatePreference createSwitch(Context context, String key, boolean defaultValue) {
		TwoStatePreference preference = new SwitchPreference(context);
		preference.setKey(key);
		preference.setTitle(StringResources.getString(key));
		// Used only while the key has no stored value; the default is written when the switch is
		// attached to a screen.
		preference.setDefaultValue(defaultValue);
		return preference;
	}

	public static Preference createButton(Context context) {
		// No key or title is set; the caller adds them, as addActionPreference does.
		return new Preference(context);
	}
}
