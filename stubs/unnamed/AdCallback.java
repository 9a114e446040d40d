// Stand-in for the ad service, which is not rebuilt: called when an ad closes.
package unnamed;

public interface AdCallback {
	void onAdClosed();
}
