package com.fenrato.widget.indicators;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.fenrato.widget.gauge.R;

/**
 * A needle drawn as a trapezoid from the center, rotated to the scale position of drawValue, with
 * a circular cap drawn on top. A scale must be set before the view is drawn.
 */
public class GaugeRadialNeedle extends GaugeIndicator
{
    // The needle length to radius ratio
    private float length;
    // The bottom width of the needle
    private float bottomWidth;
    // The top with of the needle
    private float topWidth;
    // The radius of the needle cap
    private float circleRadius;
    // The inner radius of the needle cap
    private float circleInnerRadius;
    // The offset from the center
    private float offset;

    private Paint circleFillPaint;
    private int circleFillColor;
    private Paint circleStrokePaint;
    private int circleStrokeColor;

    // The value that the needle points to
    private float value;
    // The drawn value, used during animation
    protected float drawValue;
    // The value from which the animation starts
    private float animationStartValue;

    // the path used to draw the needle
    private Path path;
    // the rect used to draw the cap
    private RectF circleRect;

    // whether the animator is running (used on API 11+)
    private boolean animationRunning;

    // set when the animationStartValue is manually changed
    private boolean didSetAnimationStart;

    public GaugeRadialNeedle(Context context)
    {
        this(context, null);
    }

    public GaugeRadialNeedle(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The base constructor calls init() and then initWithXml(). Fields here have no initializers,
     * so the values those methods set are kept.
     */
    public GaugeRadialNeedle(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initWithXml(TypedArray attributes)
    {
        super.initWithXml(attributes);

        this.length = attributes.getFloat(R.styleable.GaugeRadialNeedle_length, 0.8f);
        this.bottomWidth = attributes.getFloat(R.styleable.GaugeRadialNeedle_bottomWidth, 15f);
        this.topWidth = attributes.getFloat(R.styleable.GaugeRadialNeedle_topWidth, 0f);
        this.circleRadius = attributes.getFloat(R.styleable.GaugeRadialNeedle_circleRadius, 25f);
        this.circleInnerRadius = attributes.getFloat(R.styleable.GaugeRadialNeedle_circleInnerRadius, 0f);
        this.offset = attributes.getFloat(R.styleable.GaugeRadialNeedle_offset, 0f);
        // These setters dereference the cap paints, which init() creates before this runs.
        this.setCircleFillColor(attributes.getColor(R.styleable.GaugeRadialNeedle_circleFillColor, Color.argb(255, 69, 121, 251)));
        this.setCircleStrokeColor(attributes.getColor(R.styleable.GaugeRadialNeedle_circleStrokeColor, Color.TRANSPARENT));
        // Goes through setValue, so without animation drawValue matches value. No listener can be
        // registered yet.
        this.setValue(attributes.getFloat(R.styleable.GaugeRadialNeedle_value, 0));
        this.animationStartValue = attributes.getFloat(R.styleable.GaugeRadialNeedle_animationStartValue, 0);
    }

    @Override
    protected void init()
    {
        super.init();

        this.path = new Path();
        this.length = 0.8f;
        this.bottomWidth = 15;
        this.topWidth = 0;
        this.circleRadius = 25;
        this.circleInnerRadius = 0;
        this.offset = 0;

        // Paints are created before their color setters, which dereference them.
        this.setCircleStrokePaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        this.setCircleStrokeColor(Color.TRANSPARENT);
        this.setCircleFillPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        this.setCircleFillColor(Color.argb(255, 69, 121, 251));

        this.circleRect = new RectF();

    }

    /**
     * Gets the ratio of needle length to radius.
     */
    public float getLength()
    {
        return length;
    }

    /**
     * Sets the ratio of needle length to radius.
     * @param length
     */
    public void setLength(float length)
    {
        this.length = length;
        requestRender();
    }

    /**
     * Gets the width of the bottom of the needle.
     */
    public float getBottomWidth()
    {
        return bottomWidth;
    }

    /**
     * Sets the width of the bottom of the needle.
     * @param bottomWidth
     */
    public void setBottomWidth(float bottomWidth)
    {
        this.bottomWidth = bottomWidth;
        requestRender();
    }

    /**
     * Gets the width of the top of the needle.
     */
    public float getTopWidth()
    {
        return topWidth;
    }

    /**
     * Sets the width of the top of the needle.
     * @param topWidth
     */
    public void setTopWidth(float topWidth)
    {
        this.topWidth = topWidth;
        requestRender();
    }

    /**
     * Gets the radius of the needle cap.
     */
    public float getCircleRadius()
    {
        return circleRadius;
    }

    /**
     * Sets the radius of the needle cap.
     * @param circleRadius
     */
    public void setCircleRadius(float circleRadius)
    {
        this.circleRadius = circleRadius;
        requestRender();
    }

    /**
     * Gets the inner radius of the needle cap.
     */
    public float getCircleInnerRadius()
    {
        return circleInnerRadius;
    }

    /**
     * Sets the inner radius of the needle cap.
     * @param circleInnerRadius
     */
    public void setCircleInnerRadius(float circleInnerRadius)
    {
        this.circleInnerRadius = circleInnerRadius;
        requestRender();
    }

    /**
     * Gets the offset of the needle from the center of the gauge
     */
    public float getOffset()
    {
        return offset;
    }

    /**
     * Sets the offset of the needle from the center of the gauge
     */
    public void setOffset(float offset)
    {
        this.offset = offset;
        requestRender();
    }

    /**
     * Gets the fill paint of the cap.
     */
    public Paint getCircleFillPaint()
    {
        return circleFillPaint;
    }

    /**
     * Sets the fill paint of the cap.
     * @param circleFillPaint
     */
    public void setCircleFillPaint(Paint circleFillPaint)
    {
        this.circleFillPaint = circleFillPaint;
        this.circleFillPaint.setStyle(Paint.Style.FILL);
        requestRender();
    }

    /**
     * Gets the fill color of the cap.
     */
    public int getCircleFillColor()
    {
        return circleFillColor;
    }

    /**
     * Sets the fill color of the cap.
     * @param circleFillColor
     */
    public void setCircleFillColor(int circleFillColor)
    {
        this.circleFillColor = circleFillColor;
        circleFillPaint.setColor(circleFillColor);
        requestRender();
    }

    /**
     * Gets the stroke paint of the cap.
     */
    public Paint getCircleStrokePaint()
    {
        return circleStrokePaint;
    }

    /**
     * Sets the stroke paint of the cap.
     * @param circleStrokePaint
     */
    public void setCircleStrokePaint(Paint circleStrokePaint)
    {
        this.circleStrokePaint = circleStrokePaint;
        this.circleStrokePaint.setStyle(Paint.Style.STROKE);
        requestRender();
    }

    /**
     * Gets the stroke color of the cap.
     */
    public int getCircleStrokeColor()
    {
        return circleStrokeColor;
    }

    /**
     * Sets the stroke color of the cap.
     * @param circleStrokeColor
     */
    public void setCircleStrokeColor(int circleStrokeColor)
    {
        this.circleStrokeColor = circleStrokeColor;
        circleStrokePaint.setColor(circleStrokeColor);
    }

    /**
     * Gets the value that the needle points to.
     */
    public float getValue()
    {
        return value;
    }

    /**
     * Sets the value that the needle points to. If animated, perform the calculations for animation.
     * @param value
     */
    @TargetApi(11)
    public void setValue(float value)
    {
        this.value = value;
        // The listener is told synchronously, before the redraw or animation starts.
        if (this.onValueChangedListener != null) {
            this.onValueChangedListener.valueChanged(this);
        }
        if (animated) {
            startAnimation();
        } else {
            drawValue = value;
            requestRender();
        }
    }

    public float getAnimationStartValue()
    {
        return animationStartValue;
    }

    /**
     * Sets the new animation start value. Optional, defaults to the current drawn value.
     * Will be used only when animated
     * @param animationStartValue
     */
    public void setAnimationStartValue(float animationStartValue)
    {
        this.animationStartValue = animationStartValue;
        this.didSetAnimationStart = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float centerX = getLeft() + getWidth() / 2;
        float centerY = getTop() + getHeight() / 2;

        drawNeedle(canvas, centerX, centerY);
        drawCircle(canvas, centerX, centerY);
    }

    private void drawNeedle(Canvas canvas, float centerX, float centerY)
    {
        path.reset();

        // Integer division: a 301 by 200 view gives radius 100, and length 0.8 makes the needle 80
        // long.
        float radius = Math.min(getWidth(), getHeight()) / 2;
        float realLength = radius * length;

        // Throws if no scale is set. The result goes to canvas.rotate, so it is in degrees.
        float angle = scale.getLocation(drawValue);

        // Saved and restored so the rotation does not apply to the cap drawn afterwards.
        canvas.save();
        canvas.translate(centerX, centerY);
        // The path points up, so adding 90 makes scale angle 0 point right. Angles grow clockwise,
        // so 90 points down.
        canvas.rotate(angle + 90);
        canvas.translate(-centerX, -centerY);

        // Applied after rotating, so the offset moves the base along the needle's axis. A positive
        // offset pulls the base back past the center, away from the tip.
        centerY += offset;
        // Trapezoid with bottomWidth at the base and topWidth at the tip; the default topWidth 0
        // gives a triangle.
        path.moveTo(centerX, centerY);
        path.lineTo(centerX - bottomWidth / 2, centerY);
        path.lineTo(centerX - topWidth / 2, centerY - realLength);
        path.lineTo(centerX + topWidth / 2, centerY - realLength);
        path.lineTo(centerX + bottomWidth / 2, centerY);
        path.close();

        // Fill is drawn after the stroke and covers its inner half.
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);

        canvas.restore();
    }

    private void drawCircle(Canvas canvas, float centerX, float centerY)
    {
        // reset keeps the fill type, so after the first frame the needle path is EVEN_ODD too.
        // That does not change how a simple trapezoid fills.
        path.reset();
        // The inner oval punches a hole: radius 25 with inner radius 10 leaves a ring 15 wide, and
        // inner radius 0 leaves a solid disc.
        path.setFillType(Path.FillType.EVEN_ODD);

        circleRect.set(centerX - circleRadius, centerY - circleRadius,
                       centerX + circleRadius, centerY + circleRadius);
        path.addOval(circleRect, Path.Direction.CW);

        circleRect.set(centerX - circleInnerRadius, centerY - circleInnerRadius,
                       centerX + circleInnerRadius, centerY + circleInnerRadius);
        path.addOval(circleRect, Path.Direction.CW);

        // Here the stroke is drawn last, so it shows at full width over the fill.
        canvas.drawPath(path, circleFillPaint);
        canvas.drawPath(path, circleStrokePaint);
    }

    @TargetApi(11)
    @Override
    public void startAnimation()
    {
        // The scale is needed for its minimum. Without an animator or a scale nothing happens and
        // drawValue is unchanged.
        if (this.animator == null || this.scale == null) {
            return;
        }

        // Cancelling fires onAnimationCancel, which clears animationRunning before the restart.
        if (this.animationRunning) {
            this.animator.cancel();
        }

        // A drawn value below the scale minimum restarts from the minimum: with minimum 0 and
        // drawValue -5 the animation starts at 0. Unlike the bar, a value already at the target is
        // not reset.
        if (this.drawValue < this.scale.getMinimum()) {
            this.drawValue = this.scale.getMinimum();
        }

        float startValue = didSetAnimationStart ? animationStartValue : drawValue;
        this.animator.setFloatValues(startValue, value);

        this.animator.start();
    }

    @TargetApi(11)
    @Override
    protected void setupValueAnimator()
    {
        super.setupValueAnimator();

        // Unlike the bar indicator, rendering is not suspended during the animation, so
        // requestRender calls from other setters still redraw.
        this.animator.addListener(new ValueAnimator.AnimatorListener() {

            public void onAnimationStart(Animator animation)
            {
                GaugeRadialNeedle.this.animationRunning = true;
            }

            public void onAnimationEnd(Animator animation)
            {
                GaugeRadialNeedle.this.animationRunning = false;
            }

            public void onAnimationCancel(Animator animation)
            {
                GaugeRadialNeedle.this.animationRunning = false;
            }

            public void onAnimationRepeat(Animator animation)
            {}
        });

        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation)
            {
                drawValue = (Float)animation.getAnimatedValue();
                invalidate();
            }

        });
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        // Only the value and animation start are saved; geometry and colors are not.
        ss.savedValue = this.value;
        ss.savedAnimationStart = this.animationStartValue;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.value = ss.savedValue;
        // The restored needle is drawn at its value without animating.
        this.drawValue = this.value;
        this.animationStartValue = ss.savedAnimationStart;
    }

    static class SavedState extends View.BaseSavedState {
        float savedValue;
        float savedAnimationStart;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read in the order writeToParcel writes: value, then animation start.
            savedValue = in.readFloat();
            savedAnimationStart = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(savedValue);
            out.writeFloat(savedAnimationStart);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
