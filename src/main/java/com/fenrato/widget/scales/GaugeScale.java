package com.fenrato.widget.scales;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenrato.widget.gauge.R;
import com.fenrato.widget.gauge.RadGaugeView;
import com.fenrato.widget.indicators.GaugeIndicator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Base class for all scales.
 */
public abstract class GaugeScale extends ViewGroup {
    /**
     * The RadGaugeView that contains this scale.
     */
    protected RadGaugeView owner;

    /**
     * Scale's indicators.
     */
    protected ArrayList<GaugeIndicator> indicators;

    /**
     * Maximum value of the scale.
     */
    protected float maximum;

    /**
     * Minimum value of the scale.
     */
    protected float minimum;

    /**
     * Specifies whether the scale line will be visible.
     */
    protected boolean lineVisible;

    /**
     * Paint used for scale fill.
     */
    protected Paint fillPaint;

    /**
     * Scale's fill color specified by a constant.
     */
    protected int fillColor;

    /**
     * Paint used for scale stroke.
     */
    protected Paint strokePaint;

    /**
     * Scale's stroke color specified by a constant.
     */
    protected int strokeColor;

    /**
     * Scale's stroke width.
     */
    protected float strokeWidth;

    /**
     * Paint used for major ticks fill.
     */
    protected Paint majorTicksFillPaint;

    /**
     * Paint used for major ticks stroke.
     */
    protected Paint majorTicksStrokePaint;

    /**
     * Major ticks fill color specified by a constant.
     */
    protected int majorTicksFillColor;

    /**
     * Major ticks stroke color specified by a constant.
     */
    protected int majorTicksStrokeColor;

    /**
     * Paint used for minor ticks fill.
     */
    protected Paint minorTicksFillPaint;

    /**
     * Paint used for minor ticks stroke.
     */
    protected Paint minorTicksStrokePaint;

    /**
     * Minor ticks fill color specified by a constant.
     */
    protected int minorTicksFillColor;

    /**
     * Minor ticks stroke color specified by a constant.
     */
    protected int minorTicksStrokeColor;

    /**
     * Paint used for labels.
     */
    protected Paint labelsPaint;

    /**
     * Scale's labels color specified by a constant.
     */
    protected int labelsColor;

    /**
     * Specifies the number of the major ticks in the scale.
     */
    protected int majorTicksCount;

    /**
     * Specifies the number of the minor ticks in the scale.
     */
    protected int minorTicksCount;

    /**
     * Specifies whether the ticks will be visible.
     */
    protected boolean ticksVisible;

    /**
     * Specifies major ticks width.
     */
    protected float majorTicksWidth;

    /**
     * Specifies minor ticks width.
     */
    protected float minorTicksWidth;

    /**
     * Specifies major ticks height.
     */
    protected float majorTicksHeight;

    /**
     * Specifies minor ticks height.
     */
    protected float minorTicksHeight;

    /**
     * Specifies the ticks offset.
     */
    protected float ticksOffset;

    /**
     * Specifies the ticks layout mode.
     */
    protected GaugeScaleTicksLayoutMode ticksLayoutMode;

    /**
     * Specifies whether the labels will be visible.
     */
    protected boolean labelsVisible;

    /**
     * Specifies the number of the labels in the scale.
     */
    protected int labelsCount;

    /**
     * Specifies the labels layout mode.
     */
    protected GaugeScaleLabelsLayoutMode labelsLayoutMode;

    /**
     * Specifies the labels offset.
     */
    protected float labelsOffset;

    /**
     * Specifies the format of the scale labels.
     */
    protected NumberFormat labelsFormat;

    /**
     * True while a posted invalidate is pending; further requestRender calls are dropped until it
     * runs.
     */
    private boolean renderSuspended;
    /**
     * True while a posted layout pass is pending. That pass also invalidates, so render requests
     * are dropped meanwhile.
     */
    private boolean arrangeRequested;

    private RectF bounds;

    public GaugeScale(Context context) {
        this(context, null);
    }

    public GaugeScale(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs first, so every paint exists and every default is set before initWithXml overrides
     * them. Because init and initWithXml are overridable, subclass versions run here, before the
     * subclass's own constructor body.
     */
    public GaugeScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.GaugeScale, defStyle, 0);

