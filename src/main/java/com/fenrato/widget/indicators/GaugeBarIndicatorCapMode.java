package com.fenrato.widget.indicators;

/**
 * How the ends of a bar indicator are drawn: rounded or cut straight at the edge.
 */
public enum GaugeBarIndicatorCapMode {
    ROUND,
    EDGE
}
