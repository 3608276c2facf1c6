package com.fenrato.widget.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Bar indicator drawn as an arc on its radial scale, from the minimum to the (animated) maximum.
 * The arc lies at location (a fraction of the scale's radius) and is barWidth wide.
 */
public class GaugeRadialBarIndicator extends GaugeBarIndicator
{
    // the paint and rect used to draw the arc; created in init(), see GaugeBarIndicator
    private Paint barPaint;
    private RectF arcRect;

    public GaugeRadialBarIndicator(Context context)
    {
        this(context, null);
    }

    public GaugeRadialBarIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GaugeRadialBarIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init()
    {
        super.init();
        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float startAngle = scale.getLocation(minimum);
        float sweepAngle = scale.getLocation(drawMaximum) - startAngle;
        float radius = scale.getOnScreenValue(location);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        barPaint.set(fillPaint);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(cap == GaugeBarIndicatorCapMode.ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, barPaint);
    }
}
