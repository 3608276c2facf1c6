package com.fenrato.widget.indicators;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.fenrato.widget.gauge.R;

/**
 * Represents a basic bar indicator. Extended by the added variants.
 * Do not use directly in your layout.
 * Usage example: {@link GaugeLinearBarIndicator}
 */
public abstract class GaugeBarIndicator extends GaugeIndicator
{
    // the minimum and maximum boundaries
    protected float minimum;
    protected float location;
    protected float maximum;
     // for drawing the animation
    protected float drawMaximum;
    // the mode of the ends
    protected GaugeBarIndicatorCapMode cap;
    // the container of the current animation start value
    protected float animationStartValue;


    // the width of the bar
    protected float barWidth;

    // whether the animator is running (used on API 11+)
    private boolean animationRunning;

    // set when the animationStartValue is manually changed
    private boolean didSetAnimationStart;

    /**
     * Runs the base constructor, which calls init() and then initWithXml() before this class's
     * fields are initialized. Any field initializer added here would overwrite the values they
     * set.
     */
    public GaugeBarIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initWithXml(TypedArray attributes)
    {
        super.initWithXml(attributes);

        // Fields are assigned directly, so no listener, animation or render fires during
        // construction. The bar is drawn at the XML maximum.
        this.maximum = attributes.getFloat(R.styleable.GaugeBarIndicator_maximum, 0);
        this.drawMaximum = this.maximum;
        this.minimum = attributes.getFloat(R.styleable.GaugeBarIndicator_minimum, 0);
        this.animationStartValue = attributes.getFloat(R.styleable.GaugeBarIndicator_animationStartValue, 0);
        this.location = attributes.getFloat(R.styleable.GaugeBarIndicator_location, 1);
        // The cap is read as a float: 0 selects ROUND, and any other value, including the default
        // 1, selects EDGE.
        float cap = attributes.getFloat(R.styleable.GaugeBarIndicator_cap, 1);
        if (cap == 0) {
            // ROUND
            this.cap = GaugeBarIndicatorCapMode.ROUND;
        } else {
            this.cap = GaugeBarIndicatorCapMode.EDGE;
        }
    }

    @Override
    protected void init()
    {
        super.init();
        // Runs before initWithXml, so these are defaults that XML attributes replace.
        this.minimum = 0;
        this.maximum = 0;
        this.location = 1;
        this.cap = GaugeBarIndicatorCapMode.EDGE;
    }

    /**
     * Gets the minimum value for the indicator.
     * @return
     */
    public float getMinimum()
    {
        return minimum;
    }

    /**
     * Sets the minimum value for the indicator. Force invalidation.
     * @param minimum
     */
    public void setMinimum(float minimum)
    {
        this.minimum = minimum;
        requestRender();
    }

    /**
     * Gets the maximum value for the indicator.
     * @return
     */
    public float getMaximum()
    {
        return maximum;
    }

    /**
     * Sets the maximum for the indicator.
     * If animation is enabled, start the animation.
     * @param maximum
     */
    public void setMaximum(float maximum)
    {
        this.maximum = maximum;
        // The listener is told synchronously, before any redraw or animation, so it sees the new
        // maximum while drawMaximum may still hold the old one.
        if (this.onValueChangedListener != null) {
            this.onValueChangedListener.valueChanged(this);
        }
        if (animated) {
            startAnimation();
        } else {
            drawMaximum = this.maximum;
            requestRender();
        }
    }

    /**
     * Gets the location of the indicator.
     * @return
     */
    public float getLocation()
    {
        return location;
    }

    /**
     * Sets the location of the indicator.
     * @param location
     */
    public void setLocation(float location)
    {
        this.location = location;
        requestRender();
    }

    public float getAnimationStartValue()
    {
        return animationStartValue;
    }

    /**
     * Set a new animation start value.
     * Optional parameter. Defaults to the current drawn maximum.
     * Will be used only when animated.
     * @param animationStartValue
     */
    public void setAnimationStartValue(float animationStartValue)
    {
        this.animationStartValue = animationStartValue;
        // The flag is never cleared, so every later animation starts from this value instead of
        // the drawn position.
        this.didSetAnimationStart = true;
    }

    /**
     * Gets the width of the bar.
     * @return
     */
    public float getBarWidth()
    {
        return barWidth;
    }

    /**
     * Sets the width of the bar. Force invalidation.
     * @param barWidth
     */
    public void setBarWidth(float barWidth)
    {
        this.barWidth = barWidth;
        requestRender();
    }

    /**
     * Get the cap mode.
     * @return
     */
    public GaugeBarIndicatorCapMode getCap()
    {
        return cap;
    }

    /**
     * Sets the cap mode.
     * @param cap
     */
    public void setCap(GaugeBarIndicatorCapMode cap)
    {
        this.cap = cap;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void startAnimation()
    {
        // Without an animator, which setAnimated creates on API 11+, nothing happens.
        if (this.animator == null) {
            return;
        }

        // Cancelling fires onAnimationCancel, which clears animationRunning and renderSuspended
        // before the restart.
        if (this.animationRunning) {
            this.animator.cancel();
        }

        // A drawn value below the minimum, or one already at the target, replays from the minimum.
        // With minimum 0 and drawMaximum 50, setMaximum(50) animates from 0 to 50.
        if (this.drawMaximum < this.minimum || this.drawMaximum == this.maximum) {
            this.drawMaximum = this.minimum;
        }

        float startValue = didSetAnimationStart ? animationStartValue : drawMaximum;
        this.animator.setFloatValues(startValue, maximum);

        this.animator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void setupValueAnimator()
    {
        super.setupValueAnimator();

        // While animating, renderSuspended makes requestRender drop calls from other setters, so
        // frames come only from the update listener. End and cancel both lift the suspension.
        this.animator.addListener(new ValueAnimator.AnimatorListener() {

            public void onAnimationStart(Animator animation)
            {
                GaugeBarIndicator.this.animationRunning = true;
                GaugeBarIndicator.this.renderSuspended = true;
            }

            public void onAnimationEnd(Animator animation)
            {
                GaugeBarIndicator.this.animationRunning = false;
                GaugeBarIndicator.this.renderSuspended = false;
            }

            public void onAnimationCancel(Animator animation)
            {
                GaugeBarIndicator.this.animationRunning = false;
                GaugeBarIndicator.this.renderSuspended = false;
            }

            public void onAnimationRepeat(Animator animation)
            {}
        });

        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation)
            {
                drawMaximum = (Float)animation.getAnimatedValue();
                // Calls invalidate directly because requestRender is suspended while the animation
                // runs.
                invalidate();
            }

        });
    }

    public void setRange(float minimum, float maximum)
    {
        // Minimum is set first so the animation started by setMaximum clamps against the new
        // minimum.
        setMinimum(minimum);
        setMaximum(maximum);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        // Only the range and animation start are saved; location, bar width and cap are not.
        ss.savedMin = this.minimum;
        ss.savedMax = this.maximum;
        ss.animationStart = this.animationStartValue;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.minimum = ss.savedMin;
        this.maximum = ss.savedMax;
        this.animationStartValue = ss.animationStart;
        // The restored bar is drawn at its target without animating.
        this.drawMaximum = this.maximum;
    }

    static class SavedState extends View.BaseSavedState {
        float savedMax;
        float savedMin;
        float animationStart;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them: min, max, start.
            savedMin = in.readFloat();
            savedMax = in.readFloat();
            animationStart = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(savedMin);
            out.writeFloat(savedMax);
            out.writeFloat(animationStart);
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
