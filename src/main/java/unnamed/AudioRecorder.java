/*
 * Captures microphone audio on a daemon thread and hands it to listeners in 256-byte frames.
 * start() builds or rebuilds the AudioRecord, starts recording and launches a RecordThread, which
 * loops on readChunk() until stop() stops the recorder and clears recordThread. start(), stop()
 * and isRecording() are synchronized, while the thread reads recordThread and the recorder
 * directly. When saveToFile is set, raw PCM follows a 44-byte placeholder in a file, and
 * WaveFileWriter writes the real header after the loop ends.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = LogUtils.tag("max-u ", AudioRecorder.class);

    private final boolean saveToFile;
    private final int frameSize;
    /**
     * Listeners that get every full frame; null entries are skipped, and stop() resets each one.
     */
    private final AudioListener[] processors;
    public AudioRecord recorder;
    private RecordThread recordThread;
    private boolean recording;
    private final String filePath;
    /**
     * This single buffer is reused for every read and handed to every listener, so a listener must
     * use or copy the bytes before process() returns, because the next read overwrites them.
     */
    private final byte[] buffer;
    private int bufferSize;
    /**
     * Reserves the header's 44 bytes at the start of the file, so WaveFileWriter can later
     * overwrite them in place.
     */
    private final byte[] wavHeader;
    private final AudioConfigProvider[] configProviders;
    private AudioConfig audioConfig;
    private BufferedOutputStream outputStream;
    private File outputFile;

    public AudioRecorder(AudioListener... processors) {
        this(processors, (byte) 0);
    }

    /**
     * A 256-byte frame is 128 16-bit samples, which is 16 ms at the default 8000 Hz. If building
     * the recorder throws, recorder stays null, and start() does nothing and returns false.
     */
    private AudioRecorder(AudioListener[] processors, byte unused) {
        this.wavHeader = new byte[44];
        this.frameSize = 256;
        this.buffer = new byte[this.frameSize];
        audioConfig = new AudioConfig();
        this.processors = processors;
        this.saveToFile = false;
        this.filePath = null;
        this.configProviders = null;
        this.initRecorder();
    }

    private int readChunk(DataOutputStream stream) {
        int recordBytesLength = this.recorder.read(this.buffer, 0, this.frameSize);
        // Only these two errors are logged. Any non-positive result returns 0.
        switch (recordBytesLength) {
            case AudioRecord.ERROR_INVALID_OPERATION:
                Log.e(TAG, "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                break;
            case AudioRecord.ERROR_BAD_VALUE:
                Log.e(TAG, "read() returned AudioRecord.ERROR_BAD_VALUE");
                break;
        }

        // Error codes become 0, so they never reduce the running total that later becomes the
        // file's data length.
        if (recordBytesLength > 0) {
            if (this.saveToFile) {
                byte[] data = this.buffer;
                if (stream != null && data != null) {
                    try {
                        // Short reads are written too; a failed write deletes the file, but
                        // recording continues.
                        stream.write(data, 0, recordBytesLength);
                    } catch (IOException e) {
                        LogUtils.logException(e);
                        WaveFileWriter.deleteFile(this.filePath);
                    }
                }
            }

            if (this.isRecording() && this.processors != null && this.buffer != null) {
                // A short read, such as 100 of 256 bytes, is not passed on, so listeners always
                // get exactly 256-byte frames.
                if (recordBytesLength == this.frameSize) {
                    AudioListener[] listeners = this.processors;
                    int count = listeners.length;

                    for (int i = 0; i < count; ++i) {
                        AudioListener p = listeners[i];
                        if (p != null) {
                            p.process(this.buffer, recordBytesLength);
                        }
                    }
                }
            }

            return recordBytesLength;
        }

        return 0;
    }

    public static boolean hasMicrophone(Context context) {
        boolean hasFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        if (!hasFeature) {
            Diagnostics.instance.report("FEATURE_MICROPHONE not supported");
        }
        return hasFeature;
    }

    private void initRecorder() {
        try {
            // The floor is sampleRate bytes: at 8000 Hz 16-bit mono that is 8000 bytes, or half a
            // second of audio. A negative error code from getMinBufferSize is also replaced by
            // this floor.
            this.bufferSize = AudioRecord.getMinBufferSize(audioConfig.sampleRate,
                    audioConfig.channelConfig, audioConfig.audioFormat);
            if (this.bufferSize < audioConfig.sampleRate) {
                this.bufferSize = audioConfig.sampleRate;
            }

            this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfig.sampleRate,
                    audioConfig.channelConfig, audioConfig.audioFormat, this.bufferSize);
        } catch (Throwable e) {
            LogUtils.logError(TAG, e);
        }

    }

    private synchronized boolean isRecording() {
        return this.recording;
    }

    /**
     * Returns null when the file stream could not be opened, and readChunk() then skips writing. A
     * failed header write deletes the file but still returns the stream.
     */
    private DataOutputStream createWavStream() {
        DataOutputStream outputStream = null;
        if (this.outputStream != null) {
            outputStream = new DataOutputStream(this.outputStream);

            try {
                outputStream.write(this.wavHeader, 0, this.wavHeader.length);
            } catch (IOException e) {
                LogUtils.logError(TAG, e);
                WaveFileWriter.deleteFile(this.filePath);
            }
        }

        return outputStream;
    }

    /**
     * Acts only when a recorder exists and recording has not begun, so a second call during
     * recording just returns true. Returns false when the recorder cannot reach STATE_INITIALIZED.
     */
    public final synchronized boolean start() {
        if (this.recorder != null && !this.recording) {
            if (this.saveToFile) {
                // Any old file is removed and an empty one is created, so the new recording starts
                // at offset 0.
                outputFile = new File(this.filePath);
                if (outputFile != null) {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    try {
                        outputFile.getParentFile().mkdirs();
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        LogUtils.logError(TAG, e);
                    }

                    if (outputFile != null && outputFile.exists() && outputFile.canRead() && outputFile.canWrite()) {
                        outputStream = null;

                        try {
                            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                        } catch (FileNotFoundException e) {
                            LogUtils.logError(TAG, e);
                        }
                    }
                }
            }

            // An uninitialized recorder is released and rebuilt once per start() call before the
            // state is checked again.
            if (this.recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                this.recorder.release();
                this.initRecorder();
            }

            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                this.recorder.startRecording();
                // stop() nulls recordThread, so each start after a stop gets a new thread; the old
                // thread sees it is no longer current and leaves its loop.
                if (this.recordThread == null) {
                    this.recordThread = new RecordThread();
                    this.recordThread.setDaemon(true);
                    this.recordThread.start();
                }

                this.recording = true;
            }
        }

        return this.recording;
    }

    /**
     * Stops capture without releasing the recorder, so start() can reuse it. It does not wait for
     * the thread, so file closing and header writing happen on that thread after stop() returns.
     */
    public final synchronized void stop() {
        if (this.recorder != null) {
            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                this.recorder.stop();
            }
        }

        if (this.processors != null) {
            AudioListener[] listeners = this.processors;
            int count = listeners.length;

            for (int i = 0; i < count; ++i) {
                AudioListener p = listeners[i];
                if (p != null) {
                    p.reset();
                }
            }
        }

        this.recordThread = null;
        this.recording = false;
    }

    final class RecordThread extends Thread {
        private RecordThread() {
        }

        @Override
        public final void run() {
            // Urgent audio priority helps reads keep pace with the incoming audio.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            if (AudioRecorder.this.recorder != null) {
                // Sum of the positive read results; it becomes the header's data length.
                int audioBytes = 0;
                DataOutputStream stream = null;
                if (AudioRecorder.this.saveToFile) {
                    stream = AudioRecorder.this.createWavStream();
                }

                // Ends once stop() drops this thread or the recorder leaves the recording state.
                while (AudioRecorder.this.recordThread == this
                        && AudioRecorder.this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioBytes += AudioRecorder.this.readChunk(stream);
                }

                // Providers are asked in order and the last non-null provider's config wins; if
                // that config is null, the header is skipped.
                if (AudioRecorder.this.saveToFile && AudioRecorder.this.configProviders != null) {
                    AudioConfigProvider[] providers = AudioRecorder.this.configProviders;
                    int count = providers.length;

                    for (int i = 0; i < count; ++i) {
                        AudioConfigProvider provider = providers[i];
                        if (provider != null) {
                            AudioRecorder.this.audioConfig = provider.getConfig();
                        }
                    }
                }

                if (AudioRecorder.this.saveToFile && AudioRecorder.this.audioConfig != null) {
                    if (stream != null) {
                        try {
                            // Closing writes out the buffered data before WaveFileWriter reopens
                            // the file, so the header is written over a complete file.
                            stream.close();
                        } catch (IOException e) {
                            LogUtils.logException(e);
                            WaveFileWriter.deleteFile(AudioRecorder.this.filePath);
                        }
                    }

                    WaveFileWriter.writeWaveHeader(audioBytes, AudioRecorder.this.outputFile, AudioRecorder.this.audioConfig.sampleRate);
                }
            }

        }
    }
}
