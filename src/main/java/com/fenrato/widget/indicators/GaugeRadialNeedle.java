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
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.fenrato.widget.gauge.R;

/**
 * Draws a trapezoid needle from the view centre, rotated to the scale's angle for the current
 * value, with a hub circle over its base.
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
    
    private Paint circleFillPaint;
    private int circleFillColor;
    
    private Paint circleStrokePaint;
    private int circleStrokeColor;
    private float circleStrokeWidth;
    
    // The offset from the center
    private float offset;
    // The value that the needle points to
    private float value;
    // The value from which the animation starts
    private float animationStartValue;
    // whether the animator is running (used on API 11+)
    private boolean animationRunning;
    // set when the animationStartValue is manually changed
    private boolean didSetAnimationStart;
    
    // the path used to draw the needle
    private Path path;
    // the rect used to draw the cap
    private RectF circleRect;
    
    // The drawn value, used during animation
    protected float drawValue;
    
    public GaugeRadialNeedle(Context context) {
        this(context, null);
    }

    public GaugeRadialNeedle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The base constructor calls init() and then initWithXml(). Fields here have no initializers,
     * so the values those methods set are kept.
     */
    public GaugeRadialNeedle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void initWithXml(TypedArray ta){
    	super.initWithXml(ta);
    	
    	length = ta.getFloat(R.styleable.GaugeRadialNeedle_length, length);
    	bottomWidth = ta.getFloat(R.styleable.GaugeRadialNeedle_bottomWidth, bottomWidth);
    	// topWidth, value and animationStartValue fall back to 0 rather than to the current field
    	// values.
    	topWidth = ta.getFloat(R.styleable.GaugeRadialNeedle_topWidth, 0.0f);
    	circleRadius = ta.getFloat(R.styleable.GaugeRadialNeedle_circleRadius, circleRadius);
    	circleInnerRadius = ta.getFloat(R.styleable.GaugeRadialNeedle_circleInnerRadius, circleInnerRadius);
    	offset = ta.getFloat(R.styleable.GaugeRadialNeedle_offset, offset);
    	
    	// These setters dereference the cap paints, which init() creates before this runs.
    	setCircleFillColor(ta.getColor(R.styleable.GaugeRadialNeedle_circleFillColor, circleFillColor));
    	
    	setCircleStrokeColor(ta.getColor(R.styleable.GaugeRadialNeedle_circleStrokeColor, circleStrokeColor));
    	
    	// Goes through setValue, so without animation drawValue matches value. No listener can be
    	// registered yet.
    	setValue(ta.getFloat(R.styleable.GaugeRadialNeedle_value, 0.0f));
    	// Assigned directly, so didSetAnimationStart stays false. Animations therefore start from
    	// the drawn value unless setAnimationStartValue is called later.
    	animationStartValue = ta.getFloat(R.styleable.GaugeRadialNeedle_animationStartValue, 0.0f);
    }

    @Override
    protected void init() {
        super.init();
        
        path = new Path();
        
        length = 0.8f;
        // Rounded to whole pixels. At density 1.5 the bottom width is 6px and the circle radius
        // below is 9px.
        bottomWidth = Math.round(4.0f * getResources().getDisplayMetrics().density);
        topWidth = 0.0f;
        
        circleRadius = Math.round(6.0f * getResources().getDisplayMetrics().density);
        circleInnerRadius = 0.0f;
        
        offset = 0.0f;
        
        // Paints are created before their color setters, which dereference them.
        setCircleStrokePaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setCircleStrokeColor(Color.TRANSPARENT);
        
        setCircleFillPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setCircleFillColor(DEFAULT_GAUGE_INDICATOR_COLOR);
        
        circleRect = new RectF();
    }
    
    /**
     * Relative length of the needle when stretched to its maximum. 1.0 means it will be drawn with 
     * the entire radial scale radius length. Default: 0.8
     * Gets the ratio of needle length to radius.
     * @return Relative length
     */
    public float getLength() {
        return length;
    }
    
    /**
     * Sets the ratio of needle length to radius.
     * @param length
     */
    public void setLength(float length) {
        this.length = length;
        requestRender();
    }
    
    /**
     * Width of the lower part of the needle in pixels. The needle is rendered 
     * as a trapezoid, defined through top and bottom widths. Default: 4dp
     * Gets the width of the bottom of the needle.
     * @return Bottom width in pixels
     */
    public float getBottomWidth() {
        return bottomWidth;
    }
    
    /**
     * Sets the width of the bottom of the needle.
     * @param bottomWidth
     */
    public void setBottomWidth(float bottomWidth) {
        this.bottomWidth = bottomWidth;
        requestRender();
    }
    
    /**
     * Width of the top part of the needle in pixels. The needle is rendered 
     * as a trapezoid, defined through top and bottom widths. Default: 0.0
     * Gets the width of the top of the needle.
     * @return Top width in pixels
     */
    public float getTopWidth() {
        return topWidth;
    }
    
    /**
     * Sets the width of the top of the needle.
     * @param topWidth
     */
    public void setTopWidth(float topWidth) {
        this.topWidth = topWidth;
        requestRender();
    }
    
    /**
     * Gets the radius of the needle cap.
     */
    public float getCircleRadius() {
        return circleRadius;
    }
    
    /**
     * Sets the radius of the needle cap.
     * @param circleRadius
     */
    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        requestRender();
    }
    
    /**
     * Gets the inner radius of the needle cap.
     */
    public float getCircleInnerRadius() {
        return circleInnerRadius;
    }
    
    /**
     * Sets the inner radius of the needle cap.
     * @param circleInnerRadius
     */
    public void setCircleInnerRadius(float circleInnerRadius) {
        this.circleInnerRadius = circleInnerRadius;
        requestRender();
    }
    
    /**
     * Distance by which the base of the needle is shifted from the center, along the needle.
     * Gets the offset of the needle from the center of the gauge
     * @return Offset in pixels
     */
    public float getOffset() {
        return offset;
    }

    /**
     * Sets the offset of the needle from the center of the gauge
     */
    public void setOffset(float offset) {
        this.offset = offset;
        requestRender();
    }
    
    /**
     * Gets the fill paint of the cap.
     */
    public Paint getCircleFillPaint() {
        return circleFillPaint;
    }
    
    /**
     * Sets the fill paint of the cap.
     * @param circleFillPaint
     */
    public void setCircleFillPaint(Paint circleFillPaint) {
        this.circleFillPaint = circleFillPaint;
        this.circleFillPaint.setStyle(Paint.Style.FILL);
        requestRender();
    }
    
    /**
     * Gets the fill color of the cap.
     */
    public int getCircleFillColor() {
        return circleFillColor;
    }
    
    /**
     * Sets the fill color of the cap.
     * @param circleFillColor
     */
    public void setCircleFillColor(int circleFillColor) {
        this.circleFillColor = circleFillColor;
        circleFillPaint.setColor(circleFillColor);
        requestRender();
    }
    
    /**
     * Gets the stroke paint of the cap.
     */
    public Paint getCircleStrokePaint() {
        return circleStrokePaint;
    }

    /**
     * Sets the stroke paint of the cap.
     * @param circleStrokePaint
     */
    public void setCircleStrokePaint(Paint circleStrokePaint) {
        this.circleStrokePaint = circleStrokePaint;
        this.circleStrokePaint.setStyle(Paint.Style.STROKE);
        requestRender();
    }
    
    /**
     * Gets the stroke color of the cap.
     */
    public int getCircleStrokeColor() {
        return circleStrokeColor;
    }
    
    /**
     * Sets the stroke color of the cap.
     * @param circleStrokeColor
     */
    public void setCircleStrokeColor(int circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
        circleStrokePaint.setColor(circleStrokeColor);
        requestRender();
    }
    
    public float getCircleStrokeWidth() {
        return circleStrokeWidth;
    }
    
    public void setCircleStrokeWidth(float circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
        circleStrokePaint.setStrokeWidth(circleStrokeWidth);
        requestRender();
    }

    /**
     * Gets the value that the needle points to.
     */
    public float getValue() {
        return value;
    }

    /**
     * Sets the value that the needle points to. If animated, perform the calculations for animation.
     * @param value
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setValue(float value) {
        this.value = value;
        // The listener is told synchronously, before the redraw or animation starts.

        if (onValueChangedListener != null)
            onValueChangedListener.valueChanged(this);
        
        if (animated)
            startAnimation();
        else
        {
            this.drawValue = value;
            requestRender();
        }
    }

    public float getAnimationStartValue() {
        return animationStartValue;
    }

    /**
     * Sets the new animation start value. Optional, defaults to the current drawn value.
     * Will be used only when animated
     * @param animationStartValue
     */
    public void setAnimationStartValue(float animationStartValue) {
        this.animationStartValue = animationStartValue;
        didSetAnimationStart = true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Integer division: a width of 101 gives 50.
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        
        drawNeedle(canvas, x, y);
        drawCircle(canvas, x, y);
    }
    
    private void drawNeedle(Canvas canvas, float x, float y) {
        path.reset();
        
        // Integer division before scaling. A 300x200 view with length 0.8 gives 200/2*0.8 = 80px.
        float drawLength = Math.min(getWidth(), getHeight()) / 2 * length;
        
        // Throws if no scale is set. The result goes to canvas.rotate, so it is in degrees.
        float angle = this.scale.getLocation(this.drawValue);
        
        // Saved and restored so the rotation does not apply to the cap drawn afterwards.
        canvas.save();
        
        canvas.translate(x, y);
        // canvas.rotate takes degrees. The path is built pointing up (negative y), so the extra 90
        // makes an angle of 0 point right and 90 point down.
        canvas.rotate(angle + 90.0f);
        canvas.translate(-x, -y);
        
        // Applied after rotation, so the base and tip both move by offset along the needle axis,
        // away from the tip direction.
        y += offset;
        
        path.moveTo(x, y);
        path.lineTo(x - bottomWidth / 2.0f, y);
        path.lineTo(x - topWidth / 2.0f, y - drawLength);
        path.lineTo(x + topWidth / 2.0f, y - drawLength);
        path.lineTo(x + bottomWidth / 2.0f, y);
        path.close();
        // Trapezoid with bottomWidth at the base and topWidth at the tip; the default topWidth 0
        // gives a triangle.
        
        // Stroke first, then fill, so the fill covers the inner half of the stroke.
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);
        
        canvas.restore();
    }
    
    private void drawCircle(Canvas canvas, float x, float y) {
        // reset keeps the fill type, so after the first frame the needle path is EVEN_ODD too.
        // That does not change how a simple trapezoid fills.
        path.reset();
        // The inner oval punches a hole: radius 25 with inner radius 10 leaves a ring 15 wide, and
        // inner radius 0 leaves a solid disc.
        // EVEN_ODD turns the inner oval into a hole; an inner radius of 0 leaves a full disc. Here
        // the stroke is drawn after the fill, on top.
        path.setFillType(Path.FillType.EVEN_ODD);
        
        circleRect.set(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
        path.addOval(circleRect, Path.Direction.CW);
        
        circleRect.set(x - circleInnerRadius, y - circleInnerRadius, x + circleInnerRadius, y + circleInnerRadius);
        path.addOval(circleRect, Path.Direction.CW);
        
        canvas.drawPath(path, circleFillPaint);
        canvas.drawPath(path, circleStrokePaint);
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startAnimation() {
        // The scale is needed for its minimum. Without an animator or a scale nothing happens and
        // drawValue is unchanged.
        if (animator != null && scale != null) {
            // Cancelling fires onAnimationCancel, which clears animationRunning before the restart.
            if (animationRunning)
                animator.cancel();

            // A drawn value below the scale minimum restarts from the minimum: with minimum 0 and
            // drawValue -5 the animation starts at 0. Unlike the bar, a value already at the target is
            // not reset.
            if (drawValue < scale.getMinimum())
                drawValue = scale.getMinimum();
            
            float beginAnimationValue = didSetAnimationStart ? animationStartValue : drawValue;
            animator.setFloatValues(beginAnimationValue, value);
            animator.start();
        }
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setupValueAnimator() {
        super.setupValueAnimator();
        
        // animationRunning lets a new startAnimation cancel a run that is still in flight.
        // Unlike the bar indicator, rendering is not suspended during the animation, so
        // requestRender calls from other setters still redraw.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animationRunning = true;
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                animationRunning = false;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                animationRunning = false;
            }
        });
        
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame invalidates directly, bypassing requestRender's coalescing so every
                // animated frame is drawn.
                drawValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }
    
    /**
     * Only value and animationStartValue are saved. didSetAnimationStart is not saved and stays as
     * it was on the restored instance.
     */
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
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        value = ss.savedValue;
        // The restored value is shown at once, without animating.
        drawValue = value;
        animationStartValue = ss.savedAnimationStart;
    }

    static class SavedState extends BaseSavedState
    {
        float savedValue;
        float savedAnimationStart;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them.
         * Read in the order writeToParcel writes: value, then animation start.
         */
        private SavedState(Parcel in)
        {
            super(in);
            this.savedValue = in.readFloat();
            this.savedAnimationStart = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeFloat(this.savedValue);
            out.writeFloat(this.savedAnimationStart);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
}
