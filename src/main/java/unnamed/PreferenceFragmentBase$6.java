package unnamed;

import android.preference.TwoStatePreference;

/**
 * Change listener of the toggle, which needs the camera as the flash switch does.
 */
public final class PreferenceFragmentBase$6 extends PreferenceFragmentBase$7 {

	public PreferenceFragmentBase$6(PreferenceFragmentBase activity, TwoStatePreference togglePreference,
			TwoStatePreference flashPreference) {
		super(activity, togglePreference);
	}
}
