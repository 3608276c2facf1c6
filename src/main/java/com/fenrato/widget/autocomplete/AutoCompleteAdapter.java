/*
 * Filters a list of suggestion tokens for the typed text and binds each match to a row, colouring
 * the matched part of its text. filter clears the shown list, stores the raw input, and passes the
 * lowercased input and the full item list to a completion function, which is STARTS_WITH unless
 * another is set. That function's callback replaces the shown list. Binding reads the input stored
 * by the last filter call.
 */
package com.fenrato.widget.autocomplete;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenrato.android.common.Function2Async;
import com.fenrato.android.common.Procedure;
import com.fenrato.widget.list.ListViewAdapter;
import com.fenrato.widget.list.ListViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutoCompleteAdapter extends ListViewAdapter implements AutoCompleteAdapterBase {

	/**
	 * Source for every filter call; setInitialListOfItems replaces it with the given list itself
	 * rather than a copy.
	 */
	private List<TokenModel> initialListOfItems;
	private List<TokenModel> filteredList;
	private Context context;
	/**
	 * Only the first constructor overwrites this, and its Integer argument is unboxed there, so it
	 * must not be null.
	 */
	private int layoutItem = R.layout.suggestion_item_layout;
	private ListViewHolder layoutItemView = null;
	private Function2Async<String, List<TokenModel>, List<TokenModel>> completionMode;
	private final Function2Async<String, List<TokenModel>, List<TokenModel>> defaultCompletionMode = CompletionMode.STARTS_WITH;
	/**
	 * Kept in its original case, because binding uses its length to size the highlight span.
	 */
	private String inputText;

	private int highlightColor = Color.parseColor("#0F7E6D");
	private boolean highlightingEnabled = true;

	public AutoCompleteAdapter(Context context, List<TokenModel> items, Integer layoutItem) {
		super(items);
		// Both lists are copies, so clearing the filtered list never empties the source items.
		// The list counts the rows of the filtered list, which they are bound from.
		this.initialListOfItems = new ArrayList<>(items);
		this.filteredList = new ArrayList<>(items);
		setItems(filteredList);
		this.context = context;
		this.layoutItem = layoutItem;
	}

	/**
	 * layoutItem keeps the default suggestion layout here, so rows beyond the supplied holder use
	 * that layout.
	 */
	public AutoCompleteAdapter(Context context, List<TokenModel> items, ListViewHolder layoutItem) {
		super(items);
		this.initialListOfItems = new ArrayList<>(items);
		this.filteredList = new ArrayList<>(items);
		setItems(filteredList);
		this.context = context;
		this.layoutItemView = layoutItem;
	}

	public List<TokenModel> getInitialListOfItems() {
		return initialListOfItems;
	}

	public void setInitialListOfItems(List<TokenModel> allItems) {
		this.initialListOfItems  = allItems;
	}

	@Override
	public ArrayList<TokenModel> getFilteredList() {
		return (ArrayList<TokenModel>) this.filteredList;
	}

	@Override
	public Function2Async<String, List<TokenModel>, List<TokenModel>> getCompletionMode() {
		return completionMode;
	}

	@Override
	public void setCompletionMode(Function2Async<String,List<TokenModel>,List<TokenModel>> completionMode) {
		this.completionMode = completionMode;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int color) {
		this.highlightColor = color;
	}

	public boolean getHighlightingEnabled() {
		return highlightingEnabled;
	}

	public void setHighlightingEnabled(boolean isEnabled) {
		this.highlightingEnabled = isEnabled;
	}

	public void setFilteredList(ArrayList<TokenModel> list) {
		this.filteredList = list;
	}

	@Override
	public void filter(String charText) {
		filteredList.clear();
		// The list is told at once, as it may lay out before a later result arrives.
		notifyDataSetChanged();
		inputText = charText;
		// The default locale's case rules apply here, and the same input is lowercased again at
		// bind time.
		charText = charText.toLowerCase(Locale.getDefault());
		// Empty input skips the completion call, so the list stays cleared.
		if (charText.length() != 0) {
			Function2Async<String, List<TokenModel>, List<TokenModel>> currentMode = completionMode != null ?
					completionMode : defaultCompletionMode;

			currentMode.apply(charText, initialListOfItems,
					new Procedure<List<TokenModel>>() {
						@Override
						public void apply(List<TokenModel> argument) {
							// The callback may run after filter has returned; it replaces the
							// field and hands the new list to the list base.
							filteredList = argument;
							setItems(filteredList);
						}
					});
		}
	}

	@Override
	public void onBindViewHolder(ListViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		TokenModel current = filteredList.get(position);
		String text = current.getText();

		// The match is case-insensitive and finds the first occurrence only. For example, the text
		// "Alberta" with the input "BER" gives 2, and the span covers indices 2 to 5, which is
		// "ber".
		int matchStart = text.toLowerCase().indexOf(inputText.toLowerCase());

		SpannableString highlightedText = new SpannableString(text);

		// The span end, matchStart plus the input length, must not exceed the text length;
		// lowercasing can change a string's length.
		if (highlightingEnabled &&
				matchStart > -1 &&
				matchStart + inputText.length() - 1 < highlightedText.length()) {
			highlightedText.setSpan(new ForegroundColorSpan(highlightColor),
					matchStart,
					(matchStart + inputText.length()),
					0);
		}

		// Every row holder, including one supplied to the constructor, must be a
		// SuggestionItemViewHolder, or this cast throws.
		SuggestionItemViewHolder viewHolder = (SuggestionItemViewHolder) holder;

		viewHolder.textView.setText(highlightedText);

		// A null image clears the one a recycled row showed before.
		viewHolder.itemImage.setImageDrawable(current.getImage());
	}

	@Override
	public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// A supplied holder serves the first row; a view can sit in one row only, so the other
		// rows get the default layout.
		if (layoutItemView != null && layoutItemView.itemView.getParent() == null) {
			return layoutItemView;
		}

		return new SuggestionItemViewHolder(
			LayoutInflater.from(context).inflate(layoutItem, viewGroup, false));
	}
}
