/*
 * A click builds the swatches, preselects the one matching the stored int, and persists the pick
 * at once. Because factor is applied both when matching and when storing, a stored value compares
 * equal to its swatch.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Opens a dialog listing a few colours as swatches; the picked colour, adjusted by factor, is
 * stored as an int under the key.
 */
public class ColorPreference extends Preference {

	/**
	 * Eight choices in dialog order; the tapped index maps back into this array.
	 */
	private static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.CYAN, Color.MAGENTA };

	private final int defaultColor;

	/**
	 * Alpha scale for ColorHelper.adjust; 1 leaves the alpha at 0xFF, so colours stay opaque.
	 */
	private final float factor;

	public ColorPreference(Context context, String key) {
		this(context, key, Color.WHITE, 1f);
	}

	public ColorPreference(Context context, String key, int defaultColor, float factor) {
		super(context);
		this.defaultColor = defaultColor;
		this.factor = factor;
		setKey(key);
		// The key also serves as the StringResources key for the title.
		setTitle(StringResources.getString(key));
	}

	@Override
	protected void onClick() {
		int current = getPersistedInt(defaultColor);
		CharSequence[] swatches = new CharSequence[COLORS.length];
		// -1 preselects no row, which happens when the stored value matches none of the adjusted
		// colours.
		int checked = -1;
		for (int i = 0; i < COLORS.length; i++) {
			int color = ColorHelper.adjust(COLORS[i], factor);
			// Eight full-block characters in the span colour, shown as a bar.
			SpannableString swatch = new SpannableString("\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588");
			swatch.setSpan(new ForegroundColorSpan(color), 0, swatch.length(), 0);
			swatches[i] = swatch;
			if (color == current) {
				checked = i;
			}
		}
		new AlertDialog.Builder(getContext()).setTitle(getTitle())
				.setSingleChoiceItems(swatches, checked, (dialog, which) -> {
					persistInt(ColorHelper.adjust(COLORS[which], factor));
					// Dismissing on the first tap makes the list a one-tap picker.
					dialog.dismiss();
				}).show();
	}
}
