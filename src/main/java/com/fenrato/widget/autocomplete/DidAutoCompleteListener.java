package com.fenrato.widget.autocomplete;

public interface DidAutoCompleteListener {

	void onDidAutoComplete(RadAutoCompleteTextView autocomplete, String text);
}
