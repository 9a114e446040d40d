package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * The follow-us button: opens the maker's page.
 */
public final class PreferenceFragmentBase$3 implements Preference.OnPreferenceClickListener {

	private final PreferenceFragmentBase activity;

	public PreferenceFragmentBase$3(PreferenceFragmentBase activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dorlavia")));
		return true;
	}
}
