package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

/**
 * Base of the settings screen: a preference activity over the default shared preferences whose
 * screen is made by buildPreferences. It keeps no anonymous classes, since PreferenceFragmentBase$N
 * are top-level classes.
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
}
