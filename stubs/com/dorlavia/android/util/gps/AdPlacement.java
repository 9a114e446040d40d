// Stand-in for the ad service, which is not rebuilt: where an ad would be shown.
package com.dorlavia.android.util.gps;

public enum AdPlacement {
	APP_BACK
}
