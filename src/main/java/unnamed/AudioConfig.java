/*
 * Recording format that AudioRecorder reads when it builds its AudioRecord; the defaults are 8000
 * Hz, mono, 16-bit PCM.
 */
package unnamed;

import android.media.AudioFormat;

public final class AudioConfig {
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;

    public AudioConfig() {
        this.sampleRate = 8000;
        this.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }
}
