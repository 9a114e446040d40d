/*
 * Drives the settings screen, SettingsFragment run as an activity, under Robolectric by tapping
 * list rows by title, answering permission requests and moving dialog sliders, then checks the
 * stored preferences and what BlowActivity makes of them. Each test starts with camera and
 * microphone granted, a microphone feature present, a cleared BlowController singleton and a fake
 * microphone that returns no data; tearDown pauses whichever BlowActivity blow() last started.
 */
package unnamed;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * prefs is the application's default SharedPreferences, the same store the static
     * SettingsFragment getters are handed in the assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SettingsFragment s;
    private ActivityController<BlowActivity> blow;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.microphone", true);
        // Clearing the static instance field lets BlowController be built afresh, so no state from
        // an earlier test carries over through the singleton.
        ReflectionHelpers.setStaticField(BlowController.class, "instance", null);
        // Each microphone read sleeps 5 ms and reports 0 bytes, so a recording thread polls slowly
        // instead of spinning.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                return 0;
            }
        });
        s = Robolectric.buildActivity(SettingsFragment.class).setup().get();
    }

    @After
    public void tearDown() {
        if (blow != null) blow.pause();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BlowActivity blow() {
        // Pauses the previous BlowActivity first and keeps the new controller in blow so tearDown
        // can pause it too.
        tearDown();
        return (blow = Robolectric.buildActivity(BlowActivity.class).setup()).get();
    }

    private void tap(String title) {
        // Running pending main-looper work first makes sure the list is filled before it is
        // searched; idling again after the click lets change handlers and dialogs settle.
        idle();
        ListView l = s.getListView();
        int i = 0;
        while (!title.equals(String.valueOf(((Preference) l.getItemAtPosition(i)).getTitle()))) i++;
        l.performItemClick(null, i, 0);
        idle();
    }

    private boolean on(String key) {
        // Reads the checked state shown on the screen, which can differ from the stored
        // preference.
        return ((TwoStatePreference) s.findPreference(key)).isChecked();
    }

    private AlertDialog dialog(String title) {
        tap(title);
        // The latest dialog Robolectric recorded is the one opened by the tap just made.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private SeekBar bar(View v) {
        if (v instanceof SeekBar) return (SeekBar) v;
        // Depth-first search of the view tree for the first SeekBar, giving null when there is
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (bar(((ViewGroup) v).getChildAt(i)) != null) return bar(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private void slide(String title, int progress, int button) {
        AlertDialog d = dialog(title);
        // A negative progress leaves the slider where the dialog opened it, so the stored value
        // can be confirmed unchanged.
        if (progress >= 0) bar(d.getWindow().getDecorView()).setProgress(progress);
        d.getButton(button).performClick();
        idle();
    }

    private void answer(String permission, int result) {
        // Takes the fragment's last permission request, checks the permission it asked for first,
        // and returns the given result as the system would.
        ShadowActivity.PermissionsRequest r = shadowOf(s).getLastRequestedPermission();
        assertEquals(permission, r.requestedPermissions[0]);
        s.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {result});
        idle();
    }

    @Test
    public void opensFromBlowScreenIconAndListsTitledPreferences() {
        BlowActivity b = blow();
        ((ViewGroup) b.touchView.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = shadowOf(b).getNextStartedActivity();
        assertEquals(SettingsFragment.class.getName(), intent.getComponent().getClassName());
        s = Robolectric.buildActivity(SettingsFragment.class, intent).setup().get();
        idle();
        ListView l = s.getListView();
        String t = "";
        // Joining every row title with commas checks the order and that category headers such as
        // Colors and Blowing are list rows too.
        for (int i = 0; i < l.getCount(); i++) t += ((Preference) l.getItemAtPosition(i)).getTitle() + ",";
        assertEquals("Share,Follow us,Vibration,Flash,Sound,Gradient propeller,Colors,Background color,"
                + "Small propeller color,Big propeller color,Button color,Rod color,Blowing,Blow detection,"
                + "Blow sensitivity,Other,Sound test,Volume,Reset settings,", t);
    }

    private String pickers() {
        String r = "";
        // One digit per colour picker, 1 when enabled, in the order small, big, button, rod.
        for (String k : new String[] {"small.propeller.color", "big.propeller.color", "button.color", "rod.color"})
            r += s.findPreference(k).isEnabled() ? 1 : 0;
        return r;
    }

    @Test
    public void gradientGatesPickersAndPickedColoursReachBlowScreen() {
        // With gradient off only the rod colour can be picked; turning gradient on enables all
        // four.
        assertEquals("0001", pickers());
        tap("Gradient propeller");
        assertEquals("1111", pickers());
        shadowOf(dialog("Small propeller color")).clickOnItem(2);
        // Item 2 of the colour list is stored as red passed through ColorHelper.adjust with 0.35f,
        // not as plain red.
        int red = ColorHelper.adjust(Color.RED, 0.35f);
        assertEquals(red, SettingsFragment.getSmallPropellerColor(prefs));
        shadowOf(dialog("Background color")).clickOnItem(4);
        tap("Sound");
        BlowActivity b = blow();
        // The blow screen's propeller view turns the stored small-propeller colour into a SRC_ATOP
        // filter on its paint, and the background item picked above shows as a blue background.
        Paint paint = getField(getField(b, "blowMeter"), "smallPropellerPaint");
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), paint.getColorFilter());
        assertEquals(Color.BLUE, ((ColorDrawable) b.touchView.getBackground()).getColor());
        tap("Gradient propeller");
        assertEquals("0001", pickers());
    }

    private String pulse() {
        BlowActivity b = blow();
        PropellerView v = getField(b, "blowMeter");
        // Forces a full blow level and runs one frame task by hand, then reports whether the phone
        // vibrates, the torch state of camera 0 and whether the recorder is recording.
        v.blowLevel = 1;
        ((Runnable) getField(v, "frameTask")).run();
        AudioRecorder r = getField(b, "blowRecorder");
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating() + " "
                + shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0") + " "
                + (r.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
    }

    private String stored() {
        // Reads the raw values the three switches write: vibration flag, flash mode string and
        // blow detection flag.
        return SettingsFragment.isVibrationEnabled(prefs) + " " + prefs.getString("flash.mode", null) + " "
                + prefs.getBoolean("blow.activate", false);
    }

    @Test
    public void vibrationFlashAndBlowSwitchesDriveBlowScreen() throws Exception {
        // Registers camera 0 with a flash unit and turns its torch off, so the torch state in
        // pulse comes only from the blow screen.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager m = app.getSystemService(CameraManager.class);
        shadowOf(m).addCamera("0", c);
        m.setTorchMode("0", false);
        tap("Vibration");
        tap("Flash");
        tap("Blow detection");
        // One tap each turned all three switches off, and a blow pulse then triggers nothing.
        assertEquals("false OFF false", stored());
        assertEquals("false false false", pulse());
        tap("Vibration");
        tap("Flash");
        // With RECORD_AUDIO denied, switching blow detection on asks for it; a denial leaves the
        // switch off, while a grant turns it on and enables the threshold slider.
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        tap("Blow detection");
        answer(RECORD_AUDIO, PERMISSION_DENIED);
        assertFalse(on("blow.activate"));
        tap("Blow detection");
        answer(RECORD_AUDIO, PERMISSION_GRANTED);
        assertTrue(on("blow.activate") && s.findPreference("blow.threshold").isEnabled());
        // Granting in the shadow as well lets the next BlowActivity record, so the pulse shows
        // vibration, torch and recording all on.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertEquals("true FLASH true", stored());
        assertEquals("true true true", pulse());
    }

    @Test
    public void thresholdAndVolumeSliders() {
        slide("Blow sensitivity", 5, DialogInterface.BUTTON_POSITIVE);
        // Slider position 5 is stored as -20, and a new blow screen's detector holds it as
        // tolerance 0.2.
        assertEquals(-20, prefs.getInt("blow.threshold", 0));
        BlowDetector detector = getField(blow(), "blowSensor");
        assertEquals(0.2f, detector.tolerance, 1e-6f);
        slide("Volume", 3, DialogInterface.BUTTON_POSITIVE);
        // The volume slider sets the music stream volume directly, position 3 giving volume 3.
        assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundTestResetShareAndFollowUs() {
        // Sound test plays the stored sound resource, here the ding, and not the wind sound.
        SettingsFragment.setSound(prefs, R.raw.sound_ding);
        tap("Sound test");
        // Reaches the SoundPool held inside the application's sound player through its soundPool
        // field.
        SoundPlayer bank = getField(com.dorlavia.windmill.Application.getSoundPlayer(app), "soundPool");
        assertTrue(shadowOf(bank.soundPool).wasResourcePlayed(R.raw.sound_ding));
        assertFalse(shadowOf(bank.soundPool).wasResourcePlayed(R.raw.sound_wind));
        tap("Vibration");
        // Reset settings undoes the Vibration tap and restores the wind sound, on the switch and
        // in storage.
        tap("Reset settings");
        assertTrue(on("vibrator") && SettingsFragment.isVibrationEnabled(prefs));
        assertEquals(R.raw.sound_wind, SettingsFragment.getSound(prefs));
        tap("Share");
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share starts a chooser wrapping an ACTION_SEND intent whose text ends with the app's id
        // query.
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, chooser.getAction() + send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.dorlavia.windmill"));
        tap("Follow us");
        Intent follow = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        // Follow us starts ACTION_VIEW on an absolute URI.
        assertTrue(follow.getData().isAbsolute());
    }

    @Test
    public void cameraSwitchesFollowStoredModeAndAskForCamera() {
        // Turning flash off is stored, so a newly built screen shows the switch off.
        tap("Flash");
        s = Robolectric.buildActivity(SettingsFragment.class).setup().get();
        assertFalse(on("flash.mode"));
        tap("Flash");
        // Flash is turned back on, then CAMERA is denied; a fresh screen finds the permission
        // missing and stores flash mode OFF with sound inactive.
        shadowOf(app).denyPermissions(CAMERA);
        s = Robolectric.buildActivity(SettingsFragment.class).setup().get();
        assertEquals("OFF false", prefs.getString("flash.mode", null) + " " + SettingsFragment.isSoundActive(prefs));
        tap("Sound");
        // Sound asks for CAMERA and stays off when denied; Flash asks too and turns on when
        // granted, while Sound stays off on screen and in storage.
        answer(CAMERA, PERMISSION_DENIED);
        tap("Flash");
        answer(CAMERA, PERMISSION_GRANTED);
        assertEquals("true false", on("flash.mode") + " " + on("sound.active"));
        assertEquals("FLASH false", prefs.getString("flash.mode", null) + " " + SettingsFragment.isSoundActive(prefs));
    }

    @Test
    public void cancelledSliderKeepsThresholdAndBadSoundFallsBack() {
        // A cancelled slider stores nothing, and confirming a slider that was never moved leaves
        // the threshold at 13.
        slide("Blow sensitivity", 15, DialogInterface.BUTTON_NEGATIVE);
        slide("Blow sensitivity", -1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(13, SettingsFragment.getBlowThreshold(prefs));
        // A sum of two sound ids, and raw stored values 2 and -1, are none of the known sounds and
        // all read back as the wind sound.
        SettingsFragment.setSound(prefs, R.raw.sound_ding + R.raw.sound_wind);
        assertEquals(R.raw.sound_wind, SettingsFragment.getSound(prefs));
        for (int stored : new int[] {2, -1}) {
            prefs.edit().putInt("sound", stored).commit();
            assertEquals(R.raw.sound_wind, SettingsFragment.getSound(prefs));
        }
    }
}
