// Stand-in for the ad service, which is not rebuilt: it shows no ad.
package unnamed;

import android.app.Activity;

import com.dorlavia.android.util.gps.AdPlacement;

public class AdManager {

	public AdManager() {
	}

	public boolean showAd(Activity activity, AdPlacement placement, AdCallback callback) {
		return false;
	}
}
