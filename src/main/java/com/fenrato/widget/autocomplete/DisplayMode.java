package com.fenrato.widget.autocomplete;

/**
 * PLAIN replaces the text with the chosen item; TOKENS turns each choice into a token.
 */
public enum DisplayMode {
	PLAIN,
	TOKENS
}
