/*
 * Builds a bare LinearLayout for the given context, with the default horizontal orientation and no
 * children.
 */
package com.dorlavia.android.util;

import android.content.Context;
import android.widget.LinearLayout;

public final class Style {

    public static LinearLayout createLayout(Context context) {
        return new LinearLayout(context);
    }
}
