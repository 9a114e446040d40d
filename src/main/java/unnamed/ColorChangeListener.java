/*
 * Callback taking the id of the colour button that was just checked.
 */
package unnamed;

public interface ColorChangeListener {

    void onColorChanged(int id);
}
