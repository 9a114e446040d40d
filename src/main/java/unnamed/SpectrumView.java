/*
 * Draws 64 vertical bars for a values array scaled 0 to 100, in a square plot placed on a
 * two-column grid by creation order. Each new view takes the next graphIndex from the static
 * instanceCount. onSizeChanged() derives the plot's side, position and bar width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SpectrumView extends View {
    private final int barCount;
    private final float strokeWidth;
    protected int[] barColors;
    protected float[] values;
    protected float barWidth;
    protected float barSpacing;
    protected float height;
    private float translateX;
    private float translateY;
    private final Paint barPaint;
    private final Paint linePaint;

    public static int instanceCount = 0;
    public int graphIndex = 0;
    private int graphColor = Color.WHITE;
    private float[] gridLines;
    public SpectrumView(Context context) {
        super(context);

        this.barWidth = 0.0f;
        this.barSpacing = 0.0f;
        this.strokeWidth = 10f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;

        ++instanceCount;
        this.graphIndex = instanceCount;

        this.linePaint = new Paint();
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStrokeWidth(strokeWidth);

        this.barCount = 64;
        this.barColors = new int[this.barCount];

        this.barPaint = new Paint();
    }

    public final float getYForValue(float val) {
        // Maps 0 to the bottom and 100 to the top: with height 540, a value of 25 gives y = 405.
        return this.height - this.height * (val / 100.0f);
    }

    public final void setValues(float[] values) {
        // Keeps the caller's array itself and schedules a redraw.
        this.values = values;
        this.invalidate();
    }

    public final float getBarHeight(float f) {
        return this.height * (Math.abs(f) / 100.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(this.translateX, this.translateY);
        if (this.gridLines != null) {
            canvas.drawLines(this.gridLines, this.linePaint);
        }

        if (this.values != null) {
            float x = this.barSpacing;

            for (int i = 0; i < this.barCount; i++) {
                // values must hold at least 64 entries.
                float val = this.values[i];
                int color = this.barColors[i];
                if (color != 0) {
                    this.barPaint.setColor(color);
                } else {
                    this.barPaint.setColor(graphColor);
                }

                canvas.drawLine(x, this.height, x, this.getYForValue(val), this.barPaint);
                // A highlight from setColorIndex() lasts for one draw; after that the bar falls
                // back to graphColor.
                this.barColors[i] = graphColor;
                x += this.barWidth + this.barSpacing;
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        float spacing = 2f;
        // The side of the square plot is half the view width, using integer division: a width of
        // 1080 gives 540.
        this.height = width / 2;

        // Odd indexes go in the left column and even ones in the right. (graphIndex - 1) / 2 uses
        // integer division, so views 3 and 4 share the second row at y = height.
        if (this.graphIndex % 2 != 0) {
            this.translateX = 0f;
        } else {
            this.translateX = this.height;
        }

        this.translateY = (graphIndex - 1) / 2 * this.height;

        this.barSpacing = spacing;
        // Leaves 2 px of spacing per bar: 540 - 128 = 412 spread over 64 bars gives 6.4375 px.
        this.barWidth = (this.height - spacing * this.barCount) / this.barCount;
        this.barPaint.setColor(graphColor);
        this.barPaint.setStrokeWidth(this.barWidth);
        // Two segments: the left edge and the bottom edge.
        this.gridLines = new float[]{0f, 0f, 0f, this.height, 0f, this.height, this.height, this.height};
    }

    public final void setColorIndex(int index) {
        this.barColors[index] = Color.BLUE;
    }

    public void setGraphColor(int col) {
        this.graphColor = col;
        this.barPaint.setColor(graphColor);
    }
}
