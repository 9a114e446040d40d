/*
 * Keeps one pending callback per permission in a static map. requestPermission stores the callback
 * before asking, and onRequestPermissionsResult removes and calls it, so each callback runs at
 * most once. Checks use Context.checkPermission with the running process's pid and uid.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks and requests runtime permissions; the activity that asked hands the result to
 * onRequestPermissionsResult, which calls the waiting callback.
 */
public final class PermissionHelper {

	/**
	 * The same code is used for every request, and the result handler never reads it.
	 */
	private static final int REQUEST_CODE = 17;

	/**
	 * Keyed by permission name, so a second request for the same permission replaces the earlier
	 * callback, which then never runs.
	 */
	private static final Map<String, ResultCallback> callbacks = new HashMap<>();

	public static boolean hasRecordPermission(Context context) {
		return hasPermission(context, Manifest.permission.RECORD_AUDIO);
	}

	public static boolean hasCameraPermission(Context context) {
		return hasPermission(context, Manifest.permission.CAMERA);
	}

	public static void requestRecordPermission(Activity activity, ResultCallback callback) {
		requestPermission(activity, Manifest.permission.RECORD_AUDIO, callback);
	}

	public static void requestCameraPermission(Activity activity, ResultCallback callback) {
		requestPermission(activity, Manifest.permission.CAMERA, callback);
	}

	public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			// remove rather than get, so a result that arrives again does not call the callback a
			// second time.
			ResultCallback callback = callbacks.remove(permissions[i]);
			if (callback != null) {
				callback.onResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
			}
		}
	}

	private static boolean hasPermission(Context context, String permission) {
		// Checking this process's own pid and uid tells whether the app holds the permission.
		return context.checkPermission(permission, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	private static void requestPermission(Activity activity, String permission, ResultCallback callback) {
		// Stored before asking, so the callback is already in place when the result arrives.
		callbacks.put(permission, callback);
		activity.requestPermissions(new String[] { permission }, REQUEST_CODE);
	}
}
