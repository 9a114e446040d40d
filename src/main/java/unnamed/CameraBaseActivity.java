/*
 * onCreate sets prefs and adManager, picks the volume stream, then calls onInit, then setUpLayout,
 * and finally requests whatever addRequiredPermissions collected. Resume, pause and stop forward
 * to onResumed, onPaused and onStopped, and attaching the window forwards to onReady. Each hook
 * and setting here is empty or returns a fixed default, so a subclass overrides only what it
 * needs. The nested listeners connect the settings and apps icons and dim icons while they are
 * pressed.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlavia.android.util.camera.flash.FlashMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: runs the hooks subclasses override, asks for the permissions they
 * need, and toggles the overlay with the menu key when hasOverlay().
 */
public class CameraBaseActivity extends Activity {

    /**
     * The default shared preferences, set at the start of onCreate so that every hook can read
     * them.
     */
    protected SharedPreferences prefs;
    protected AdManager adManager;
    protected ImageView appsButton;
    /**
     * Overlay state flipped by the menu key; it starts false, so the first press shows the
     * overlay.
     */
    private boolean overlayShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set before any hook runs, so onInit and setUpLayout may use them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adManager = new AdManager();
        // While this screen is in front, the volume keys change media volume.
        if (usesAudioMode()) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        // onInit runs before setUpLayout, so any state it prepares is ready when the layout is
        // built.
        onInit();
        setUpLayout();
        // Permissions are gathered after the layout exists; an empty list makes no request.
        List<String> permissions = new ArrayList<>();
        addRequiredPermissions(permissions);
        if (!permissions.isEmpty()) {
            // Request code 0; the handler below ignores the code and passes each result to
            // onPermissionResult.
            requestPermissions(permissions.toArray(new String[0]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission is paired with the grant at the same index; empty arrays, which Android
        // returns for a cancelled request, report nothing.
        for (int i = 0; i < permissions.length; i++) {
            onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopped();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onReady runs once the activity's window is attached.
        onReady();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed only when hasOverlay() is true; otherwise the default handling
        // gets it.
        if (keyCode == KeyEvent.KEYCODE_MENU && hasOverlay()) {
            // The flag flips before the call, so toggleBlowView receives the new state: true on
            // the first press, false on the second.
            overlayShown = !overlayShown;
            toggleBlowView(overlayShown);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onInit() {
    }

    public void setUpLayout() {
    }

    public void onReady() {
    }

    public void onResumed() {
    }

    public void onPaused() {
    }

    public void onStopped() {
    }

    /**
     * Only the colour is set; children and layout params are left to the caller.
     */
    protected void initRootLayout(FrameLayout rootLayout) {
        rootLayout.setBackgroundColor(Color.BLACK);
    }

    /**
     * The params take effect in a LinearLayout parent such as the icon bar; width and height are
     * pixels or MATCH_PARENT/WRAP_CONTENT.
     */
    protected ImageView createIconButton(int drawable, int width, int height) {
        ImageView button = new ImageView(this);
        button.setImageResource(drawable);
        button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return button;
    }

    protected boolean showAppsButton() {
        return true;
    }

    protected void openSettings() {
    }

    /**
     * Default false; returning true makes onCreate route the volume keys to the music stream.
     */
    protected boolean usesAudioMode() {
        return false;
    }

    /**
     * Default OFF, which keeps CAMERA out of addRequiredPermissions.
     */
    protected FlashMode getFlashMode() {
        return FlashMode.OFF;
    }

    /**
     * Adds CAMERA only when the flash mode is not OFF and the permission is still missing; an
     * override should call super to keep this.
     */
    protected void addRequiredPermissions(List<String> permissions) {
        if (getFlashMode() != FlashMode.OFF && !PermissionHelper.hasCameraPermission(this)) {
            permissions.add(Manifest.permission.CAMERA);
        }
    }

    /**
     * Called once per permission in the result, with whether it was granted.
     */
    protected void onPermissionResult(String permission, boolean grant) {
    }

    /**
     * Receives the overlay state the menu key just set.
     */
    public void toggleBlowView(boolean visible) {
    }

    /**
     * Default false, which leaves the menu key to the system.
     */
    public boolean hasOverlay() {
        return false;
    }

    protected boolean isAdEnabled() {
        return true;
    }

    protected void setInterstitialAllowed(boolean allowed) {
    }

    public boolean isBackAdAllowed() {
        return false;
    }

    /**
     * The settings icon: opens the settings screen.
     */
    public static class SettingsClickListener implements View.OnClickListener {

        /**
         * Held so that the click reaches this activity's overridable openSettings.
         */
        private final CameraBaseActivity activity;

        public SettingsClickListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openSettings();
        }
    }

    /**
     * Dims an icon to half opacity while it is pressed.
     */
    public static class PressedAlphaListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction works here because only single-finger DOWN, UP and CANCEL matter.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL also restores full opacity, so a gesture the system cancels never leaves
                // the icon dimmed.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Returning false lets the view keep handling the touch, so its click listener still
            // fires.
            return false;
        }
    }

    /**
     * The apps icon: opens the maker's apps in the store.
     */
    public static class AppsClickListener implements View.OnClickListener {

        private final CameraBaseActivity activity;

        public AppsClickListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // If no installed app handles the market scheme, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:dorlavia")));
        }
    }
}
