package com.fenrato.widget.autocomplete;

/**
 * SUGGEST shows the matches in a popup, APPEND completes the text inline with the first match,
 * and SUGGEST_APPEND does both.
 */
public enum SuggestMode {
	SUGGEST,
	APPEND,
	SUGGEST_APPEND
}
