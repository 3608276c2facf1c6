/*
 * Adds no behavior of its own: each constructor passes its arguments unchanged to the RadGaugeView
 * constructor with the same parameters, so all setup happens there.
 */
package com.fenrato.widget.gauge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Gauge view that hosts circular scales ({@link com.fenrato.widget.scales.GaugeRadialScale}).
 */
public class RadRadialGaugeView extends RadGaugeView {

    public RadRadialGaugeView(Context context) {
        super(context);
    }

    public RadRadialGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadRadialGaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
