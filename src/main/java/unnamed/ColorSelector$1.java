package unnamed;

import android.widget.CompoundButton;
import android.widget.RadioButton;

public class ColorSelector$1 implements CompoundButton.OnCheckedChangeListener {

    private final ColorSelector selector;

    public ColorSelector$1(ColorSelector selector) {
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
