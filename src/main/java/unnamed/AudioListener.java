/*
 * Receives each full recorded frame through process(), and a reset() call when recording stops.
 */
package unnamed;

public interface AudioListener {
    void process(byte[] bytes, int size);

    public void reset();
}
