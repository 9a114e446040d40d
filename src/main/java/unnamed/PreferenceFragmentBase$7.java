package unnamed;

import android.preference.Preference;
import android.preference.TwoStatePreference;

/**
 * Change listener of a switch that needs the camera: switched on without the permission, it asks
 * for it and checks the switch only once granted.
 */
public class PreferenceFragmentBase$7 implements Preference.OnPreferenceChangeListener {

	private final PreferenceFragmentBase activity;

	private final TwoStatePreference switchPreference;

	public PreferenceFragmentBase$7(PreferenceFragmentBase activity, TwoStatePreference flashPreference) {
		this.activity = activity;
		this.switchPreference = flashPreference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue && !PermissionHelper.hasCameraPermission(activity)) {
			PermissionHelper.requestCameraPermission(activity, (permission, granted) -> {
				if (granted) {
					switchPreference.setChecked(true);
				}
			});
			return false;
		}
		return true;
	}
}
