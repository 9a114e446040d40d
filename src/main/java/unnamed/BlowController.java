/*
 * Lazily created, process-wide holder of the system camera service; every caller shares the single
 * instance that getInstance returns.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Switches the torch of the first camera that has a flash unit.
 */
public final class BlowController {

	private static BlowController instance;

	private final CameraManager cameraManager;

	private BlowController(Context context) {
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	}

	public static synchronized BlowController getInstance(Context context) {
		if (instance == null) {
			// Built from the application context so the singleton never keeps an activity alive.
			instance = new BlowController(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A CameraAccessException ends the call with the torch left as it was, and the caller is not
	 * told.
	 */
	public void setActive(boolean active) {
		try {
			for (String id : cameraManager.getCameraIdList()) {
				// Boolean.TRUE.equals treats a missing FLASH_INFO_AVAILABLE value (null) as no
				// flash.
				if (Boolean.TRUE.equals(
						cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					cameraManager.setTorchMode(id, active);
					// Stops at the first flash camera in id order; with no such camera the call
					// does nothing.
					return;
				}
			}
		} catch (CameraAccessException e) {
		}
	}
}
