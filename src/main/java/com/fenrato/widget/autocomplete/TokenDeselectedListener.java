package com.fenrato.widget.autocomplete;

public interface TokenDeselectedListener {

	void onTokenDeselected(RadAutoCompleteTextView autocomplete, TokenModel token);
}
