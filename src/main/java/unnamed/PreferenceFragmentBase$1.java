package unnamed;

import android.preference.Preference;

/**
 * The reset button: clears the stored settings and rebuilds the screen from the defaults.
 */
public final class PreferenceFragmentBase$1 implements Preference.OnPreferenceClickListener {

	private final PreferenceFragmentBase activity;

	public PreferenceFragmentBase$1(PreferenceFragmentBase activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.preferences.edit().clear().commit();
		activity.buildPreferences();
		return true;
	}
}
