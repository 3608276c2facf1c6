package com.fenrato.widget.indicators;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.fenrato.widget.gauge.R;
import com.fenrato.widget.scales.GaugeScale;

/**
 * Base view for a value marker drawn against a GaugeScale. It holds stroke and fill paints and an
 * optional ValueAnimator.
 * Base class for all gauge indicators.
 * Do not use this class directly.
 * Available indicators: {@link GaugeRadialBarIndicator}, {@link GaugeLinearBarIndicator}, {@link GaugeRadialNeedle}
 */
public abstract class GaugeIndicator extends View
{
    /**
	 * OnValueChangedListener is the callback listener which is called whenever the value of a gauge indicator changes.
	 * Classes implementing this interface can be subscribed to for value changes from the indicator.
	 */
    public interface OnValueChangedListener
    {
        /**
         * Method called as a value changed has been processed by the indicator.
         * @param indicator
         */
    	void valueChanged(GaugeIndicator indicator);
    }
    
    protected static final int DEFAULT_GAUGE_INDICATOR_COLOR = Color.argb(255, 69, 121, 251);
    
    // The base gauge scale, provides services for retrieving the values
    protected GaugeScale scale;
    
    // Drawing paints for stroke and fill
    protected Paint strokePaint;
    // Stroke color and width
    protected int strokeColor;
    protected float strokeWidth;
    
    protected Paint fillPaint;
    // Indicator filling color
    protected int fillColor;
    
    // Whether or not to animate the filling
    protected boolean animated;
    // The animation duration
    protected int animationDuration;
    // The interface wrapping a time-driven animation and other animation-related properties
    protected ValueAnimator animator;
    // The interpolator to use for the animation
    protected TimeInterpolator interpolator;
    // Indicates whether rendering (invalidate) is suspended - usually during animation to improve performance
    protected boolean renderSuspended;

    // an internal property indicated by one can subscribe for a callback method when a value is changed
    protected OnValueChangedListener onValueChangedListener;

