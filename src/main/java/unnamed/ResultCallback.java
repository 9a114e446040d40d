/*
 * Callback that receives one permission name and whether it was granted.
 */
package unnamed;

public interface ResultCallback {

	void onResult(String permission, boolean granted);
}
