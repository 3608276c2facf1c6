package com.fenrato.widget.scales;

/**
 * Where the labels of a scale are drawn: inside the scale line or outside it.
 */
public enum GaugeScaleLabelsLayoutMode {
    INNER,
    OUTER
}
