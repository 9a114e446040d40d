/*
 * A preference dialog that edits the system music volume, from 0 up to the stream's maximum.
 * Opening it reads the live volume, and saving applies the chosen value directly through
 * AudioManager.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

public final class VolumePreference extends ThresholdPreference {
    private final int streamType;

    public VolumePreference(Context context) {
        this(context, "preference.volume.key");
    }

    private VolumePreference(Context context, String preferenceKey) {
        super(context, preferenceKey);
        this.streamType = AudioManager.STREAM_MUSIC;
        this.maxValue = this.getAudioManager().getStreamMaxVolume(streamType);
        this.minValue = 0;
        this.setTitle(StringResources.getString("preference.volume.title"));
    }

    private AudioManager getAudioManager() {
        return (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected final void saveValue() {
        super.saveValue();
        // With flags 0, the volume changes without showing the system volume panel.
        this.getAudioManager().setStreamVolume(streamType, this.value, 0);
    }

    @Override
    protected final void initMinLabel(TextView label) {
        label.setText(StringResources.getString("preference.volume.min"));
    }

    @Override
    protected final void onValueChanged() {
    }

    @Override
    protected final void initMaxLabel(TextView label) {
        label.setText(StringResources.getString("preference.volume.max"));
    }

    @Override
    protected final void initValueLabel(TextView textView) {
    }

    @Override
    protected final void showDialog(Bundle bundle) {
        // Read on each open, so volume changes made elsewhere since the last save are shown.
        this.value = this.getAudioManager().getStreamVolume(streamType);
        this.setValue(value);
        super.showDialog(bundle);
        // While the dialog is shown, the hardware volume keys adjust the music stream.
        this.getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
