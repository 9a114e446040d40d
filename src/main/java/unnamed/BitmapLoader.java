/*
 * Decodes drawable resources into bitmaps through the stored context; each call decodes anew, and
 * BitmapFactory returns null when the resource cannot be decoded.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
	private final Context context;

	public BitmapLoader(Context context) {
		this.context = context;
	}

	public Bitmap load(int drawableId) {
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}
}
