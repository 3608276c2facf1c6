package com.fenrato.widget.autocomplete;

public interface TokenRemovedListener {

	void onTokenRemoved(RadAutoCompleteTextView autocomplete, TokenModel token);
}
