package com.fenrato.widget.autocomplete;

public interface TokenAddedListener {

	void onTokenAdded(RadAutoCompleteTextView autocomplete, TokenModel token);
}
