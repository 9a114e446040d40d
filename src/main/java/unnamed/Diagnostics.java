/*
 * Shared instance that logs each message at warning level under the tag "max-u Diagnostics".
 */
package unnamed;

import android.util.Log;

public final class Diagnostics {
    public static final Diagnostics instance = new Diagnostics();
    private static final String TAG = LogUtils.tag("max-u ", Diagnostics.class);

    public void report(String message) {
        Log.w(TAG, message);
    }
}
