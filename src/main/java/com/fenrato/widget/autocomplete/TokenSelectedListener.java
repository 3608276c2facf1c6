package com.fenrato.widget.autocomplete;

public interface TokenSelectedListener {

	void onTokenSelected(RadAutoCompleteTextView autocomplete, TokenModel token);
}
