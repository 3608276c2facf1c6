package com.fenrato.widget.autocomplete;

import com.fenrato.android.common.Function2Async;
import com.fenrato.android.common.Procedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The built-in ways to match the lower-cased text against the items: by the start of their text or
 * anywhere in it. Each hands back a new list.
 */
public enum CompletionMode implements Function2Async<String, List<TokenModel>, List<TokenModel>> {
	STARTS_WITH,
	CONTAINS;

	@Override
	public void apply(String text, List<TokenModel> items, Procedure<List<TokenModel>> callback) {
		ArrayList<TokenModel> matches = new ArrayList<TokenModel>();
		for (TokenModel item : items) {
			String itemText = item.getText().toLowerCase(Locale.getDefault());
			if (this == STARTS_WITH ? itemText.startsWith(text) : itemText.contains(text)) {
				matches.add(item);
			}
		}
		callback.apply(matches);
	}
}
