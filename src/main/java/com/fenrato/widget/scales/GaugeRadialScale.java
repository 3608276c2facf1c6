/*
 * Draws a circular gauge scale made of an arc, major and minor tick marks, and value labels, all
 * around one shared center. Angles are in degrees, measured clockwise from the positive x axis as
 * Canvas uses. The base constructor calls init and then initWithXml, so any layout attributes
 * overwrite the defaults set below. Each onDraw first recomputes the pixel radius and center,
 * which drawTick and drawLabels then read, so those helpers only give correct results inside a
 * draw pass. getLocation maps a value linearly onto the sweep, and getOnScreenValue turns the
 * fractional radius into pixels.
 */
package com.fenrato.widget.scales;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fenrato.widget.gauge.R;

/**
 * Scale which draws a circular gauge.
 */
public class GaugeRadialScale extends GaugeScale {
    private float startAngle;
    private float sweepAngle;
    /**
     * Fraction of half the view's smaller side; a value of 1 reaches the nearer edges.
     */
    private float radius;

    private Point center;
    /**
     * Pixel radius, recomputed at the start of every onDraw.
     */
    private float denormalizedRadius;

    /**
     * Allocated once in init and reset on each draw.
     */
    private RectF arcRect;
    private Rect labelsRect;

    public GaugeRadialScale(Context context) {
        this(context, null);
    }

    public GaugeRadialScale(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaugeRadialScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initWithXml(TypedArray attributes) {
        super.initWithXml(attributes);

        // These fallbacks match the values init already set.
        startAngle = attributes.getFloat(R.styleable.GaugeRadialScale_startAngle, 135f);
        sweepAngle = attributes.getFloat(R.styleable.GaugeRadialScale_sweepAngle, 270f);
        radius = attributes.getFloat(R.styleable.GaugeRadialScale_radius, 1f);
    }

    @Override
    protected void init() {
        super.init();

        startAngle = 135f;
        sweepAngle = 270f;
        radius = 1f;

        center = new Point();
        arcRect = new RectF();

        labelsRect = new Rect();
    }

    /**
     * Gets the start angle of the scale.
     */
    public float getStartAngle() {
        return startAngle;
    }

    /**
     * Sets the start angle of the scale.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        // The setters here only store the value; requestRender posts a single invalidate, so
        // several changes before the next frame cause one redraw.
        requestRender();
    }

    /**
     * Gets the sweep angle of the scale.
     */
    public float getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Sets the sweep angle of the scale.
     */
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        requestRender();
    }

