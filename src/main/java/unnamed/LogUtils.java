/*
 * Builds tags as a prefix plus the simple class name, and logs throwables at error level with
 * their stack trace.
 */
package unnamed;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = tag("max-u ", LogUtils.class);

    public static String tag(String prefix, Class<?> cls) {
        return prefix + cls.getSimpleName();
    }

    public static void logException(Throwable e) {
        logError(TAG, e);
    }

    public static void logError(String tag, Throwable e) {
        // String.valueOf writes "null" for a null throwable instead of throwing.
        Log.e(tag, String.valueOf(e), e);
    }
}
