/*
 * Runs a screen where blowing into the microphone or holding a finger on the screen drives a
 * propeller meter and the volume of the selected sound. setUpLayout builds the views and connects
 * two input paths to the same shared state. The touch handler and the BlowDetector level callback
 * both set blowMeter's increase flag and soundPlayer's volume, and the touching flag lets a held
 * finger override the microphone. Level callbacks post volumeRunnable and blowViewRunnable to the
 * UI thread. The active flag, set in onResumed and cleared in onPaused, stops stale posts from
 * changing the sound after pausing.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.camera.flash.FlashMode;
import com.dorlavia.windmill.Application;

import java.util.List;

public class BlowActivity extends CameraBaseActivity {

    protected BlowTouchView touchView;
    private BlowGraphView blowView;
    private FrameLayout rootLayout;
    private PropellerView blowMeter;
    private AudioRecorder blowRecorder;
    SoundPlayer2 soundPlayer;
    private BlowDetector blowSensor;
    /**
     * True while a finger is down or moving; while it is set, microphone callbacks skip volume
     * updates, so touch takes priority over blowing.
     */
    private boolean touching;
    /**
     * Set in onResumed and cleared in onPaused; volumeRunnable does nothing while it is false.
     */
    private boolean active;
    private Toast toast;
    /**
     * Only 1 once the accumulated blow level reaches its cap of 10, otherwise 0; volumeRunnable
     * uses it as the target volume.
     */
    private float blowTarget;
    /**
     * Latest raw level from the detector, which blowViewRunnable passes to the graph.
     */
    private float blowStrength;
    private ColorSelector colorSelector;
    /**
     * Id of the selected sound; onPaused saves it to preferences and setUpLayout restores it from
     * there.
     */
    int soundId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityHelper.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpLayout() {
        super.setUpLayout();
        toast = Toast.makeText(this, StringResources.getString("blow.toast"), Toast.LENGTH_LONG);
        toast.show();
        soundPlayer = Application.getSoundPlayer(this);
        blowMeter = new PropellerView(this, prefs);
        touchView = new BlowTouchView(this) {

            @Override
            public final boolean onTouchEvent(MotionEvent event) {
                toast.cancel();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        if (!soundPlayer.isPlaying()) {
                            soundPlayer.play();
                        }
                        blowMeter.setIncrease(true);
                        soundPlayer.updateVolume(1f);
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        touching = false;
                        blowMeter.setIncrease(false);
                        soundPlayer.updateVolume(0f);
                }
                return true;
            }
        };

        int padding15dp = CanvasHelper.dpToPx(this, 15);
        int innerPadding15dp = CanvasHelper.dpToPx(this, 15);
        int iconSize = CanvasHelper.dpToPx(this, 30);

        LinearLayout topLayout = Style.createLayout(this);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        // With 15dp padding and a 30dp icon, buttonSize becomes 45dp and buttonWidth 60dp, then
        // buttonSize grows to 60dp. Each button is therefore square, and its 15dp padding on every
        // side leaves a 30dp icon area.
        int buttonSize = iconSize + padding15dp;
        int buttonWidth = buttonSize + innerPadding15dp;
        buttonSize += padding15dp;
        ImageView preferences = super.createIconButton(AppResources.IconIds.ic_action_pref, buttonWidth, buttonSize);
        preferences.setOnClickListener(new SettingsClickListener(this));
        preferences.setOnTouchListener(new PressedAlphaListener());
        preferences.setPadding(padding15dp, padding15dp, innerPadding15dp, padding15dp);
        topLayout.addView(preferences);

        View spacer = Style.createLayout(this);
        // Weight 1 gives the spacer all leftover width, which pushes the apps button to the right
        // end of the bar.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topLayout.addView(spacer);

        // appsButton is left null when hidden, so the block below neither pads nor adds it.
        if (showAppsButton()) {
            appsButton = super.createIconButton(AppResources.IconIds.ic_action_apps, buttonWidth, buttonSize);
            appsButton.setOnClickListener(new AppsClickListener(this));
        } else {
            appsButton = null;
        }
        if (appsButton != null) {
            appsButton.setPadding(innerPadding15dp, padding15dp, padding15dp, padding15dp);
            topLayout.addView(appsButton);
        }

        topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        touchView.setTop(topLayout);
        blowSensor = new BlowDetector() {

            float accumulated;

            @Override
            public final void onLevelChanged(float level) {
                blowStrength = level;
                // index stays -1 unless playback volume exceeds 0.3. Above that it interpolates
                // from the effect's step to its base rate by volume; for example, step 2, base
                // rate 10 and volume 0.5 give 2 + 8 × 0.5 = 6.
                int index = -1;
                float volume = soundPlayer.getVolume();
                if (volume > .3) {
                    SoundEffect soundEffect = SoundEffects.fromId(soundId);
                    int stepIndex = soundEffect.getStep();
                    int rateIndex = soundEffect.getBaseRate();
                    index = (int) (stepIndex + (rateIndex - stepIndex) * volume);
                }
                this.index = index;
                // Levels above 0.1 add up, and quieter ones drain 0.1 per callback, clamped to
                // 0..10. At level 0.5, a blow needs 20 callbacks to climb from 0 to 10, and one
                // quiet callback drops it to 9.9, which resets blowTarget to 0.
                if (level > .1f)
                    accumulated = accumulated + level;
                else
                    accumulated = accumulated - .1f;

                if (accumulated > 10)
                    accumulated = 10;
                if (accumulated < 0)
                    accumulated = 0;

                if (accumulated >= 10) {
                    blowTarget = 1f;
                } else {
                    blowTarget = 0f;
                }

                // Tolerance runs from threshold/100 at volume 0 up to 0.25 at volume 1. With
                // threshold 10, max is -10, so volume 0 gives -(-25 + 15)/100 = 0.1 and volume 0.5
                // gives -(-25 + 7.5)/100 = 0.175.
                float min = -25;
                float max = -1 * SettingsFragment.getBlowThreshold(prefs);

                float tolerance = (min + ((1 - volume) * (max - min))) / 100;
                tolerance *= -1;

                setTolerance(tolerance);
                // View changes are posted with runOnUiThread because Android views must be changed
                // on the UI thread; while touching, the volume is left to the touch handler.
                if (blowView != null) {
                    runOnUiThread(blowViewRunnable);
                }
                if (!touching) {
                    runOnUiThread(volumeRunnable);
                }
            }
        };

        blowRecorder = new AudioRecorder(blowSensor);

        rootLayout = new FrameLayout(this);
        initRootLayout(rootLayout);

        touchView.setCenter(blowMeter);

        rootLayout.addView(touchView);

        int radioMarginDP5 = CanvasHelper.dpToPx(this, 5);
        LinearLayout colorSelectLayout = Style.createLayout(this);
        colorSelectLayout.setPadding(0, radioMarginDP5, 0, 0);
        colorSelectLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        ColorSelector selector = new ColorSelector();
        // Picking a sound swaps the effect and replays it at the current volume, so a blow or
        // touch already in progress continues with the new sound.
        selector.listener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int id) {
                soundId = id;
                float volume = soundPlayer.getVolume();
                soundPlayer.selectSound(SoundEffects.fromId(id));
                soundPlayer.playWithVolume(volume);
            }
        };
        colorSelector = selector;

        // Each radio button's id is the sound id, so check(typeSound) after the loop can select
        // the saved sound among the buttons created here.
        for (int c : SoundEffects.IDS) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(c);
            radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
            radioButton.setPadding(radioMarginDP5, 0, radioMarginDP5, 0);
            if (colorSelector.buttons != null) {
                colorSelector.buttons.add(radioButton);
                radioButton.setOnCheckedChangeListener(new ColorSelector.CheckListener(colorSelector));
                radioButton.setChecked(true);
            }
            colorSelectLayout.addView(radioButton);
        }
        int typeSound = SettingsFragment.getSound(prefs);
        colorSelector.check(typeSound);
        rootLayout.addView(colorSelectLayout);
        setContentView(rootLayout);
    }

    @Override
    protected final void onPermissionResult(String permission, boolean grant) {
        super.onPermissionResult(permission, grant);
        // The microphone grant result is stored as the blow activation setting, which onResumed
        // reads before starting the recorder.
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            SettingsFragment.setBlowActivated(prefs, grant);
        }
    }

    @Override
    protected final void addRequiredPermissions(List<String> permissions) {
        super.addRequiredPermissions(permissions);
        if (!PermissionHelper.hasRecordPermission(this)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    @Override
    public final void toggleBlowView(boolean visible) {
        // Hiding sets blowView to null, which stops onLevelChanged from posting graph updates; a
        // post already queued sees null and does nothing.
        if (visible) {
            SpectrumView.instanceCount = 0;
            blowView = new BlowGraphView(this, blowSensor);
            rootLayout.addView(blowView);
        } else {
            rootLayout.removeView(blowView);
            blowView = null;
        }
    }

    @Override
    public final boolean hasOverlay() {
        return true;
    }

    @Override
    public final void onPaused() {
        super.onPaused();
        // Saving the sound id lets the next setUpLayout select the same sound; clearing active
        // makes any queued volumeRunnable post return early.
        SettingsFragment.setSound(prefs, soundId);
        active = false;
        blowRecorder.stop();
        PropellerView.doNothing();
        Application.getSoundPlayer(this).stop();
    }

    private final Runnable volumeRunnable = new Runnable() {

        @Override
        public final void run() {
            if (!active) {
                return;
            }
            // blowTarget is only ever 0 or 1, so a full blow plays at full volume and anything
            // less silences the sound.
            if (blowTarget > 0) {
                if (!soundPlayer.isPlaying()) {
                    soundPlayer.play();
                }
                blowMeter.setIncrease(true);
                soundPlayer.updateVolume(blowTarget);
            } else {
                blowMeter.setIncrease(false);
                soundPlayer.updateVolume(0f);
            }
        }
    };
    private final Runnable blowViewRunnable = new Runnable() {

        @Override
        public final void run() {
            // The field is read once into a local because toggleBlowView may set it to null; index
            // values of 0 or below, including the -1 default, leave the color unchanged.
            BlowGraphView graphView = blowView;
            if (graphView != null) {
                int index = blowSensor.getIndex();
                if (index > 0) {
                    graphView.setColorIndex(index);
                }
                graphView.setBlow(blowStrength);
                graphView.setValues(blowSensor.getSpectrum());
            }
        }
    };

    @Override
    public final void onResumed() {
        super.onResumed();
        active = true;
        // The meter's level starts again from 0. The initial tolerance of threshold/100 equals
        // what onLevelChanged computes at volume 0, and the recorder starts only when blow input
        // is enabled.
        blowMeter.blowLevel = 0;
        if (SettingsFragment.isSoundActive(prefs)) {
            touchView.setBackgroundColor(0);
        } else {
            touchView.setBackgroundColor(SettingsFragment.getBackgroundColor(prefs));
        }
        if (SettingsFragment.isBlowActivated(prefs, this)) {
            blowSensor.setTolerance(SettingsFragment.getBlowThreshold(prefs) / 100f);
            blowRecorder.start();
        }
    }

    @Override
    public final void onStopped() {
        super.onStopped();
        // The recorder field can be null, so it is checked before being released.
        if (blowRecorder.recorder != null) {
            blowRecorder.recorder.release();
        }
    }

    @Override
    protected void openSettings() {
        startActivity(new Intent(this, SettingsFragment.class));
    }

    @Override
    protected final boolean usesAudioMode() {
        return true;
    }

    @Override
    protected final FlashMode getFlashMode() {
        return SettingsFragment.DEFAULT_FLASH_MODE;
    }
}