    /**
     * Gets the radius of the scale.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Sets the radius of the scale.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base draw fills the whole view with fillPaint, so it must run before the arc and
        // ticks for them to stay on top.
        super.onDraw(canvas);

        // For example, a 400x300 view with radius 0.8 gives 150 * 0.8 = 120 px.
        denormalizedRadius = getOnScreenValue(radius);
        // Midpoint of the view in its own coordinates; integer division drops a half pixel.
        center.set(getWidth() / 2, getHeight() / 2);

        if (lineVisible) {
            float left = center.x - denormalizedRadius;
            float right = center.x + denormalizedRadius;
            float top = center.y - denormalizedRadius;
            float bottom = center.y + denormalizedRadius;

            // A square bounding box around the center, so drawArc traces a true circular arc.
            arcRect.set(left, top, right, bottom);
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, strokePaint);
        }

        drawTicks(canvas);
        drawLabels(canvas);
    }

    private void drawTicks(Canvas canvas) {
        if (!ticksVisible) {
            return;
        }

        // Using count - 1 gaps puts the first and last ticks at both ends: 270 / 5 = 54 degrees,
        // giving ticks at 135, 189, ..., 405.
        float majorTicksDistance = sweepAngle / (majorTicksCount - 1);

        for (int i = 0; i < majorTicksCount; i++) {
            float majorTickAngle = startAngle + majorTicksDistance * i;

            drawTick(canvas, majorTickAngle, majorTicksWidth, majorTicksHeight, majorTicksStrokePaint, majorTicksFillPaint);

            // Minor ticks only fill the gaps between majors, so none follow the last major tick.
            if (i != majorTicksCount - 1) {
                // Each interval has count + 1 gaps: 54 / 5 = 10.8 degrees with the default 4 minor
                // ticks.
                float minorTickDistance = majorTicksDistance / (minorTicksCount + 1);
                drawMinorTicks(canvas, minorTickDistance, majorTickAngle);
            }
        }
    }

    private void drawMinorTicks(Canvas canvas, float distance, float majorTickAngle) {
        // Starting at 1 and stopping at count skips offsets 0 and count + 1, where the major ticks
        // already sit.
        for (int i = 1; i <= minorTicksCount; i++) {
            float minorTickAngle = majorTickAngle + distance * i;

            drawTick(canvas, minorTickAngle, minorTicksWidth, minorTicksHeight, minorTicksStrokePaint, minorTicksFillPaint);
        }
    }

    private void drawTick(Canvas canvas, float tickAngle, float width, float height, Paint strokePaint, Paint fillPaint) {
        double tickSin = Math.sin(Math.toRadians(tickAngle));
        double tickCos = Math.cos(Math.toRadians(tickAngle));

        // The transform below pins the tick's top-right corner to the computed point and lays its
        // width along the radius toward the center. INNER ticks therefore hang inward from radius
        // minus ticksOffset, while OUTER ticks must start a full width further out to end at
        // radius plus ticksOffset.
        float radiusOffset = -ticksOffset;
        if (ticksLayoutMode == GaugeScaleTicksLayoutMode.OUTER) {
            radiusOffset = width + ticksOffset;
        }

        float ticksRadius = denormalizedRadius + radiusOffset;
        // y uses sin because canvas y grows downward, which matches drawArc's clockwise angles.
        float tickTop = (float) (center.y + tickSin * ticksRadius);
        float tickLeft = (float) (center.x + tickCos * ticksRadius);
        float tickBottom = tickTop + height;
        float tickRight = tickLeft + width;

        // save and restore keep each tick's rotation from carrying into the next tick or the
        // labels.
        canvas.save();

        canvas.translate(tickLeft, tickTop);
        canvas.rotate(tickAngle);
        canvas.translate(-tickRight, -tickTop);

        // The fill is drawn first so the outline sits on top.
        canvas.drawRect(tickLeft, tickTop, tickRight, tickBottom, fillPaint);
        canvas.drawRect(tickLeft, tickTop, tickRight, tickBottom, strokePaint);

        canvas.restore();
    }

    private void drawLabels(Canvas canvas) {
        if (!isLabelsVisible()) {
            return;
        }

        // Value step between labels: a range of 0 to 100 with 6 labels gives 20, so the labels
        // read 0, 20, ..., 100.
        double labelDistance = (maximum - minimum) / (labelsCount - 1);

        for (int i = 0; i < labelsCount; i++) {
            float value = (float) (minimum + labelDistance * i);
            float angle = getLocation(value);

            double sin = Math.sin(Math.toRadians(angle));
            double cos = Math.cos(Math.toRadians(angle));

            String valueText = labelsFormat.format(value);
            labelsPaint.getTextBounds(valueText, 0, valueText.length(), labelsRect);

            // Labels clear the major ticks by their width plus labelsOffset: with a 150 px radius
            // and the defaults 25 + 40, they sit at 85 px.
            float labelRadius = denormalizedRadius - (majorTicksWidth + labelsOffset);
            if (labelsLayoutMode == GaugeScaleLabelsLayoutMode.OUTER) {
                labelRadius = denormalizedRadius + (majorTicksWidth + labelsOffset);
            }

            // drawText takes the baseline as y, so adding half the text height and subtracting
            // half its width roughly centers the text bounds on the point.
            float top = (float) (center.y + sin * labelRadius + labelsRect.height() / 2.0);
            float left = (float) (center.x + cos * labelRadius - labelsRect.width() / 2.0);

            canvas.drawText(valueText, left, top, labelsPaint);
        }
    }

    @Override
    public float getLocation(float value) {
        double range = maximum - minimum;
        double anglePerValue = sweepAngle / range;

        // With the defaults, 270 / 100 = 2.7 degrees per unit, so the value 20 maps to 135 + 54 =
        // 189 degrees.
        return (float) (startAngle + anglePerValue * (value - minimum));
    }

    @Override
    public float getOnScreenValue(float value) {
        // Integer halving happens before the multiply, so a 301 px side counts as 150.
        return Math.min(getWidth(), getHeight()) / 2 * value;
    }
}
