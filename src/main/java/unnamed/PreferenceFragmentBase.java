package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

/**
 * Base of the settings screen: a preference activity over the default shared preferences whose
 * screen is made by buildPreferences, with the listeners of its buttons and camera switches.
 */
public abstract class PreferenceFragmentBase extends PreferenceActivity {

	protected SharedPreferences preferences;

	public abstract boolean supportsBlow();

	public abstract void buildPreferences();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		buildPreferences();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(permissions, grantResults);
	}

	/**
	 * A button titled by the key's text, added to the screen.
	 */
	public Preference addActionPreference(String key, int icon) {
		Preference preference = PreferenceFactory.createButton(this);
		preference.setKey(key);
		preference.setTitle(StringResources.getString(key));
		preference.setIcon(icon);
		getPreferenceScreen().addPreference(preference);
		return preference;
	}

	public PreferenceCategory getColorCategory() {
		return addCategory(StringResources.getString("colors"));
	}

	public PreferenceCategory getMiscCategory() {
		return addCategory(StringResources.getString("misc"));
	}

	public PreferenceCategory addCategory(CharSequence title) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		getPreferenceScreen().addPreference(category);
		return category;
	}

	/**
	 * The reset button: clears the stored settings and rebuilds the screen from the defaults.
	 */
	public static final class ResetClickListener implements Preference.OnPreferenceClickListener {

		private final PreferenceFragmentBase activity;

		public ResetClickListener(PreferenceFragmentBase activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			activity.preferences.edit().clear().commit();
			activity.buildPreferences();
			return true;
		}
	}

	/**
	 * The share button: a chooser for sending a text about the app.
	 */
	public static final class ShareClickListener implements Preference.OnPreferenceClickListener {

		private final PreferenceFragmentBase activity;

		public ShareClickListener(PreferenceFragmentBase activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, StringResources.getString("share.text")
					+ " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
			activity.startActivity(Intent.createChooser(intent, StringResources.getString("share")));
			return true;
		}
	}

	/**
	 * The follow-us button: opens the maker's page.
	 */
	public static final class FollowUsClickListener implements Preference.OnPreferenceClickListener {

		private final PreferenceFragmentBase activity;

		public FollowUsClickListener(PreferenceFragmentBase activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dorlavia")));
			return true;
		}
	}

	/**
	 * Change listener of the toggle, which needs the camera as the flash switch does.
	 */
	public static final class ToggleChangeListener extends CameraSwitchListener {

		public ToggleChangeListener(PreferenceFragmentBase activity, TwoStatePreference togglePreference,
				TwoStatePreference flashPreference) {
			super(activity, togglePreference);
		}
	}

	/**
	 * Change listener of a switch that needs the camera: switched on without the permission, it asks
	 * for it and checks the switch only once granted.
	 */
	public static class CameraSwitchListener implements Preference.OnPreferenceChangeListener {

		private final PreferenceFragmentBase activity;

		private final TwoStatePreference switchPreference;

		public CameraSwitchListener(PreferenceFragmentBase activity, TwoStatePreference switchPreference) {
			this.activity = activity;
			this.switchPreference = switchPreference;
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
}
