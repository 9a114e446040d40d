/*
 * Two flash settings; any mode other than OFF makes CameraBaseActivity ask for the camera
 * permission.
 */
package com.dorlavia.android.util.camera.flash;

public enum FlashMode {
	FLASH,
	OFF
}
