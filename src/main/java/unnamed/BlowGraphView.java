/*
 * Draws a BlowDetector's spectrum with its state on top: a blue line at minLevel, a level line
 * that setBlow() turns red or green, and a four-line band showing the corridor that checkPeak()
 * tests. It reads the detector's fields directly, so it shows the values of the latest analysed
 * frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BlowGraphView extends SpectrumView {
    private final Paint bluePaint;
    private final BlowDetector analyzer;
    private final Paint redPaint;
    private final float[] lines;
    private final Paint statusPaint;
    private float blow;

    public BlowGraphView(Context context, BlowDetector analyzer) {
        super(context);
        this.lines = new float[16];
        this.analyzer = analyzer;
        this.bluePaint = new Paint();
        this.bluePaint.setColor(Color.BLUE);
        this.bluePaint.setStrokeWidth(2.0F);
        this.redPaint = new Paint();
        this.redPaint.setColor(Color.RED);
        this.redPaint.setStrokeWidth(2.0F);
        this.statusPaint = new Paint();
        this.statusPaint.setColor(Color.RED);
        this.statusPaint.setStrokeWidth(2.0F);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (super.values != null) {
            super.onDraw(canvas);
            // getBarHeight() takes the absolute value, so negative decibels become a distance from
            // the top: -30 on a 540-pixel plot gives y = 162.
            float minLevelHeight = getBarHeight(this.analyzer.minLevel);
            float levelHeight = getBarHeight(this.analyzer.level);
            // The plot is square, so height also serves as its width.
            canvas.drawLine(0.0F, minLevelHeight, super.height, minLevelHeight, this.bluePaint);
            canvas.drawLine(0.0F, levelHeight, super.height, levelHeight, this.redPaint);
            // Same half-width as the maxDistance in checkPeak().
            float range = this.analyzer.peaks[1] * this.analyzer.getTolerance();
            float peak1Y = getYForValue(this.analyzer.peaks[1] + range);
            float peak2Y = getYForValue(this.analyzer.peaks[1] - range);
            // The band ends where checkPeak() stops. Clamping keeps the values lookup in range
            // when peakIndices[0] is below 6.
            int index = this.analyzer.peakIndices[0] - 6;
            if (index < 0) {
                index = 0;
            }

            float indexHeight = super.values[index];
            float indexY1 = getYForValue(indexHeight + range);
            float indexY2 = getYForValue(indexHeight - range);
            // x is the bin index times the bar pitch.
            float x1 = (super.barWidth + super.barSpacing) * this.analyzer.peakIndices[1];
            float x2 = (super.barWidth + super.barSpacing) * index;
            // Four segments: the upper edge, the lower edge, then the vertical sides at each end.
            this.lines[0] = x1;
            this.lines[1] = peak1Y;
            this.lines[2] = x2;
            this.lines[3] = indexY1;
            this.lines[4] = x1;
            this.lines[5] = peak2Y;
            this.lines[6] = x2;
            this.lines[7] = indexY2;
            this.lines[8] = x1;
            this.lines[9] = peak1Y;
            this.lines[10] = x1;
            this.lines[11] = peak2Y;
            this.lines[12] = x2;
            this.lines[13] = indexY1;
            this.lines[14] = x2;
            this.lines[15] = indexY2;
            canvas.drawLines(this.lines, this.statusPaint);
        }

    }

    /**
     * Below the floor the band is drawn in color 0, which is fully transparent. Above the floor it
     * is red for a zero score and green otherwise.
     */
    public final void setBlow(float blow) {
        this.blow = blow;
        if (this.analyzer.level < this.analyzer.minLevel) {
            this.redPaint.setColor(Color.RED);
            this.statusPaint.setColor(0);
        } else {
            this.redPaint.setColor(Color.GREEN);
            if (this.blow == 0.0F) {
                this.statusPaint.setColor(Color.RED);
            } else {
                this.statusPaint.setColor(Color.GREEN);
            }
        }

    }
}
