package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The touch surface of the blow screen: the icon bar on top, the propeller filling the rest.
 */
public class BlowTouchView extends LinearLayout {

    public BlowTouchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setTop(View view) {
        addView(view, 0);
    }

    public void setCenter(View view) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
