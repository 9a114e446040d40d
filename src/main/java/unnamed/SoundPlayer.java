/*
 * Plays looping samples from a sound pool on the music stream, at most ten at once. soundIds maps
 * a sound resource to its pool sample id. play() starts a sample and returns the stream id that
 * pause(), setRate() and setVolume() act on. These stream methods are synchronized and do nothing
 * once release() has cleared the pool.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
    private static final String TAG = LogUtils.tag("max-u ", SoundPlayer.class);
    private Callback callback;
    private boolean enabled = true;
    public Context context;
    public SoundPool soundPool;
    public SparseIntArray soundIds;
    public int loadedCount = 0;
    public SoundPlayer(Context context)
    {
        this(context, (byte) 0);
    }

    private SoundPlayer(Context context, byte unused)
    {
        this.context = context;
        if (enabled) {
            this.release();
            // Allows ten simultaneous streams; the last argument is the sample-rate conversion
            // quality.
            this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public final void onLoadComplete(SoundPool sp, int sampleId, int status) {
                    if (SoundPlayer.this.callback != null) {
                        int index = SoundPlayer.this.soundIds.indexOfValue(sampleId);
                        if (index >= 0) {
                            SoundPlayer.this.soundIds.keyAt(index);
                        }
                    }

                }
            });
            this.soundIds = new SparseIntArray();
            this.loadedCount = 0;
        }
    }

    /**
     * After this the pool is null, so play() returns 0 and the other stream calls do nothing.
     */
    private synchronized void release() {
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
            this.loadedCount = 0;
        }

    }

    public final synchronized int play(int soundResource, float pitch, float volume) {
        int streamId = 0;
        if (this.soundPool != null && enabled) {
            Integer sampleId = this.soundIds.get(soundResource);
            if (sampleId != null) {
                // A loop value of -1 repeats until the stream is paused. Left and right get the
                // same volume, and pitch sets the playback rate. A return of 0 means nothing was
                // started.
                streamId = this.soundPool.play(sampleId, volume, volume, 1, -1, pitch);
            }
        }

        return streamId;
    }

    public final synchronized void pause(int streamId) {
        if (this.soundPool != null) {
            this.soundPool.pause(streamId);
        }

    }

    public final synchronized void setRate(int streamId, float rate) {
        if (this.soundPool != null) {
            this.soundPool.setRate(streamId, rate);
        }

    }

    public final synchronized void setVolume(int streamId, float volume) {
        if (this.soundPool != null) {
            this.soundPool.setVolume(streamId, volume, volume);
        }

    }

    public interface Callback {
    }
}
