package com.fenrato.widget.autocomplete;

import java.util.List;

public interface ShowSuggestionListListener {

	void onShowSuggestionList(RadAutoCompleteTextView autocomplete, List<TokenModel> suggestions);
}
