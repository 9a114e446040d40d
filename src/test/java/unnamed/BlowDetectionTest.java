/*
 * Feeds BlowDetector prepared 128-sample frames through the shadow AudioRecord and checks the
 * level it reports for each frame. add queues frames built from a sample generator and clamped to
 * 16 bits; record installs a source that hands out one queued frame per read and runs an
 * AudioRecorder with the detector until one score per queued frame has arrived. The tests expect
 * zero for quiet noise, a tone and silence, scores of at most 1 that are mostly positive for
 * low-pass noise, and a single reading thread when the recorder restarts right after stopping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class BlowDetectionTest {
    private final Random random = new Random(5);
    /**
     * Concurrent because the recorder thread polls it while the test thread fills it.
     */
    private final Queue<short[]> frames = new ConcurrentLinkedQueue<>();

    private void add(int count, java.util.function.DoubleSupplier sample) {
        for (int f = 0; f < count; f++) {
            short[] frame = new short[128];
            for (int i = 0; i < 128; i++) {
                // Clamped before the cast, so a loud sample saturates instead of wrapping around.
                frame[i] = (short) Math.max(-32768, Math.min(32767, sample.getAsDouble()));
            }
            frames.add(frame);
        }
    }

    private List<Float> record() throws InterruptedException {
        // One score is expected per queued frame, so the count is taken before reads empty the
        // queue.
        int count = frames.size();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] bytes, int offset, int size, boolean blocking) {
                short[] frame = frames.poll();
                if (frame == null) {
                    // With the queue empty, 0 bytes are reported after a 1 ms pause; the count
                    // assertion shows that such reads yield no score.
                    LockSupport.parkNanos(1_000_000);
                    return 0;
                }
                for (int i = 0; i < 128; i++) {
                    // Little-endian: low byte first, then high byte.
                    bytes[offset + 2 * i] = (byte) frame[i];
                    bytes[offset + 2 * i + 1] = (byte) (frame[i] >> 8);
                }
                // 256 bytes is one full frame of 128 samples.
                return 256;
            }
        });
        List<Float> scores = new CopyOnWriteArrayList<>();
        BlowDetector detector = new BlowDetector() {
            @Override
            public void onLevelChanged(float score) {
                scores.add(score);
            }
        };
        detector.setTolerance(0.13f);
        AudioRecorder recorder = new AudioRecorder(detector);
        assertTrue(recorder.start());
        // Polls up to 500 times at 10 ms, about 5 s, and stops early once every frame has scored.
        for (int i = 0; i < 500 && scores.size() < count; i++) {
            Thread.sleep(10);
        }
        recorder.stop();
        assertEquals(count, scores.size());
        return scores;
    }

    private void quiet() {
        // 60 frames of noise at sigma 200, the quiet stretch each recording starts with.
        add(60, () -> random.nextGaussian() * 200);
    }

    @Test
    public void blowAfterQuietStretchScores() throws Exception {
        quiet();
        double[] y = {0};
        // Noise through y = 0.6y + x, scaled by 0.8 * 8000 = 6400, as the blowing microphone in
        // BlowActivityTest does, with a sigma near 8000.
        add(150, () -> (y[0] = 0.6 * y[0] + random.nextGaussian()) * 0.8 * 8000);
        List<Float> scores = record();
        // None of the first 60 quiet frames may score.
        assertEquals(0, scores.subList(0, 60).stream().filter(v -> v != 0).count());
        assertTrue(scores.stream().allMatch(v -> v <= 1));
        // More than 135 of the 150 blow frames must score, leaving a few frames for the detector
        // to react.
        assertTrue(scores.stream().filter(v -> v > 0).count() > 135);
    }

    @Test
    public void silenceAndPureToneScoreZero() throws Exception {
        quiet();
        double[] phase = {0};
        // Amplitude 8000, advancing the phase by 2π/32 per sample, a 32-sample period.
        add(150, () -> 8000 * Math.sin(phase[0] += 2 * Math.PI * 250 / 8000));
        List<Float> tone = record();
        quiet();
        // Digital silence after the quiet stretch.
        add(150, () -> 0);
        // The second recording uses a new recorder and a new detector.
        List<Float> silence = record();
        assertTrue(tone.stream().allMatch(v -> v == 0));
        assertTrue(silence.stream().allMatch(v -> v == 0));
    }

    @Test
    public void restartRightAfterStopReadsOnOneThread() throws Exception {
        // Collects every thread that calls read.
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] bytes, int offset, int size, boolean blocking) {
                readers.add(Thread.currentThread());
                LockSupport.parkNanos(1_000_000);
                return size;
            }
        });
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.start());
        Thread.sleep(50);
        recorder.stop();
        // Restarts straight after stop; if the old thread were still reading, two threads would
        // show up.
        assertTrue(recorder.start());
        Thread.sleep(50);
        // Clearing after 50 ms drops any thread seen around the restart, so only threads still
        // reading afterwards count.
        readers.clear();
        Thread.sleep(50);
        recorder.stop();
        assertEquals(1, readers.size());
    }
}
