package unnamed;

import android.widget.CompoundButton;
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

    /**
     * Checking a button unchecks the selector's other buttons and tells its listener.
     */
    public static class CheckListener implements CompoundButton.OnCheckedChangeListener {

        private final ColorSelector selector;

        public CheckListener(ColorSelector selector) {
            this.selector = selector;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                for (RadioButton button : selector.buttons) {
                    if (button != buttonView) {
                        button.setChecked(false);
                    }
                }
                selector.listener.onColorChanged(buttonView.getId());
            }
        }
    }
}
