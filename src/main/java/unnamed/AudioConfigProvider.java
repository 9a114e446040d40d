/*
 * Supplies an AudioConfig; AudioRecorder asks for one after recording ends when it saves to a
 * file.
 */
package unnamed;

public interface AudioConfigProvider {
    AudioConfig getConfig();
}
