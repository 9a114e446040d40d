package unnamed;

import android.content.Intent;
import android.preference.Preference;

/**
 * The share button: a chooser for sending a text about the app.
 */
public final class PreferenceFragmentBase$2 implements Preference.OnPreferenceClickListener {

	private final PreferenceFragmentBase activity;

	public PreferenceFragmentBase$2(PreferenceFragmentBase activity) {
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
