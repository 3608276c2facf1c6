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
 */
public abstract class GaugeIndicator extends View
{
    /**
	 * OnValueChangedListener is the callback listener which is called whenever the value of a gauge indicator changes.
	 */
    public interface OnValueChangedListener
    {
    	void valueChanged(GaugeIndicator indicator);
    }
    
    protected static final int DEFAULT_GAUGE_INDICATOR_COLOR = Color.argb(255, 69, 121, 251);
    
    protected GaugeScale scale;
    
    protected Paint strokePaint;
    protected int strokeColor;
    protected float strokeWidth;
    
    protected Paint fillPaint;
    protected int fillColor;
    
    protected boolean animated;
    protected int animationDuration;
    protected ValueAnimator animator;
    protected TimeInterpolator interpolator;
    protected boolean renderSuspended;
    protected OnValueChangedListener onValueChangedListener;

    /**
     * init() runs first so its field values serve as fallbacks when the XML attributes are read.
     */
    public GaugeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GaugeScale, defStyle, 0);
        if (ta != null)
        {
            try
            {
                initWithXml(ta);
            }
            finally
            {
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
    	animated = ta.getBoolean(R.styleable.GaugeIndicator_animated, animated);
    	animationDuration = ta.getInteger(R.styleable.GaugeIndicator_animationDuration, animationDuration);
    }

    /**
     * The stroke defaults to transparent and 1dp wide; at density 2.0 that is 2px. The default
     * animation duration is 1000 ms.
     */
    protected void init() {
        // Enables state saving so subclasses that override onSaveInstanceState keep their values
        // across recreation.
        setSaveEnabled(true);
        
        setStrokePaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setStrokeColor(Color.TRANSPARENT);
        setStrokeWidth(1.0f * getResources().getDisplayMetrics().density);
        
        setFillPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setFillColor(DEFAULT_GAUGE_INDICATOR_COLOR);
        
        this.animationDuration = 1000;
    }

    public GaugeScale getScale() {
        return scale;
    }

    /**
     * Scale that owns the indicator.
     * @param scale Owner scale.
     */
    public void setScale(GaugeScale scale) {
        this.scale = scale;
        requestRender();
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        requestRender();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        requestRender();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        requestRender();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
        this.fillPaint.setStyle(Paint.Style.FILL);
        requestRender();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        requestRender();
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * On API 11+ every call builds a fresh animator, whatever the flag's value, replacing the old
     * one and its listeners. Below API 11 the animator stays null and startAnimation does nothing.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setupValueAnimator();
    }
    
    public int getAnimationDuration() {
        return animationDuration;
    }

    @TargetApi(11)
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        
        // With no animator yet, the duration is only stored; setupValueAnimator applies it later.
        if (animator != null)
            animator.setDuration(animationDuration);
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }
    
    @TargetApi(11)
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        if (animator != null)
            animator.setInterpolator(interpolator);
    }
    
    @TargetApi(11)
    public void startAnimation() {
        if (animator != null)
            animator.start();
    }
    
    @TargetApi(11)
    protected void setupValueAnimator() {
        animator = new ValueAnimator();
        animator.setDuration(animationDuration);
        animator.setInterpolator(interpolator);
    }

    /**
     * Collapses many property changes into one posted invalidate.
     */
    public void requestRender() {
        if (renderSuspended) {
            return;
        }
        
        renderSuspended = true;
        post(new Runnable() {
            
            @Override
            public void run() {
                invalidate();
                renderSuspended = false;
            }
        });
    }
    
    public OnValueChangedListener getOnValueChangedListener() {
    	return onValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
    	this.onValueChangedListener = onValueChangedListener;
    }
}