    /**
     * init() runs first so its field values serve as fallbacks when the XML attributes are read.
     * init() runs first so attributes read by initWithXml override its defaults. Both run from
     * this constructor, so subclass overrides execute before subclass field initializers.
     */
    public GaugeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GaugeIndicator, defStyle, 0);
        if (ta != null)
        {
            try
            {
                initWithXml(ta);
            }
            finally
            {
                // Recycled in finally so the TypedArray is returned even if initWithXml throws.
                ta.recycle();
            }
        }
    }
    
    /**
     * Each attribute falls back to the value set by init(), so an omitted attribute keeps its
     * default.
     */
    protected void initWithXml(TypedArray ta)
    {
    	setStrokeColor(ta.getColor(R.styleable.GaugeIndicator_strokeColor, strokeColor));
    	setStrokeWidth(ta.getFloat(R.styleable.GaugeIndicator_strokeWidthF, strokeWidth));
    	
    	setFillColor(ta.getColor(R.styleable.GaugeIndicator_fillColor, fillColor));
    	animationDuration = ta.getInteger(R.styleable.GaugeIndicator_animationDuration, animationDuration);
    	// Through setAnimated, so an animated indicator from XML has its animator.
    	setAnimated(ta.getBoolean(R.styleable.GaugeIndicator_animated, animated));
    }

    /**
     * The stroke defaults to transparent and 1dp wide; at density 2.0 that is 2px. The default
     * animation duration is 1000 ms.
     */
    protected void init() {
        // Enables state saving so subclasses that override onSaveInstanceState keep their values
        // across recreation.
        setSaveEnabled(true);
        // Needed for onSaveInstanceState to run; the framework still saves state only for views
        // that have an id.
        // Paints must exist before the color and width setters, which dereference them.
        setStrokePaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setStrokeColor(Color.TRANSPARENT);
        setStrokeWidth(1.0f * getResources().getDisplayMetrics().density);
        
        setFillPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setFillColor(DEFAULT_GAUGE_INDICATOR_COLOR);
        
        this.animationDuration = 1000;
    }

    /**
     * Gets the scale of the indicator to which it is attached.
     */
    public GaugeScale getScale() {
        return scale;
    }

    /**
     * Scale that owns the indicator.
     * Sets the scale of the indicator to which it is attached.
     * @param scale Owner scale.
     */
    public void setScale(GaugeScale scale) {
        this.scale = scale;
        requestRender();
    }

    /**
     * Gets the stroke paint of the indicator.
     */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /**
     * Sets the stroke paint of the indicator.
     * @param strokePaint
     */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
        // The passed paint is switched to STROKE style; the stored color and width are not
        // reapplied to it.
        this.strokePaint.setStyle(Paint.Style.STROKE);
        requestRender();
    }

    /**
     * Gets the stroke color of the indicator.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Sets the stroke color of the indicator.
     * @param strokeColor
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        requestRender();
    }

    /**
     * Gets the stroke width of the indicator.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets the stroke width of the indicator.
     * @param strokeWidth
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        requestRender();
    }

    /**
     * Gets the fill paint of the indicator.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * Sets the fill paint of the indicator.
     * @param fillPaint
     */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
        // The passed paint is switched to FILL style; fillColor is not reapplied to it.
        this.fillPaint.setStyle(Paint.Style.FILL);
        requestRender();
    }

    /**
     * Gets the fill color of the indicator.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Sets the fill color of the indicator.
     * @param fillColor
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        requestRender();
    }

    /**
     * Returns whether or not a manipulation of this indicator will be animated.
     */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * On API 11+ every call builds a fresh animator, whatever the flag's value, replacing the old
     * one and its listeners. Below API 11 the animator stays null and startAnimation does nothing.
     * Sets the manipulation of this indicator to be animated.
     * Takes effect starting from API 11+
     * @param animated
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setupValueAnimator();
    }
    
    /**
     * Gets the manipulation animation duration.
     */
    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Sets the manipulation animation duration.
     * Sets the duration for the underlying animator.
     * Takes effect starting from API 11+
     * @param animationDuration
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        
        // With no animator yet, the duration is only stored; setupValueAnimator applies it later.
        if (animator != null)
            animator.setDuration(animationDuration);
    }

    /**
     * Gets the interpolator for the internal animator.
     */
    public TimeInterpolator getInterpolator() {
        return interpolator;
    }
    
    /**
     * Sets the time interpolator. Takes effect starting from API 11+
     * @param interpolator
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        if (animator != null)
            animator.setInterpolator(interpolator);
    }
    
    /**
     * Starts the animation of the indicator. Takes effect starting from API 11+
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startAnimation() {
        if (animator != null)
            animator.start();
    }
    
    /**
     * Initializes an animator. Takes effect starting from API 11+
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setupValueAnimator() {
        animator = new ValueAnimator();
        animator.setDuration(animationDuration);
        // A null interpolator gives ValueAnimator linear interpolation.
        animator.setInterpolator(interpolator);
    }

    /**
     * Collapses many property changes into one posted invalidate.
     * Manually invalidates if rendering is not suspended.
     */
    public void requestRender() {
        // Coalesces requests: the first call posts one invalidate to the UI thread, and later
        // calls are dropped until it runs. Subclasses also set this flag during animation to drop
        // requests entirely.
        if (renderSuspended) {
            return;
        }
        
        renderSuspended = true;
        post(new Runnable() {
            
            @Override
            public void run() {
                invalidate();
                // Cleared only after invalidating, so requests made before this runs share one
                // redraw.
                renderSuspended = false;
            }
        });
    }
    
    /**
     * Gets the notification listener for value changes.
     * @return
     */
    public OnValueChangedListener getOnValueChangedListener() {
    	return onValueChangedListener;
    }

    /**
     * Sets the notification listener for value changes.
     * @param onValueChangedListener
     */
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        // Only one listener is held; setting another replaces it, and null removes it.
    	this.onValueChangedListener = onValueChangedListener;
    }
}
