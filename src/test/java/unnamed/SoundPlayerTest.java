/*
 * Checks SoundPlayer2 from the application: play starts the wind sound and a fade timer,
 * updateVolume moves the volume by elapsed clock time toward a target, playWithVolume carries a
 * level across a sound change, and stop brings the volume to zero. The listener records only
 * values reported on the test thread; the timer thread's first report is held on a latch until the
 * fade task is cancelled, so only the test's own calls change the volume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorlavia.windmill.Application;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    /**
     * Rounding to thousandths lets float volumes be compared as exact integers.
     */
    private static List<Integer> thousandths(List<Float> values) {
        return values.stream().map(v -> Math.round(v * 1000)).toList();
    }

    @Test
    public void playEasesVolumeKeepsLevelAcrossSoundChangeAndStops() throws Exception {
        Thread test = Thread.currentThread();
        List<Float> heard = new ArrayList<>();
        CountDownLatch timerParked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        SoundPlayer2 player = Application.getSoundPlayer(RuntimeEnvironment.getApplication());
        player.selectSound(SoundEffects.WIND);
        // The fade timer's first step is parked in the listener until its task is cancelled, so
        // that only this thread steps.
        player.setVolumeListener(volume -> {
            if (Thread.currentThread() == test) {
                heard.add(volume);
                return;
            }
            timerParked.countDown();
            try {
                // The timer thread waits at most 5 s, and the finally block also releases it when
                // an assertion fails first.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            player.play();
            SoundPlayer bank = ReflectionHelpers.getField(player, "soundPool");
            ShadowSoundPool pool = shadowOf(bank.soundPool);
            assertEquals(1, pool.getResourcePlaybacks(R.raw.sound_wind).size());
            assertTrue(timerParked.await(5, TimeUnit.SECONDS));
            // A cancelled TimerTask finishes a run already under way but is never run again, so
            // cancelling before release makes the parked step the timer's last.
            ReflectionHelpers.<TimerTask>getField(player, "fadeTask").cancel();
            release.countDown();

            // Steps of 40, 200 and 100 ms with targets 1, 1 and 0 give 0.032, 0.072 and 0.057: the
            // volume rises while the target is 1 and falls once it is 0.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            player.updateVolume(1);
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            player.updateVolume(1);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            player.updateVolume(0);
            assertEquals(List.of(32, 72, 57), thousandths(heard));

            float level = player.getVolume();
            player.selectSound(SoundEffects.DING);
            player.playWithVolume(level);
            assertEquals(level, player.getVolume(), 0);
            ShadowSoundPool.Playback ding = pool.getResourcePlaybacks(R.raw.sound_ding).get(0);
            // The ding plays at rate 0.5 + 1.5 × level, with its left volume equal to the carried
            // level.
            assertEquals(0.5f + 1.5f * level, ding.rate, 1e-6);
            assertEquals(level, ding.leftVolume, 1e-6);

            player.stop();
            assertFalse(player.isPlaying());
            assertEquals(0, player.getVolume(), 0);
            // stop reports zero to the listener twice after the three eased values.
            assertEquals(List.of(32, 72, 57, 0, 0), thousandths(heard));
        } finally {
            release.countDown();
        }
    }
}
