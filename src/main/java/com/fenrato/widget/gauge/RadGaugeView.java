/*
 * Provides a base ViewGroup for gauges that keeps a list of GaugeScale children, plus a title and
 * a subtitle TextView, and fills its whole area with a single paint. Construction runs init and
 * then reads the XML attributes, and onFinishInflate moves scales declared in the layout into the
 * list. Every setter goes through requestArrange or requestRender, which post one layout or redraw
 * to the view's queue and ignore repeat calls until that post runs. In onLayout the two texts are
 * centred near the middle, and every scale is given the full view bounds.
 */
package com.fenrato.widget.gauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrato.widget.scales.GaugeScale;

import java.util.ArrayList;

/**
 * RadGaugeView is an abstract class that provides a base for gauge views. 
 * It has a collection of scales, rendered by {@link com.fenrato.widget.scales.GaugeScale} components, 
 * as well as optional title and subtitle views.
 *
 */
public abstract class RadGaugeView extends ViewGroup 
{
    /**
     * Holds the scales in order, each also added as a child view; addScale and removeScale keep
     * this list and the children in step.
     */
    protected ArrayList<GaugeScale> scales;
    
    protected TextView title;
    protected TextView subtitle;
    
    /**
     * Pixel offsets from the view centre, applied in onLayout; titleVerticalOffset is a float but
     * is cast to int there, so 7.9 moves the title by 7.
     */
    protected int titleHorizontalOffset;
    protected float titleVerticalOffset;
    protected int subtitleHorizontalOffset;
    protected int subtitleVerticalOffset;
    
    protected int fillColor;
    protected Paint fillPaint;
    
    /**
     * Set while a posted invalidate is pending, so further requestRender calls are skipped until
     * it runs.
     */
    private boolean renderSuspended;
    /**
     * Set while a posted requestLayout and invalidate are pending; it also makes requestRender do
     * nothing, since that post redraws anyway.
     */
    private boolean arrangeRequested;
    /**
     * Reused by every onDraw so drawing allocates no new rectangle.
     */
    private RectF bounds;

    public RadGaugeView(Context context) {
        this(context, null);
    }
    
