/*
 * Plays one selected sound at a time through a SoundPlayer. While the sound plays, a Timer task
 * steers the stream's playback rate and volume toward a target level every 100 ms. playWithVolume
 * starts the stream and schedules that task. updateVolume, called by the task or by callers, moves
 * the current level one step toward the target and applies it to the stream. stop pauses the
 * stream, resets the level and cancels the task. The level stays within 0..1 and is reported to an
 * optional listener.
 */
package com.dorlavia.android.util.sound.rate;

import android.content.Context;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.LogUtils;
import unnamed.RateSound;
import unnamed.SoundPlayer;
import unnamed.ValueListener;

public abstract class AbstractRateSoundPlayer {

    protected static final String logTag = LogUtils.tag("max ", AbstractRateSoundPlayer.class);

    public enum Inertia {
        LINEAR, LOG
    }

    /**
     * Period of the fade task, and also the reference span used to scale each step.
     */
    private final int updateIntervalMs;
    private final Inertia inertia;
    protected final SoundPlayer soundPool;
    protected final Timer timer = new Timer();
    protected final Context context;
    public boolean enabled;
    protected RateSound sound;
    /**
     * 0 means no stream; isPlaying and playWithVolume rely on this.
     */
    protected int streamId;
    /**
     * Reset to 0 by stop, so the first step after a restart sees a large gap and uses the fixed
     * 0.5 factor.
     */
    private long lastUpdateTime;
    protected float volume;
    protected ValueListener volumeListener;
    private float targetVolume;
    private TimerTask fadeTask;

    public AbstractRateSoundPlayer(Context context, Inertia inertia) {
        this.context = context;
        this.updateIntervalMs = 100;
        this.inertia = inertia;
        this.soundPool = new SoundPlayer(context);
    }

    /**
     * Clamps into [0,1], so 1.3 becomes 1 and -0.2 becomes 0, and the listener only ever sees
     * values in range.
     */
    private void setVolumeClamped(float volume) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 1) {
            volume = 1;
        }
        this.volume = volume;
        if (volumeListener != null) {
            volumeListener.onValueChanged(volume);
        }
    }

    /**
     * Runs under the timer's monitor, so swapping the task cannot interleave with playWithVolume.
     * Returns whether a task was cancelled.
     */
    private boolean cancelFade() {
        synchronized (timer) {
            if (fadeTask != null) {
                fadeTask.cancel();
                fadeTask = null;
                return true;
            }
            return false;
        }
    }

    public final void play() {
        playWithVolume(0);
    }

    public final synchronized void playWithVolume(float volume) {
        if (sound == null) return;
        // Starts only when idle. A second call while a stream plays does nothing; to change the
        // level, use updateVolume.
        if (streamId == 0) {
            this.volume = volume;
            this.targetVolume = volume;
            // The rate maps the level 0..1 linearly onto 0.5..2.0, so a level of 0.5 gives 1.25.
            streamId = soundPool.play(sound.resourceId, 0.5F + 1.5F * volume, sound.getVolume(volume));
            if (streamId > 0) {
                new StringBuilder("SOUND PLAYED ").append(sound).append(", id:").append(streamId);
                synchronized (timer) {
                    cancelFade();
                    fadeTask = new TimerTask() {
                        @Override
                        public void run() {
                            updateVolume(targetVolume);
                        }
                    };
                    // Runs at once and then every interval. Each run reads targetVolume, so later
                    // updateVolume calls redirect the fade.
                    timer.schedule(fadeTask, 0, updateIntervalMs);
                }
            } else {
                new StringBuilder("SOUND NOT PLAYED ").append(sound).append(", id:").append(streamId);
            }
        }
    }

    public final void selectSound(RateSound sound) {
        new StringBuilder("SOUND SELECTED ").append(sound);
        // A null sound or the current sound is a no-op. A different sound stops the current stream
        // first.
        if (sound != null && this.sound != sound) {
            stop();
            this.sound = sound;
        }
    }

    public final void setVolumeListener(ValueListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    // moves the current volume one step towards the target, scaled by the time since the last step
    public final synchronized void updateVolume(float target) {
        float newVolume;
        this.targetVolume = target;
        if (sound != null) {
            long currentTime = SystemClock.uptimeMillis();
            float factor;
            float dt = currentTime - lastUpdateTime;
            // Gaps longer than one interval, including the first step after a reset, use a fixed
            // half step. Otherwise the step scales with the gap: a dt of 40 ms gives a factor of
            // 0.4.
            if (dt > updateIntervalMs) {
                factor = .5f;
            } else {
                factor = dt / updateIntervalMs;
            }
            lastUpdateTime = currentTime;
            float rate;
            // Rising uses pitchRange and falling uses pitchStep; when the level equals the target,
            // the rate is 0 and nothing moves.
            if (target - this.volume > 0) {
                rate = sound.pitchRange;
            } else if (target - this.volume < 0) {
                rate = sound.pitchStep;
            } else {
                rate = 0;
            }
            rate *= factor;
            switch (inertia) {
                case LINEAR:
                    // LINEAR moves a fixed amount per step: volume 0.2, target 0.8 and rate 0.1
                    // give 0.3.
                    newVolume = this.volume + (target - this.volume > 0 ? 1 : -1) * rate;
                    break;
                case LOG:
                    // LOG moves a fraction of the remaining gap, so steps shrink near the target:
                    // volume 0.2, target 0.8 and rate 0.5 give 0.5.
                    newVolume = this.volume + (target - this.volume) * rate;
                    break;
                default:
                    newVolume = 0;
                    break;
            }
        } else {
            newVolume = -1;
        }
        // Without a live stream nothing is applied, although targetVolume has already been stored.
        if (streamId == 0 || sound == null) return;
        setVolumeClamped(newVolume);
        soundPool.setRate(streamId, 0.5F + volume * 1.5F);
        soundPool.setVolume(streamId, sound.getVolume(volume));
    }

    public final boolean isPlaying() {
        return streamId != 0;
    }

    public final synchronized void stop() {
        if (isPlaying()) {
            soundPool.pause(streamId);
            new StringBuilder("SOUND STOPPED ").append(sound).append(", id:").append(streamId);
        }
        // Reset after pausing, so isPlaying turns false and the next play starts a new stream.
        streamId = 0;
        setVolumeClamped(0);
        lastUpdateTime = 0;
        // A timer run blocked on this monitor then sees streamId 0 and returns without touching
        // the stream.
        cancelFade();
    }

    public final float getVolume() {
        return volume;
    }
}
