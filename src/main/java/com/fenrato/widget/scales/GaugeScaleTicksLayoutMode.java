package com.fenrato.widget.scales;

/**
 * Where the ticks of a scale are drawn: inside the scale line or outside it.
 */
public enum GaugeScaleTicksLayoutMode {
    INNER,
    OUTER
}