        if (attributes != null) {
            try {
                initWithXml(attributes);
            } finally {
                // Recycled in finally, so the TypedArray is returned even if initWithXml throws.
                attributes.recycle();
            }
        }
    }

    /**
     * Each fallback matches the default in init. Colors go through setters so each paint stays in
     * step with its color field.
     */
    protected void initWithXml(TypedArray attributes) {
        maximum = attributes.getFloat(R.styleable.GaugeScale_maximum, 100f);
        minimum = attributes.getFloat(R.styleable.GaugeScale_minimum, 0f);

        lineVisible = attributes.getBoolean(R.styleable.GaugeScale_lineVisible, true);

        setFillColor(attributes.getColor(R.styleable.GaugeScale_fillColor, Color.TRANSPARENT));

        setStrokeColor(attributes.getColor(R.styleable.GaugeScale_strokeColor, Color.BLACK));
        setStrokeWidth(attributes.getFloat(R.styleable.GaugeScale_strokeWidthF, 1f));

        setMajorTicksFillColor(attributes.getColor(R.styleable.GaugeScale_majorTicksFillColor, Color.BLACK));
        setMajorTicksStrokeColor(attributes.getColor(R.styleable.GaugeScale_majorTicksStrokeColor, Color.TRANSPARENT));

        setMinorTicksFillColor(attributes.getColor(R.styleable.GaugeScale_minorTicksFillColor, Color.BLACK));
        setMinorTicksStrokeColor(attributes.getColor(R.styleable.GaugeScale_minorTicksStrokeColor, Color.TRANSPARENT));

        majorTicksCount = attributes.getInteger(R.styleable.GaugeScale_majorTicksCount, 6);
        minorTicksCount = attributes.getInteger(R.styleable.GaugeScale_minorTicksCount, 4);
        ticksVisible = attributes.getBoolean(R.styleable.GaugeScale_ticksVisible, true);

        majorTicksWidth = attributes.getFloat(R.styleable.GaugeScale_majorTicksWidth, 25f);
        minorTicksWidth = attributes.getFloat(R.styleable.GaugeScale_minorTicksWidth, 15f);
        majorTicksHeight = attributes.getFloat(R.styleable.GaugeScale_majorTicksHeight, 1f);
        minorTicksHeight = attributes.getFloat(R.styleable.GaugeScale_minorTicksHeight, 1f);
        ticksOffset = attributes.getFloat(R.styleable.GaugeScale_ticksOffset, 0f);

        // 0 maps to INNER; any other value maps to OUTER.
        int ticksLayoutMode = attributes.getInteger(R.styleable.GaugeScale_ticksLayoutMode, 0);
        if (ticksLayoutMode == 0) {
            this.ticksLayoutMode = GaugeScaleTicksLayoutMode.INNER;
        } else {
            this.ticksLayoutMode = GaugeScaleTicksLayoutMode.OUTER;
        }

        labelsVisible = attributes.getBoolean(R.styleable.GaugeScale_labelsVisible, true);
        labelsCount = attributes.getInteger(R.styleable.GaugeScale_labelsCount, 6);
        setLabelsColor(attributes.getColor(R.styleable.GaugeScale_labelsColor, Color.BLACK));

        // Same mapping as the ticks: 0 is INNER, anything else OUTER.
        int labelsLayoutMode = attributes.getInteger(R.styleable.GaugeScale_labelsLayoutMode, 0);
        if (labelsLayoutMode == 0) {
            this.labelsLayoutMode = GaugeScaleLabelsLayoutMode.INNER;
        } else {
            this.labelsLayoutMode = GaugeScaleLabelsLayoutMode.OUTER;
        }

        labelsOffset = attributes.getFloat(R.styleable.GaugeScale_labelsOffset, 40f);
    }

    /**
     * Paint objects must be created before their color or width setters run, since those setters
     * write to the paint.
     */
    protected void init() {
        // ViewGroup skips onDraw unless this is cleared, and the scale draws its fill, arc, ticks
        // and labels there.
        setWillNotDraw(false);
        setSaveEnabled(true);

        bounds = new RectF();

        indicators = new ArrayList<GaugeIndicator>();

        maximum = 100f;
        minimum = 0f;

        majorTicksCount = 6;
        minorTicksCount = 4;

        lineVisible = true;


        // fillPaint has no anti-alias flag; it only fills the rectangular bounds.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        setFillColor(Color.TRANSPARENT);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        setStrokeWidth(1f);
        setStrokeColor(Color.BLACK);

        majorTicksWidth = 25f;
        majorTicksHeight = 1f;

        minorTicksWidth = 15f;
        minorTicksHeight = 1f;

        majorTicksStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTicksStrokePaint.setStyle(Paint.Style.STROKE);
        // Tick outlines are 0.5 wide and default to transparent, so only the fill shows unless a
        // stroke color is set.
        majorTicksStrokePaint.setStrokeWidth(0.5f);
        setMajorTicksStrokeColor(Color.TRANSPARENT);

        majorTicksFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTicksFillPaint.setStyle(Paint.Style.FILL);
        setMajorTicksFillColor(Color.BLACK);

        minorTicksStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTicksStrokePaint.setStyle(Paint.Style.STROKE);
        minorTicksStrokePaint.setStrokeWidth(0.5f);
        setMinorTicksStrokeColor(Color.TRANSPARENT);

        minorTicksFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTicksFillPaint.setStyle(Paint.Style.FILL);
        setMinorTicksFillColor(Color.BLACK);

        ticksLayoutMode = GaugeScaleTicksLayoutMode.INNER;
        ticksVisible = true;

        labelsVisible = true;
        labelsCount = 6;

        labelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is in pixels and is not scaled for density here.
        labelsPaint.setTextSize(50f);
        setLabelsColor(Color.BLACK);

        labelsOffset = 40f;
        // At most one decimal place: 20 prints as "20", 12.34 as "12.3".
        labelsFormat = new DecimalFormat("0.#");
    }

    /**
     * Indicators declared inside the scale in an XML layout join it through addIndicator.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ArrayList<GaugeIndicator> declared = new ArrayList<GaugeIndicator>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof GaugeIndicator) {
                declared.add((GaugeIndicator) getChildAt(i));
            }
        }
        for (GaugeIndicator indicator : declared) {
            removeView(indicator);
            addIndicator(indicator);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Every indicator is given the whole scale area, in the scale's own coordinates starting
        // at 0,0.
        for(int i = 0; i < indicators.size(); i++) {
            GaugeIndicator indicator = indicators.get(i);
            indicator.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * Indicators draw against the scale's range, so they must redraw when it changes.
     */
    private void invalidateIndicators() {
        for (GaugeIndicator indicator : indicators) {
            indicator.requestRender();
        }
    }

    /**
     * Gets the RadGaugeView that contains this scale.
     */
    public RadGaugeView getOwner() {
        return owner;
    }

    /**
     * Sets the RadGaugeView that contains this scale.
     */
    public void setOwner(RadGaugeView owner) {
        this.owner = owner;
    }

    /**
     * Gets the indicators of the gauge scale.
     */
    public ArrayList<GaugeIndicator> getIndicators() {
        // This is the live list. Changing it directly skips setScale, addView and requestArrange.
        return indicators;
    }

    /**
     * Adds list of indicators to the gauge scale.
     * @param indicatorsCollection The collection of indicators
     */
    public void setIndicators(ArrayList<GaugeIndicator> indicatorsCollection) {
        // The previous indicators are detached first.
        removeAllIndicators();

        // The passed list itself becomes this scale's list, so later changes made through that
        // reference change the scale.
        indicators = indicatorsCollection;

        for(int i = 0; i < indicatorsCollection.size(); i++) {
            GaugeIndicator indicator = indicatorsCollection.get(i);
            indicator.setScale(this);
            addView(indicator);
        }

        requestArrange();
    }

    /**
     * Gets the maximum value of the scale.
     */
    public float getMaximum() {
        return maximum;
    }

    /**
     * Sets the maximum value of the scale.
     */
    public void setMaximum(float maxValue) {
        maximum = maxValue;

        requestRender();
        // Indicator positions depend on the range, so they are redrawn as well.
        invalidateIndicators();
    }

    /**
     * Gets the minimum value of the scale.
     */
    public float getMinimum() {
        return minimum;
    }

    /**
     * Sets the minimum value of the scale.
     */
    public void setMinimum(float minValue) {
        minimum = minValue;

        requestRender();
        invalidateIndicators();
    }

    /**
     * Gets if the scale line is visible.
     */
    public boolean isLineVisible() {
        return lineVisible;
    }

    /**
     * Sets if the scale line is visible.
     */
    public void setLineVisible(boolean isLineVisible) {
        lineVisible = isLineVisible;
        requestRender();
    }

    /**
     * Gets the fill Paint of the scale.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * Sets the fill Paint of the scale.
     */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
        requestRender();
    }

    /**
     * Gets the fill color of the scale.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Sets the fill color of the scale.
     */
    public void setFillColor(int newColor) {
        fillColor = newColor;
        // fillColor and fillPaint are kept in step; a paint set through setFillPaint gets this
        // color on the next call.
        fillPaint.setColor(newColor);
        requestRender();
    }

    /**
     * Gets the stroke Paint of the scale.
     */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /**
     * Sets the stroke Paint of the scale.
     */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
        requestRender();
    }

    /**
     * Gets the stroke width of the scale.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets the stroke width of the scale.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;

        strokePaint.setStrokeWidth(width);
        requestRender();
    }

    /**
     * Gets the stroke color of the scale.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Sets the stroke color of the scale.
     */
    public void setStrokeColor(int newColor) {
        this.strokeColor = newColor;
        strokePaint.setColor(newColor);

        requestRender();
    }

    /**
     * Gets the major ticks fill Paint.
     */
    public Paint getMajorTicksFillPaint() {
        return majorTicksFillPaint;
    }

    /**
     * Sets the major ticks fill Paint.
     */
    public void setMajorTicksFillPaint(Paint majorTicksFillPaint) {
        this.majorTicksFillPaint = majorTicksFillPaint;
        requestRender();
    }

    /**
     * Gets the major ticks stroke Paint.
     */
    public Paint getMajorTicksStrokePaint() {
        return majorTicksStrokePaint;
    }

    /**
     * Sets the major ticks stroke Paint.
     */
    public void setMajorTicksStrokePaint(Paint majorTicksStrokePaint) {
        this.majorTicksStrokePaint = majorTicksStrokePaint;
        requestRender();
    }

    /**
     * Gets the major ticks fill color of the scale.
     */
    public int getMajorTicksFillColor() {
        return majorTicksFillColor;
    }

    /**
     * Sets the major ticks fill color of the scale.
     */
    public void setMajorTicksFillColor(int newColor) {
        this.majorTicksFillColor = newColor;
        majorTicksFillPaint.setColor(newColor);

        requestRender();
    }

    /**
     * Gets the major ticks stroke color of the scale.
     */
    public int getMajorTicksStrokeColor() {
        return majorTicksStrokeColor;
    }

    /**
     * Sets the major ticks stroke color of the scale.
     */
    public void setMajorTicksStrokeColor(int newColor) {
        this.majorTicksStrokeColor = newColor;
        majorTicksStrokePaint.setColor(newColor);

        requestRender();
    }

    /**
     * Gets the minor ticks fill Paint.
     */
    public Paint getMinorTicksFillPaint() {
        return minorTicksFillPaint;
    }

    /**
     * Sets the minor ticks fill Paint.
     */
    public void setMinorTicksFillPaint(Paint minorTicksFillPaint) {
        this.minorTicksFillPaint = minorTicksFillPaint;
        requestRender();
    }

    /**
     * Gets the minor ticks stroke Paint.
     */
    public Paint getMinorTicksStrokePaint() {
        return minorTicksStrokePaint;
    }

    /**
     * Sets the minor ticks stroke Paint.
     */
    public void setMinorTicksStrokePaint(Paint minorTicksStrokePaint) {
        this.minorTicksStrokePaint = minorTicksStrokePaint;
        requestRender();
    }

    /**
     * Gets the minor ticks fill color of the scale.
     */
    public int getMinorTicksFillColor() {
        return minorTicksFillColor;
    }

    /**
     * Sets the minor ticks fill color of the scale.
     */
    public void setMinorTicksFillColor(int newColor) {
        this.minorTicksFillColor = newColor;
        minorTicksFillPaint.setColor(newColor);

        requestRender();
    }


    /**
     * Gets the minor ticks stroke color of the scale.
     */
    public int getMinorTicksStrokeColor() {
        return minorTicksStrokeColor;
    }

    /**
     * Sets the minor ticks stroke color of the scale.
     */
    public void setMinorTicksStrokeColor(int newColor) {
        this.minorTicksStrokeColor = newColor;
        minorTicksStrokePaint.setColor(newColor);

        requestRender();
    }

    /**
     * Gets the number of major ticks of the scale.
     */
    public int getMajorTicksCount() {
        return majorTicksCount;
    }

    /**
     * Sets the number of major ticks of the scale.
     */
    public void setMajorTicksCount(int majorTicksCount) {
        this.majorTicksCount = majorTicksCount;
        requestRender();
    }

    /**
     * Gets the number of minor ticks of the scale.
     */
    public int getMinorTicksCount() {
        return minorTicksCount;
    }

    /**
     * Sets the number of minor ticks of the scale.
     */
    public void setMinorTicksCount(int minorTicksCount) {
        this.minorTicksCount = minorTicksCount;
        requestRender();
    }

    /**
     * Gets if the scale ticks are visible.
     */
    public boolean isTicksVisible() {
        return ticksVisible;
    }

    /**
     * Sets if the scale ticks are visible.
     */
    public void setTicksVisible(boolean ticksVisible) {
        this.ticksVisible = ticksVisible;
        requestRender();
    }

    /**
     * Gets the width of the major scale ticks.
     */
    public float getMajorTicksWidth() {
        return majorTicksWidth;
    }

    /**
     * Sets the width of the major scale ticks.
     */
    public void setMajorTicksWidth(float majorTicksWidth) {
        this.majorTicksWidth = majorTicksWidth;
        requestRender();
    }

    /**
     * Gets the width of the minor scale ticks.
     */
    public float getMinorTicksWidth() {
        return minorTicksWidth;
    }

    /**
     * Sets the width of the minor scale ticks.
     */
    public void setMinorTicksWidth(float minorTicksWidth) {
        this.minorTicksWidth = minorTicksWidth;
        requestRender();
    }

    /**
     * Gets the height of the major scale ticks.
     */
    public float getMajorTicksHeight() {
        return majorTicksHeight;
    }

    /**
     * Sets the height of the major scale ticks.
     */
    public void setMajorTicksHeight(float height) {
        majorTicksHeight = height;
        requestRender();
    }

    /**
     * Gets the height of the minor scale ticks.
     */
    public float getMinorTicksHeight() {
        return minorTicksHeight;
    }

    /**
     * Sets the height of the minor scale ticks.
     */
    public void setMinorTicksHeight(float height) {
        minorTicksHeight = height;
        requestRender();
    }

    /**
     * Gets the distance from the scale to the ticks.
     */
    public float getTicksOffset() {
        return ticksOffset;
    }

    /**
     * Sets the distance from the scale to the ticks.
     */
    public void setTicksOffset(float ticksOffset) {
        this.ticksOffset = ticksOffset;
        requestRender();
    }

    /**
     * Gets the ticks layout mode.
     */
    public GaugeScaleTicksLayoutMode getTicksLayoutMode() {
        return ticksLayoutMode;
    }

    /**
     * Sets the ticks layout mode.
     */
    public void setTicksLayoutMode(GaugeScaleTicksLayoutMode layoutMode) {
        this.ticksLayoutMode = layoutMode;
        requestRender();
    }

    /**
     * Gets if the scale labels are visible.
     */
    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    /**
     * Sets if the scale labels are visible.
     */
    public void setLabelsVisible(boolean labelsVisible) {
        this.labelsVisible = labelsVisible;
        requestRender();
    }

    /**
     * Gets the number of labels that are going to be displayed.
     */
    public int getLabelsCount() {
        return labelsCount;
    }

    /**
     * Sets the number of labels that are going to be displayed.
     */
    public void setLabelsCount(int labelsCount) {
        this.labelsCount = labelsCount;
        requestRender();
    }

    /**
     * Gets the label Paint of the scale.
     */
    public Paint getLabelsPaint() {
        return labelsPaint;
    }

    /**
     * Sets the label Paint of the scale.
     */
    public void setLabelsPaint(Paint labelsPaint) {
        this.labelsPaint = labelsPaint;
        requestRender();
    }

    /**
     * Gets the label color of the scale.
     */
    public int getLabelsColor() {
        return labelsColor;
    }

    /**
     * Sets the label color of the scale.
     */
    public void setLabelsColor(int newColor) {
        this.labelsColor = newColor;
        labelsPaint.setColor(newColor);

        requestRender();
    }

    /**
     * Gets the label layout mode.
     */
    public GaugeScaleLabelsLayoutMode getLabelsLayoutMode() {
        return labelsLayoutMode;
    }

    /**
     * Sets the label layout mode.
     */
    public void setLabelsLayoutMode(GaugeScaleLabelsLayoutMode layoutMode) {
        this.labelsLayoutMode = layoutMode;
        requestRender();
    }

    /**
     * Gets the distance from the ticks to the labels.
     */
    public float getLabelsOffset() {
        return labelsOffset;
    }

    /**
     * Sets the distance from the ticks to the labels.
     */
    public void setLabelsOffset(float labelsOffset) {
        this.labelsOffset = labelsOffset;
        requestRender();
    }

    /**
     * Adds indicator to the end of the gauge scale indicators list.
     */
    public void addIndicator(GaugeIndicator indicator) {
        // The scale is set before the view is attached, so the indicator knows its scale when it
        // is laid out.
        indicator.setScale(this);
        indicators.add(indicator);
        addView(indicator);

        requestArrange();
    }

    /**
     * Adds indicator to the gauge scale indicators list at the specified position.
     */
    public void addIndicator(int index, GaugeIndicator indicator) {
        indicator.setScale(this);
        indicators.add(index, indicator);
        // The same index is used for the list and the child views. Their order matches while every
        // child view is an indicator.
        addView(indicator, index);

        requestArrange();
    }

    /**
     * Removes indicator from the gauge scale.
     */
    public void removeIndicator(GaugeIndicator indicator) {
        // An indicator that is not in the list is still detached: its scale is cleared and
        // removeView is called.
        indicators.remove(indicator);
        indicator.setScale(null);
        removeView(indicator);

        requestArrange();
    }

    /**
     * Removes indicator from the gauge scale.
     */
    public void removeIndicator(int indicatorIndex) {
        // A bad index throws from ArrayList.remove before any view or scale reference is touched.
        GaugeIndicator indicator = indicators.remove(indicatorIndex);
        indicator.setScale(null);
        removeView(indicator);

        requestArrange();
    }

    /**
     * Removes all indicators from the gauge scale.
     */
    public void removeAllIndicators() {
        // The list is cleared only after the loop. Removing inside the for-each would throw
        // ConcurrentModificationException.
        for (GaugeIndicator indicator : indicators) {
            indicator.setScale(null);
            removeView(indicator);
        }

        indicators.clear();

        requestArrange();
    }

    /**
     * Returns the location of a value within the scale.
     */
    public float getLocation(float value) {
        // Identity here. Subclasses map a value to a drawing position, such as an angle in the
        // radial scale.
        return value;
    }

    /**
     * Returns the displayable value of the argument.
     */
    public float getOnScreenValue(float value) {
        // Identity here. Subclasses turn a relative size into pixels.
        return value;
    }

    /**
     * Requests scale rendering.
     */
    public void requestRender() {
        // Any number of property changes within one frame lead to one posted invalidate.
        if (renderSuspended || arrangeRequested) {
            return;
        }

        this.renderSuspended = true;

        post(new Runnable() {
            @Override
            public void run() {
                GaugeScale.this.invalidate();
                // Cleared only after invalidate has run on the UI thread, so later changes post a
                // fresh request.
                GaugeScale.this.renderSuspended = false;
            }
        });
    }

    /**
     * Requests scale view arrangement.
     */
    public void requestArrange() {
        // Several indicator changes in a row share one posted layout pass.
        if (arrangeRequested) {
            return;
        }

        this.arrangeRequested = true;

        post(new Runnable() {
            @Override
            public void run() {
                // requestLayout re-runs onLayout so indicators get bounds; invalidate redraws the
                // scale.
                requestLayout();
                invalidate();
                GaugeScale.this.arrangeRequested = false;
            }
        });
    }

    /**
     * Sets the range of values to be displayed in the scale.
     * @param min - new minimum value
     * @param max - new maximum value
     */
    public void setRange(float min, float max) {
        // Both bounds are set before a single render request, rather than one request per bound.
        minimum = min;
        maximum = max;

        requestRender();
        invalidateIndicators();
    }

    /**
     * Performs animation for all children of the scale.
     */
    public void animateIndicators() {
        for (GaugeIndicator indicator : indicators) {
            indicator.startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas is in the view's own coordinates, so the fill starts at 0,0.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(bounds, fillPaint);
    }
}