    public RadGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadGaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs before the attributes are read, because initWithXml calls setFillColor, which
        // needs fillPaint to exist.
        init();
        
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RadGaugeView, defStyle, 0);
        if (ta != null)
        {
            try
            {
                initWithXml(ta);
            }
            finally
            {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                ta.recycle();
            }
        }
    }

    protected void init() {
        setWillNotDraw(false);

        scales = new ArrayList<GaugeScale>();
        bounds = new RectF();
        
        // The paint must be set before setFillColor, because setFillColor writes its colour into
        // fillPaint.
        setFillPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        setFillColor(Color.TRANSPARENT);
                
        title = new TextView(getContext());
        title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title);

        subtitle = new TextView(getContext());
        addView(subtitle);
    }
    
    protected void initWithXml(TypedArray ta)
    {
    	// Offsets are read as integers and default to 0, which puts the title on the exact centre.
    	titleVerticalOffset = ta.getInteger(R.styleable.RadGaugeView_titleVerticalOffset, 0);
    	titleHorizontalOffset = ta.getInteger(R.styleable.RadGaugeView_titleHorizontalOffset, 0);
    	subtitleHorizontalOffset = ta.getInteger(R.styleable.RadGaugeView_subtitleHorizontalOffset, 0);
    	subtitleVerticalOffset = ta.getInteger(R.styleable.RadGaugeView_subtitleVerticalOffset, 0);
    	
    	setFillColor(ta.getColor(R.styleable.RadGaugeView_fillColor, Color.TRANSPARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (title != null)
            measureChild(title, widthMeasureSpec, heightMeasureSpec);
        if (subtitle != null)
            measureChild(subtitle, widthMeasureSpec, heightMeasureSpec);
        // Measuring the scales at the whole view lets a scale that asked for a layout, e.g. for a
        // new indicator, be laid out again.
        for (GaugeScale scale : scales) {
            // Each scale is measured EXACTLY at the size of the gauge, matching the full-size
            // bounds it gets in onLayout.
            scale.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Scales declared inside the gauge in an XML layout join it through addScale.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Scales are gathered first and moved afterwards, because removing children while looping
        // over child indices would shift the indices and skip some.
        ArrayList<GaugeScale> declared = new ArrayList<GaugeScale>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof GaugeScale) {
                declared.add((GaugeScale) getChildAt(i));
            }
        }
        for (GaugeScale scale : declared) {
            removeView(scale);
            addScale(scale);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The title is centred on the view's centre and the subtitle below it, each moved by its
        // offsets.
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        // Example: on a 400 by 300 view, centerY is 150; with titleVerticalOffset 10, a title 40
        // high and subtitleVerticalOffset 5, the title is centred at y 160 and the subtitle at
        // 150+10+40+5 = 205.
        layoutCentered(title, centerX + titleHorizontalOffset, centerY + (int) titleVerticalOffset);
        layoutCentered(subtitle, centerX + subtitleHorizontalOffset,
                centerY + (int) titleVerticalOffset + (title != null ? title.getMeasuredHeight() : 0) + subtitleVerticalOffset);

        for (int i=0; i<scales.size(); i++) {
            GaugeScale scale = scales.get(i);
            scale.layout(0, 0, r - l, b - t);
        }
    }

    private static void layoutCentered(TextView view, int x, int y) {
        if (view == null)
            return;
        // Example: a view 100 wide and 40 high centred at (200, 160) gets left 150, top 140, right
        // 250, bottom 180.
        int left = x - view.getMeasuredWidth() / 2;
        int top = y - view.getMeasuredHeight() / 2;
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public ArrayList<GaugeScale> getScales() {
        return scales;
    }

    public void setScales(ArrayList<GaugeScale> scales) {
        // Old scales are detached from the current list first; the list passed in is then kept as
        // the backing list without being copied.
        removeAllScales();
        
        this.scales = scales;
        
        for (int i=0; i<this.scales.size(); i++) {
            GaugeScale scale = this.scales.get(i);
            scale.setOwner(this);
            addView(scale);
        }
        
        requestArrange();
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        // The title stays the first child and the subtitle the next; null leaves them out.
        removeView(this.title);
        this.title = title;
        if (title != null)
            addView(title, 0);
        requestArrange();
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(TextView subtitle) {
        removeView(this.subtitle);
        this.subtitle = subtitle;
        if (subtitle != null)
            addView(subtitle, title != null ? 1 : 0);
        requestArrange();
    }

    public float getTitleHorizontalOffset() {
        return titleHorizontalOffset;
    }

    public void setTitleHorizontalOffset(int titleHorizontalOffset) {
        this.titleHorizontalOffset = titleHorizontalOffset;
        requestArrange();
    }

    public float getTitleVerticalOffset() {
        return titleVerticalOffset;
    }

    public void setTitleVerticalOffset(float titleVerticalOffset) {
        this.titleVerticalOffset = titleVerticalOffset;
        requestArrange();
    }

    public int getSubtitleHorizontalOffset() {
        return subtitleHorizontalOffset;
    }

    public void setSubtitleHorizontalOffset(int subtitleHorizontalOffset) {
        this.subtitleHorizontalOffset = subtitleHorizontalOffset;
        requestArrange();
    }

    public int getSubtitleVerticalOffset() {
        return subtitleVerticalOffset;
    }

    public void setSubtitleVerticalOffset(int subtitleVerticalOffset) {
        this.subtitleVerticalOffset = subtitleVerticalOffset;
        requestArrange();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        // Only a redraw is needed, since the fill colour does not change the size or position of
        // any child.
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

    public void addScale(GaugeScale scale) {
        scale.setOwner(this);
        scales.add(scale);
        addView(scale);
        requestArrange();
    }
    
    public void addScale(int index, GaugeScale scale) {
        scales.add(index, scale);
        scale.setOwner(this);
        // The title and the subtitle, where set, are the first children, so the scales start after them.
        addView(scale, index + (title != null ? 1 : 0) + (subtitle != null ? 1 : 0));
        requestArrange();
    }

    public void removeScale(GaugeScale scale) {
        scale.setOwner(null);
        scales.remove(scale);
        removeView(scale);
        requestArrange();
    }
    
    public void removeScale(int index) {
        // The scale is looked up first so its owner can be cleared before it leaves the list; an
        // index out of range throws from get.
        GaugeScale scale = scales.get(index);
        scale.setOwner(null);
        scales.remove(scale);
        removeView(scale);
        requestArrange();
    }

    public void removeAllScales() {
        // iterate over a copy, since removeScale modifies the list
        for (GaugeScale scale : new ArrayList<GaugeScale>(scales)) {
            removeScale(scale);
        }
        
        requestArrange();
    }
    
    public void requestRender() {
        // At most one redraw is queued; extra calls before it runs are dropped.
        if (renderSuspended || arrangeRequested) {
            return;
        }
        
        renderSuspended = true;
        post(new Runnable() {
            
            @Override
            public void run() {
                invalidate();
                // Cleared only after invalidate, so calls made while the post is pending do not
                // queue a second redraw.
                renderSuspended = false;
            }
        });
    }

    public void requestArrange() {
        if (arrangeRequested) {
            return;
        }
        
        arrangeRequested = true;
        post(new Runnable() {
            
            @Override
            public void run() {
                // Layout and redraw run together on the next message loop pass, so many setter
                // calls in a row cost one layout.
                requestLayout();
                invalidate();
                arrangeRequested = false;
            }
        });
    }
    
    /**
     * Triggers starting animation for the indicators of all {@link com.fenrato.widget.scales.GaugeScale} elements 
     * that define their scale ranges for the view.
     */
    public void animateGauge() {
        for (GaugeScale scale : scales) {
        	// Each scale animates its own indicators; the gauge only passes the call on.
        	scale.animateIndicators();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill covers the whole view from (0, 0) to its width and height; it is transparent
        // unless fillColor is set.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(bounds, fillPaint);
    }
    
}
