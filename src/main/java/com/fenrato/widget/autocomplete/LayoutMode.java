package com.fenrato.widget.autocomplete;

/**
 * WRAP grows the tokens line by line; HORIZONTAL keeps one line that scrolls sideways.
 */
public enum LayoutMode {
	WRAP,
	HORIZONTAL
}
