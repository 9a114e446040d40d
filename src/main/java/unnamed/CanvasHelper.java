/*
 * fitSize finds the largest uniform scale that fits both dimensions, and fitBitmapScaled takes the
 * caller's scale instead. Both pass through place, which truncates the scaled size and computes
 * the horizontal offset. The draw helpers then paint at the resulting spot, and the vertical
 * position is left to the caller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Fits bitmaps into an area, keeping their aspect and centring them horizontally, and draws them.
 */
public final class CanvasHelper {

	/**
	 * A plain result holder filled by place; left goes negative when the scaled width exceeds
	 * areaWidth.
	 */
	public static final class Placement {
		public int left;
		public int width;
		public int height;
		public int areaWidth;
		public float scale;
	}

	public static int dpToPx(Context context, int dp) {
		// Scales by display density, and the cast truncates: 1 dp at density 1.5 gives 1 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static Paint createPaint() {
		// Bitmap filtering smooths scaled bitmaps, and anti-aliasing smooths edges.
		return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public static Placement fitBitmap(int areaWidth, int areaHeight, Bitmap bitmap) {
		return fitSize(areaWidth, areaHeight, bitmap.getWidth(), bitmap.getHeight());
	}

	public static Placement fitSize(int areaWidth, int areaHeight, float width, float height) {
		// Float division keeps fractions: area 200×300 and image 100×50 give min(2.0, 6.0) = 2, so
		// 200×100 with left 0.
		return place(areaWidth, width, height, Math.min(areaWidth / width, areaHeight / height));
	}

	public static Placement fitBitmapScaled(int areaWidth, int areaHeight, Bitmap bitmap, float scale) {
		return place(areaWidth, bitmap.getWidth(), bitmap.getHeight(), scale);
	}

	private static Placement place(int areaWidth, float width, float height, float scale) {
		Placement placement = new Placement();
		placement.scale = scale;
		placement.width = (int) (width * scale);
		placement.height = (int) (height * scale);
		// Integer division rounds down: an area of 201 and a width of 100 give left 50.
		placement.left = (areaWidth - placement.width) / 2;
		placement.areaWidth = areaWidth;
		return placement;
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, int left, int top, int right, int bottom) {
		drawBitmapWithPaint(canvas, bitmap, left, top, right, bottom, null);
	}

	public static void drawBitmapWithPaint(Canvas canvas, Bitmap bitmap, int left, int top, int right, int bottom,
			Paint paint) {
		// A null source rect stretches the whole bitmap into the destination; a null paint draws
		// with default settings.
		canvas.drawBitmap(bitmap, null, new Rect(left, top, right, bottom), paint);
	}

	public static void drawBitmapAt(Canvas canvas, Bitmap bitmap, int left, int top) {
		// Draws at the bitmap's own pixel size, without scaling.
		canvas.drawBitmap(bitmap, left, top, null);
	}
}
