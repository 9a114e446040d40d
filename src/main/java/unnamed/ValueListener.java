/*
 * Declares a single-method callback that receives a new float value whenever it changes.
 */
package unnamed;

public interface ValueListener {
    void onValueChanged(float value);
}
