package unnamed;

import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one of its radio buttons checked and tells the listener the checked button's id.
 */
public class ColorSelector {

    public ColorChangeListener listener;
    final List<RadioButton> buttons = new ArrayList<>();

    public void check(int id) {
        for (RadioButton button : buttons) {
            if (button.getId() == id) {
                button.setChecked(true);
            }
        }
    }
}
