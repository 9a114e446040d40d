/*
 * Draws a windmill: a fixed big propeller, and above it a prebuilt propeller bitmap that turns
 * faster as blowLevel rises, with blowLevel fed by the sound player's volume listener.
 * rebuildLayers loads the theme bitmaps, fits their placements to the view size, tints the paints
 * from preferences and composites rod, small propeller and button into propellerBitmap.
 * onSizeChanged and onWindowVisibilityChanged call rebuildLayers. onDraw adds rotation and posts
 * frameTask about 50 ms later. frameTask invalidates to keep the loop running, pulses the flash
 * and vibrator, and ends the loop once idle. setIncrease restarts it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.windmill.Application;

public final class PropellerView extends View {

	/**
	 * Written by the volume listener and read by onDraw and frameTask; at 1 a frame turns 30
	 * degrees.
	 */
	float blowLevel;
	/**
	 * The first and last stops are equal so the sweep has no seam where it wraps at 0/360 degrees;
	 * each stop has a quarter-opacity alpha.
	 */
	private static final int[] GRADIENT_COLORS = {0x40FF0000, 0x40FF00FF, 0x400000FF, 0x4000FFFF, 0x4000FF00,
			0x40FFFF00, 0x40FF0000};

	private final Paint rodPaint;
	private final Paint smallPropellerPaint;
	private final Paint bigPropellerPaint;
	private final Paint buttonPaint;

	/**
	 * While true, the frame loop keeps running even if blowLevel has dropped to nearly zero.
	 */
	private boolean increasing;
	// Stops once idle; otherwise flashes and vibrates more often as the level rises, then redraws.
	private final Runnable frameTask = new Runnable() {

		@Override
		public void run() {
			// Not increasing and blowLevel at most 0.01. Returning without invalidate()
			// ends the frame loop, so only setIncrease(true) or a new onDraw restarts it.
			if (!increasing && !(blowLevel > 0.01f)) {
				Application.getSoundPlayer(getContext()).stop();
				return;
			}

			if (blowLevel > 0.05f) {
				long time = System.currentTimeMillis();
				// The pulse interval shrinks as the level grows: 0.05 gives 1905 ms, 0.5 gives
				// 1050 ms and 1.0 gives 100 ms.
				int delay = (int) (2000 + blowLevel * -1900);
				long elapsedTime = time - lastBlowTime;
				// A pulse fires only once strictly more than delay ms have passed since the last
				// one.
				if (delay - elapsedTime < 0) {
					if (SettingsFragment.isFlashOn(preferences)) {
						BlowController.getInstance(getContext()).setActive(true);
						// stopBlowTask switches the flash off again, so each pulse lasts about 50
						// ms.
						postDelayed(stopBlowTask, 50);
					}
					if (SettingsFragment.isVibrationEnabled(preferences) && vibrator != null) {
						try {
							vibrator.vibrate(50);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					// Updated even when flash and vibration are both off, so the interval restarts
					// the same way in every case.
					lastBlowTime = time;
				}
			}
			// Triggers onDraw, which posts this task again; this is what keeps the animation
			// looping.
			invalidate();
		}
	};
	private final Runnable stopBlowTask = new Runnable() {

		@Override
		public void run() {
			BlowController.getInstance(getContext()).setActive(false);

		}
	};

	private CanvasHelper.Placement rodFrame;
	private CanvasHelper.Placement smallPropellerFrame;
	private CanvasHelper.Placement bigPropellerFrame;
	private CanvasHelper.Placement buttonFrame;
	private float rotation;

	/**
	 * Top edge of the rotating propeller: 30% of the vertical slack, e.g. height 1000 and frame
	 * height 600 give 120.
	 */
	private int offsetY;
	private ThemeResources theme;
	private Bitmap rodBitmap;
	private Bitmap smallPropellerBitmap;
	private Bitmap gradientBitmap;
	private Bitmap bigPropellerBitmap;
	private Bitmap buttonBitmap;
	/**
	 * Square composite of the small-propeller layers, rebuilt on each rebuildLayers and drawn
	 * rotated in onDraw.
	 */
	private Bitmap propellerBitmap;

	/**
	 * Time of the previous onDraw, used to pace frames about 50 ms apart.
	 */
	private long lastFrameTime;
	private long lastBlowTime;
	private final SharedPreferences preferences;
	private final Vibrator vibrator;

	public PropellerView(final Context context, final SharedPreferences preferences) {
		super(context);
		Application.getSoundPlayer(context).setVolumeListener(new ValueListener() {

			@Override
			public void onValueChanged(float value) {
				blowLevel = value;
			}
		});

		this.preferences = preferences;

		rodPaint = CanvasHelper.createPaint();
		smallPropellerPaint = CanvasHelper.createPaint();
		bigPropellerPaint = CanvasHelper.createPaint();
		buttonPaint = CanvasHelper.createPaint();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Recomputes every layout and tint from the current size and preferences, so preference
	 * changes take effect on the next call.
	 */
	private void rebuildLayers(int availableWidth, int availableHeight) {
		theme = ThemeProvider.getTheme();
		BitmapLoader loader = Application.getBitmapLoader(getContext());

		// Each bitmap is loaded only while its field is null, so later calls reuse the first
		// loaded bitmap.
		if (rodBitmap == null) {
			rodBitmap = loader.load(theme.rod);
		}
		if (smallPropellerBitmap == null) {
			smallPropellerBitmap = loader.load(theme.smallPropeller);
		}
		if (gradientBitmap == null) {
			gradientBitmap = loader.load(theme.gradientPropeller);
		}
		if (bigPropellerBitmap == null) {
			bigPropellerBitmap = loader.load(theme.bigPropeller);
		}
		if (buttonBitmap == null) {
			buttonBitmap = loader.load(theme.button);
		}

		rodFrame = CanvasHelper.fitBitmap(availableWidth, availableHeight, rodBitmap);
		// The height is padded by half before fitting, and the resulting scale is reused for the
		// big propeller and the button so all three share one scale.
		smallPropellerFrame = CanvasHelper.fitSize(availableWidth, availableHeight, smallPropellerBitmap.getWidth(),
				smallPropellerBitmap.getHeight() * 1.5f);
		bigPropellerFrame = CanvasHelper.fitBitmapScaled(availableWidth, availableHeight, bigPropellerBitmap,
				smallPropellerFrame.scale);
		buttonFrame = CanvasHelper.fitBitmapScaled(availableWidth, availableHeight, buttonBitmap,
				smallPropellerFrame.scale);

		// A SRC_ATOP colour filter recolours the bitmap's pixels while keeping the bitmap's own
		// alpha, which keeps the shape.
		int smallPropellerColor = SettingsFragment.getSmallPropellerColor(preferences);
		// Opaque white leaves the paint without a colour filter.
		if (smallPropellerColor != Color.WHITE) {
			smallPropellerPaint.setColorFilter(new PorterDuffColorFilter(smallPropellerColor, PorterDuff.Mode.SRC_ATOP));
		} else {
			smallPropellerPaint.setColorFilter(null);
		}
		int bigPropellerColor = SettingsFragment.getBigPropellerColor(preferences);
		if (bigPropellerColor != Color.WHITE) {
			bigPropellerPaint.setColorFilter(new PorterDuffColorFilter(bigPropellerColor, PorterDuff.Mode.SRC_ATOP));
		} else {
			bigPropellerPaint.setColorFilter(null);
		}
		int rodColor = SettingsFragment.getRodColor(preferences);
		if (rodColor != Color.WHITE) {
			rodPaint.setColorFilter(new PorterDuffColorFilter(rodColor, PorterDuff.Mode.SRC_ATOP));
		} else {
			rodPaint.setColorFilter(null);
		}
		int buttonColor = SettingsFragment.getButtonColor(preferences);
		if (buttonColor != Color.WHITE) {
			buttonPaint.setColorFilter(new PorterDuffColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP));
		} else {
			buttonPaint.setColorFilter(null);
		}

		offsetY = (int) ((availableHeight - smallPropellerFrame.height) * 0.3);

		if (propellerBitmap != null) {
			// Releases the previous composite's pixel memory before a new one of the possibly new
			// size is made.
			propellerBitmap.recycle();
			propellerBitmap = null;
		}
		int width = smallPropellerFrame.width;
		// Square with the side equal to the small propeller's width, so its centre is (halfHeight,
		// halfHeight) and it rotates in place.
		int height = width;
		int halfHeight = height / 2;
		propellerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas propellerCanvas = new Canvas(propellerBitmap);

		// In gradient mode the rod and the small-propeller tint are not used, and only the
		// gradient bitmap, the rainbow overlay and the untinted button are drawn.
		if (SettingsFragment.isGradientPropeller(preferences)) {
			CanvasHelper.drawBitmap(propellerCanvas, gradientBitmap, 0, 0, width, height);
			Paint paint = new Paint();
			Shader shader = new SweepGradient(halfHeight, halfHeight, GRADIENT_COLORS, null);
			paint.setShader(shader);
			// SRC_ATOP paints the sweep only over pixels the gradient bitmap already covers,
			// leaving transparent areas clear.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			propellerCanvas.drawCircle(halfHeight, halfHeight, halfHeight, paint);

			// Centres the button on the composite: with side 400 and a button 80 wide it spans 160
			// to 240.
			CanvasHelper.drawBitmap(propellerCanvas, buttonBitmap, halfHeight - buttonFrame.width / 2,
					halfHeight - buttonFrame.height / 2, halfHeight + buttonFrame.width / 2,
					halfHeight + buttonFrame.height / 2);
		}
		else {
			// Layers draw in order rod, propeller, button, each through its own tinted paint.
			CanvasHelper.drawBitmapWithPaint(propellerCanvas, rodBitmap, 0, 0, width, height, rodPaint);
			CanvasHelper.drawBitmapWithPaint(propellerCanvas, smallPropellerBitmap, 0, 0, width, height,
					smallPropellerPaint);
			CanvasHelper.drawBitmapWithPaint(propellerCanvas, buttonBitmap, halfHeight - buttonFrame.width / 2,
					halfHeight - buttonFrame.height / 2, halfHeight + buttonFrame.width / 2,
					halfHeight + buttonFrame.height / 2, buttonPaint);
		}

		// Redraws with the new layers and, through onDraw, restarts the frame loop.
		invalidate();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Rotation grows by the level each frame: 0.5 adds 15 degrees.
		float step = (30 * blowLevel);
		rotation += step;

		if (bigPropellerBitmap != null) {
			// Drawn before the canvas is rotated, so it stays still; its top sits half the rod
			// height below offsetY.
			CanvasHelper.drawBitmapWithPaint(canvas, bigPropellerBitmap, bigPropellerFrame.left,
					offsetY + rodFrame.height / 2, bigPropellerFrame.left + bigPropellerFrame.width,
					offsetY + rodFrame.height / 2 + bigPropellerFrame.height, bigPropellerPaint);
		}
		if (propellerBitmap != null) {
			// Pivots on the horizontal centre of the area and the vertical centre of the square
			// composite.
			canvas.rotate(rotation, smallPropellerFrame.areaWidth / 2, offsetY + smallPropellerFrame.width / 2);

			CanvasHelper.drawBitmapAt(canvas, propellerBitmap, smallPropellerFrame.left, offsetY);
		}

		long now = System.currentTimeMillis();
		// Aims at 50 ms per frame: if 20 ms have passed since the last frame the next waits 30 ms,
		// and past 50 ms it waits 0.
		long delay = 50 - (now - lastFrameTime);
		if (delay < 0) {
			delay = 0;
		}
		lastFrameTime = now;
		postDelayed(frameTask, delay);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rebuildLayers(w, h);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// A non-null rodBitmap means a layout already exists, so this reapplies preferences such
		// as colours that may have changed while hidden.
		if (rodBitmap != null && visibility == VISIBLE) {
			rebuildLayers(getWidth(), getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected final void setIncrease(boolean increase) {
		// Only a change from false to true invalidates, which restarts a frame loop that frameTask
		// has stopped.
		if (increase != increasing && increase) {
			invalidate();
		}
		increasing = increase;
	}

	static void doNothing() {
	}
}
