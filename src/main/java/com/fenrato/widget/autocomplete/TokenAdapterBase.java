package com.fenrato.widget.autocomplete;

public interface TokenAdapterBase {

	TokenView getViewForTokenObject(TokenModel tokenObject);
}
