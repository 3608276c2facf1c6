package com.fenrato.android.primitives.widget.border;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * A container that draws a border around its content.
 */
public class RadBorder extends FrameLayout {
    private final Paint borderPaint = new Paint();

    public RadBorder(Context context) {
        super(context);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(0);
        this.borderPaint.setColor(Color.TRANSPARENT);
        setWillNotDraw(false);
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderThickness(int thickness) {
        this.borderPaint.setStrokeWidth(thickness);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.borderPaint.getStrokeWidth() > 0) {
            float half = this.borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, this.borderPaint);
        }
    }
}
