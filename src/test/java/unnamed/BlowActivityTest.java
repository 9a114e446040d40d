/*
 * Robolectric tests of the blowing screen. start builds BlowActivity and draws one frame,
 * microphone feeds synthetic 16-bit audio to the shadow recorder, and await draws the propeller,
 * advances the main looper and yields to the real recorder thread, repeating until a condition
 * holds or 5 s pass. Sound playback is checked through the shadow of the player's SoundPool,
 * reached by reflection, settings through the default SharedPreferences, and new screens through
 * the intents they start. The activity's microphone thread runs for real, so each test stops its
 * controller afterwards. The last test checks CanvasHelper's placement arithmetic directly.
 */
package unnamed;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dorlavia.android.util.sound.rate.AbstractRateSoundPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlowActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Off-screen 320 x 470 bitmap the frames are drawn on, so the propeller's drawing code runs
     * during the tests.
     */
    private final Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    /**
     * Count of microphone reads, written by the recorder thread and read by the test thread, hence
     * atomic.
     */
    private final AtomicInteger frames = new AtomicInteger();
    /**
     * Switches the microphone between quiet noise and blowing; volatile because the recorder
     * thread reads it.
     */
    private volatile boolean blowing;
    private ActivityController<BlowActivity> controller;
    private BlowActivity activity;
    private PropellerView propeller;

    /** Stops the last screen's microphone thread, which would read the next test's source. */
    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop();
        }
    }

    /** Starts the screen and lets its first frame stop the sound that choosing the sound started. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(BlowActivity.class).setup();
        activity = controller.get();
        // Child 0 of touchView is the icon bar, child 1 the propeller.
        propeller = (PropellerView) activity.touchView.getChildAt(1);
        propeller.draw(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clearing the played list here means played() only sees sounds that the test itself
        // triggers.
        pool().clearPlayed();
    }

    private ViewGroup iconBar() {
        return (ViewGroup) activity.touchView.getChildAt(0);
    }

    private void touch(int action) {
        // Touch at (160, 300), inside the 320 x 470 screen, with down time and event time 0.
        activity.touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, 300, 0));
    }

    /** Draws a frame as the display would, then lets the main looper and the real threads run. */
    private void await(BooleanSupplier condition) {
        // Uses a wall-clock deadline because the recorder thread runs in real time, unlike the
        // looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            propeller.draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            // Parks 10 ms so that the real recorder thread gets time between frames.
            LockSupport.parkNanos(10_000_000);
        }
        // Checked once more so that a timeout fails with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    private ShadowSoundPool pool() throws Exception {
        // The field is declared on AbstractRateSoundPlayer and holds a SoundPlayer, whose own
        // soundPool is the platform pool being shadowed.
        Field field = AbstractRateSoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf(((SoundPlayer) field.get(activity.soundPlayer)).soundPool);
    }

    private boolean played(int sound) throws Exception {
        return pool().wasResourcePlayed(sound);
    }

    /** The microphone: noise at sigma 200, or while blowing, noise through y = 0.6y + x. */
    private void microphone() {
        // Declares a microphone feature so the activity finds one to record from.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.microphone", true);
        // A fixed seed gives the same noise on every run.
        Random random = new Random(7);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            double y;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                frames.incrementAndGet();
                // Fills size bytes as little-endian 16-bit samples, two bytes per step.
                for (int i = 0; i < size; i += 2) {
                    double x = random.nextGaussian();
                    // y is updated on every step, blowing or not, so switching blowing on
                    // continues a filter that has already settled.
                    y = 0.6 * y + x;
                    // Quiet gives white noise at sigma 200; blowing scales y by 6400. Since y's
                    // variance is 1 / (1 - 0.36) ≈ 1.56, its sigma is 1.25, so blowing has a sigma
                    // near 8000, clamped to the 16-bit range.
                    int s = (int) Math.max(-32768, Math.min(32767, blowing ? y * 6400 : x * 200));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                // Each read takes about 5 ms, so the recorder thread doesn't spin and frames grows
                // at a bounded rate.
                LockSupport.parkNanos(5_000_000);
                // Reports the whole request as read.
                return size;
            }
        });
    }

    @Test
    public void startsWithIconBarPropellerAndOneRadioButtonPerSound() throws Exception {
        start();
        // Children 0 and 2 are the icons that a later test clicks for settings and apps; child 1
        // is not checked.
        assertTrue(iconBar().getChildAt(0) instanceof ImageView);
        assertTrue(iconBar().getChildAt(2) instanceof ImageView);
        assertTrue(propeller.getWidth() > 0 && propeller.getHeight() > 0);
        assertFalse(activity.soundPlayer.isPlaying());
        // Each sound id doubles as its radio button's view id, and only the first one starts
        // checked.
        for (int id : SoundEffects.IDS) {
            assertEquals(id == SoundEffects.IDS[0], ((RadioButton) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void touchPlaysTheSoundAndSpeedsThePropellerUntilReleased() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN);
        // The touch alone drives the level here; no microphone or permission is set up.
        await(() -> propeller.blowLevel > 0.3f);
        assertTrue(played(R.raw.sound_wind));
        touch(MotionEvent.ACTION_UP);
        // Level at release; await then needs a drop of 0.05 while the level stays above zero, so
        // it decays instead of resetting.
        float released = propeller.blowLevel;
        await(() -> propeller.blowLevel < released - 0.05f);
        assertTrue(propeller.blowLevel > 0);
    }

    @Test
    public void blowingPlaysTheSoundAndSpeedsThePropeller() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        microphone();
        start();
        // Over 100 quiet reads come first, so the detector has seen only noise before blowing
        // starts and must still report 0.
        await(() -> frames.get() > 100);
        assertEquals(0f, propeller.blowLevel, 0f);
        assertFalse(played(R.raw.sound_wind));
        blowing = true;
        // Blowing must lift the level above 0.3 and start the wind sound.
        await(() -> propeller.blowLevel > 0.3f);
        assertTrue(played(R.raw.sound_wind));
    }

    @Test
    public void flashAndVibrationPulseWhileFastOnlyWhenSwitchedOn() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A camera with a flash unit lets the activity drive the torch; the callback logs each
        // change as '1' or '0'.
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", camera);
        StringBuilder torch = new StringBuilder();
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.append(on ? '1' : '0');
            }
        }, null);
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        // With flash mode OFF and vibration at its default, a fast propeller vibrates for 50 ms
        // and the torch never changes.
        prefs.edit().putString("flash.mode", "OFF").commit();
        start();
        touch(MotionEvent.ACTION_DOWN);
        await(() -> propeller.blowLevel > 0.8f);
        assertEquals(50, vibrator.getMilliseconds());
        assertEquals("", torch.toString());

        // Resets the recorded vibration before switching to FLASH with vibration off; the level
        // stays high because the touch is never released.
        ShadowVibrator.reset();
        prefs.edit().putString("flash.mode", "FLASH").putBoolean("vibrator", false).commit();
        // "1010" means the torch went on, off, on, off: at least two pulses.
        await(() -> torch.toString().startsWith("1010"));
        assertEquals(0, vibrator.getMilliseconds());
    }

    @Test
    public void otherRadioButtonSwitchesTheSoundAndIsRememberedOnPause() throws Exception {
        start();
        // R.raw.sound_ding serves both as the sound's resource id and as its radio button's id.
        RadioButton ding = activity.findViewById(R.raw.sound_ding);
        ding.performClick();
        assertTrue(played(R.raw.sound_ding));
        assertFalse(played(R.raw.sound_wind));
        assertFalse(((RadioButton) activity.findViewById(R.raw.sound_wind)).isChecked());
        controller.pause();
        assertFalse(activity.soundPlayer.isPlaying());
        // Pausing stores the chosen sound as 1, not as its resource id.
        assertEquals(1, prefs.getInt("sound", 0));
        // A new screen reads the stored sound and checks its button.
        start();
        assertTrue(((RadioButton) activity.findViewById(R.raw.sound_ding)).isChecked());
    }

    @Test
    public void settingsIconOpensSettingsAndAppsIconSendsItsViewIntent() throws Exception {
        start();
        iconBar().getChildAt(0).performClick();
        assertEquals(SettingsFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        iconBar().getChildAt(2).performClick();
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals("market://search?q=pub:dorlavia", apps.getDataString());
    }

    @Test
    public void recordPermissionResultIsStoredAndRefusalKeepsBlowingOff() throws Exception {
        start();
        // Without granted permissions, the screen asks for camera and microphone together when it
        // starts.
        assertArrayEquals(new String[] { CAMERA, RECORD_AUDIO },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The screen is paused while the denial arrives, and microphone() is installed so that any
        // read would count a frame.
        controller.pause();
        microphone();
        activity.onRequestPermissionsResult(0, new String[] { RECORD_AUDIO }, new int[] { PERMISSION_DENIED });
        assertFalse(prefs.getBoolean("blow.activate", true));
        controller.resume();
        touch(MotionEvent.ACTION_DOWN);
        await(() -> propeller.blowLevel > 0.3f);
        // The propeller still follows touch, but zero frames shows that the microphone was never
        // read after the refusal.
        assertEquals(0, frames.get());

        activity.onRequestPermissionsResult(0, new String[] { RECORD_AUDIO }, new int[] { PERMISSION_GRANTED });
        assertTrue(prefs.getBoolean("blow.activate", false));
        // With both permissions granted, a new screen asks for nothing.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void menuKeyOpensTheLiveSpectrumOverThePropellerAndClosesIt() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        microphone();
        start();
        // The spectrum view is added as the last child of touchView's parent, over the propeller.
        ViewGroup root = (ViewGroup) activity.touchView.getParent();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        BlowGraphView graph = (BlowGraphView) root.getChildAt(root.getChildCount() - 1);
        // Waits until the live spectrum has a nonzero entry 10, taken from the microphone noise.
        await(() -> graph.values != null && graph.values[10] != 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // A second menu press removes the view again.
        assertEquals(-1, root.indexOfChild(graph));
    }

    @Test
    public void soundSwitchedOffShowsTheBackgroundColourFromTheNextResume() throws Exception {
        prefs.edit().putBoolean("sound.active", false).putInt("background.color", 0xFF112233).commit();
        start();
        // With sound switched off, the stored background colour is applied.
        assertEquals(0xFF112233, ((ColorDrawable) activity.touchView.getBackground()).getColor());
        prefs.edit().putBoolean("sound.active", true).commit();
        controller.pause().resume();
        // Turning sound back on takes effect on the next resume and gives colour 0.
        assertEquals(0, ((ColorDrawable) activity.touchView.getBackground()).getColor());
    }

    private Object tint(String paint) {
        // Reads a private Paint field of the propeller by name and returns its colour filter.
        return ReflectionHelpers.<Paint>getField(propeller, paint).getColorFilter();
    }

    @Test
    public void eachColourSettingTintsItsOwnLayer() throws Exception {
        prefs.edit().putInt("rod.color", 0xFF112233).putInt("small.propeller.color", 0xFF445566)
                .putInt("big.propeller.color", 0xFF778899).commit();
        start();
        // Each colour becomes a SRC_ATOP filter on its own paint, which keeps that layer's shape
        // and replaces its colour.
        assertEquals(new PorterDuffColorFilter(0xFF112233, PorterDuff.Mode.SRC_ATOP), tint("rodPaint"));
        assertEquals(new PorterDuffColorFilter(0xFF445566, PorterDuff.Mode.SRC_ATOP), tint("smallPropellerPaint"));
        assertEquals(new PorterDuffColorFilter(0xFF778899, PorterDuff.Mode.SRC_ATOP), tint("bigPropellerPaint"));
    }

    private static String placed(CanvasHelper.Placement p) {
        // Formats a placement as "left widthxheight scale areaWidth" so that a single string
        // comparison checks all five values.
        return p.left + " " + p.width + "x" + p.height + " " + p.scale + " " + p.areaWidth;
    }

    @Test
    public void fitTakesTheSmallerScaleKeepsTheAspectAndCentresHorizontally() {
        // A 300 x 100 area with a 50 x 50 item gives scales 6 and 2; the smaller, 2, gives 100 x
        // 100, centred at (300 - 100) / 2 = 100.
        assertEquals("100 100x100 2.0 300", placed(CanvasHelper.fitSize(300, 100, 50, 50)));
        // A 100 x 300 area with a 50 x 25 item gives scales 2 and 12; 2 gives 100 x 50, which
        // fills the width, so left is 0.
        assertEquals("0 100x50 2.0 100", placed(CanvasHelper.fitSize(100, 300, 50, 25)));
        Bitmap rotor = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // A 10 x 20 bitmap at scale 3 is 30 x 60, placed at (100 - 30) / 2 = 35, although the 400
        // height would allow a larger size.
        assertEquals("35 30x60 3.0 100", placed(CanvasHelper.fitBitmapScaled(100, 400, rotor, 3f)));
    }
}
