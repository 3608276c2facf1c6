package com.fenrato.widget.autocomplete;

import com.fenrato.android.common.Function2Async;

import java.util.List;

public interface AutoCompleteAdapterBase {

	List<TokenModel> getFilteredList();

	Function2Async<String, List<TokenModel>, List<TokenModel>> getCompletionMode();

	void setCompletionMode(Function2Async<String, List<TokenModel>, List<TokenModel>> completionMode);

	void filter(String text);
}
