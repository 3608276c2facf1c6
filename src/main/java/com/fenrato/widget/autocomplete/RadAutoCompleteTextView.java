/*
 * A text field with an autocomplete popup that filters an AutoCompleteAdapter as the user types,
 * then either replaces the text (plain mode) or turns matches into token views placed before the
 * field (token mode). Typing goes through the TextWatcher set up in setupSuggestionView, which
 * builds a filter string, filters the adapter and hands off to resolveAfterFilter. That method
 * chooses between showing the popup, appending the first match inline, adding a token and showing
 * the no-results label. Tokens live both in the tokens list and as children of root, and every add
 * or remove path sets tokenAdded or tokenRemoved so layoutRootView repositions them. The first
 * onLayout records initialHeight, which sizes every later line, icon and button, and it also
 * applies any state kept by onRestoreInstanceState.
 */
package com.fenrato.widget.autocomplete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrato.android.common.Function2Async;
import com.fenrato.android.common.Util;
import com.fenrato.android.common.licensing.LicensingProvider;
import com.fenrato.widget.calendar.R;
import com.fenrato.widget.list.RadListView;
import com.fenrato.widget.primitives.panels.RadScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scroll view's only child is root, and every part (icon, field, close button, tokens) is a
 * child of root placed by layoutRootView rather than by RelativeLayout rules.
 */
public class RadAutoCompleteTextView extends RadScrollView {

	private EditText textField;
	private RadListView suggestionView;
	private boolean suggestionViewAlwaysVisible;
	/**
	 * Pixel height passed to popUp.update each time the suggestion list is shown;
	 * setDefaultBehavior sets it to 150.
	 */
	private Integer suggestionViewHeight;
	/**
	 * Any value set before the first layout is overwritten there with three times initialHeight.
	 */
	private int maximumWrapViewHeight;
	/**
	 * Colour of the suggested suffix that append mode writes after the typed text.
	 */
	private int appendTextColor;
	private int minimumCharactersToSearch;
	private int maximumTokensCount;
	private boolean allowCustomTokens;
	private ImageView autocompleteIcon;
	private String autocompleteHint;
	private PopupWindow popUp;
	private boolean allowTokenizingWithSymbol;
	/**
	 * A filter string whose last character is in this list asks for tokenizing; initialSetup fills
	 * it with comma and space.
	 */
	private ArrayList<Character> tokenizingSymbols;
	private TextView noResultsLabel;

	private AutoCompleteAdapter adapter;
	private DisplayMode displayMode;
	private LayoutMode layoutMode;
	private SuggestMode suggestMode;

	private View closeButtonView;
	private TokenAdapter tokenAdapter;
	private ArrayList<TokenRemovedListener> tokenRemovedListeners;
	private ArrayList<TokenSelectedListener> tokenSelectedListeners;
	private ArrayList<TokenDeselectedListener> tokenDeselectedListeners;
	private ArrayList<ShowSuggestionListListener> showSuggestionListListeners;
	private ArrayList<TokenAddedListener> tokenAddedListeners;
	private ArrayList<DidAutoCompleteListener> didAutoCompleteListeners;
	
	public RadAutoCompleteTextView(Context context) {
		this(context, null);
	}

	/**
	 * root's onLayout is overridden so its children are positioned only by layoutRootView. root
	 * must exist before initialSetup, which adds every child to it.
	 */
	public RadAutoCompleteTextView(Context context, AttributeSet attr) {
		super(context, attr);
		suggestionViewAlwaysVisible = false;
		appendTextColor = Color.GRAY;
		maximumTokensCount = -1;
		autocompleteHint = "";
		tokenRemovedListeners = new ArrayList<TokenRemovedListener>();
		tokenSelectedListeners = new ArrayList<TokenSelectedListener>();
		tokenAddedListeners = new ArrayList<TokenAddedListener>();
		showSuggestionListListeners = new ArrayList<ShowSuggestionListListener>();
		tokenDeselectedListeners = new ArrayList<TokenDeselectedListener>();
		didAutoCompleteListeners = new ArrayList<DidAutoCompleteListener>();

		root = new RelativeLayout(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				layoutRootView(l, t, r, b);
			}
		};

		root.setBackgroundColor(Color.TRANSPARENT);
		addView(root);
		this.setHorizontalScrollBarEnabled(true);

		initialSetup(context);
	}

	// Set while the text is being changed programmatically.
	private boolean manualTextUpdate = false;

	/**
	 * manualTextUpdate makes the TextWatcher skip filtering and dismiss the popup for this one
	 * change. The internal setText calls elsewhere do not set it, so they run through the watcher.
	 */
	public void setText(CharSequence text) {
		manualTextUpdate = true;
		this.textField.setText(text);
		manualTextUpdate = false;
	}

	public CharSequence getText() {
		return this.textField.getText();
	}

	public ProgressBar getProgressBar() {
		return mProgress;
	}

	/**
	 * resolveAfterFilter shows and hides whichever bar this field holds at the time it runs.
	 */
	public void setProgressBar(ProgressBar value) {
		mProgress = value;
	}

	private ProgressBar mProgress;

	private int mProgressStatus = 0;

	/**
	 * When true and the filter finds nothing, resolveAfterFilter shows the progress bar instead of
	 * the no-results label, until it is called again with isRemoteResultLoaded set.
	 */
	private boolean usingAsyncData = false;

	public boolean getUsingAsyncData() {
		return usingAsyncData;
	}

	public void setUsingAsyncData(boolean value) {
		usingAsyncData = value;
	}

	public boolean getAllowTokenizingWitgSymbol() {
		return allowTokenizingWithSymbol;
	}

	public void setAllowTokenizingWithSymbol(boolean allowed) {
		allowTokenizingWithSymbol = allowed;
	}

	public View getCloseButtonView() {
		return closeButtonView;
	}

	public void setCloseButtonView(View closeView) {
		closeButtonView = closeView;
	}

	public boolean getAllowCustomTokens() {
		return allowCustomTokens;
	}

	/**
	 * With this on, a filter string ending in a tokenizing symbol that matches nothing becomes a
	 * new TokenModel built from the typed text.
	 */
	public void setAllowCustomTokens(boolean allowCustomTokens) {
		this.allowCustomTokens = allowCustomTokens;
	}

	public boolean getSuggestionViewAlwaysVisible() {
		return suggestionViewAlwaysVisible;
	}

	public void setSuggestionViewAlwaysVisible(boolean alwaysVisible) {
		this.suggestionViewAlwaysVisible = alwaysVisible;
	}

	public int getSuggestionViewHeight() {
		return suggestionViewHeight;
	}

	public void setSuggestionViewHeight(int height) {
		this.suggestionViewHeight = height;
	}

	public int getMaximumWrapViewHeight() {
		return maximumWrapViewHeight;
	}

	/**
	 * A call before the first layout is overwritten by onLayout, which sets three times
	 * initialHeight.
	 */
	public void setMaximumWrapViewHeight(int height) {
		maximumWrapViewHeight = height;
	}

	public int getAppendTextColor() {
		return appendTextColor;
	}

	public void setAppendTextColor(int color) {
		appendTextColor = color;
	}

	public int getMinimumCharactersToSearch() {
		return minimumCharactersToSearch;
	}

	/**
	 * Filter strings shorter than this skip filtering, so the popup stays as it was.
	 */
	public void setMinimumCharactersToSearch(int numberOfCharacters) {
		this.minimumCharactersToSearch = numberOfCharacters;
	}

	public int getMaximumTokensCount() {
		return maximumTokensCount;
	}

	public void setMaximumTokensCount(int count) {
		this.maximumTokensCount = count;
	}

	public String getAutocompleteHint() {
		return autocompleteHint;
	}

	/**
	 * In token mode layoutRootView puts this hint back only while the field starts the first line,
	 * and clears it once tokens sit before the field.
	 */
	public void setAutocompleteHint(String hint) {
		this.autocompleteHint = hint;
		this.textField.setHint(hint);

	}

	public EditText getTextField() {
		return textField;
	}

	public RadListView getSuggestionView() {
		return this.suggestionView;
	}

	public AutoCompleteAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The list view gets the same adapter, and resolveAfterFilter reads its filtered list to
	 * decide what to show.
	 */
	public void setAdapter(AutoCompleteAdapter adapter) {
		this.adapter = adapter;
		this.suggestionView.setAdapter(this.adapter);
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	/**
	 * Changing a mode resets the control: the popup closes, the text clears and every token is
	 * removed, firing the removal listeners.
	 */
	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		resetAutocomplete();
	}

	public LayoutMode getTokensLayoutMode() {
		return layoutMode;
	}

	public void setTokensLayoutMode(LayoutMode mode) {
		layoutMode = mode;
		resetAutocomplete();

	}

	
	public SuggestMode getSuggestMode() {
		return suggestMode;
	}

	public void setSuggestMode(SuggestMode mode) {
		suggestMode = mode;
		resetAutocomplete();

	}

	
	public PopupWindow getPopUp() {
		return popUp;
	}

	
	/**
	 * This is the live list that layout and removal use, not a copy.
	 */
	public List<TokenView> getTokens() {
		return tokens;
	}

	
	public void addTokenAddedListener(TokenAddedListener listener) {
		tokenAddedListeners.add(listener);
	}

	
	public void removeTokenAddedListener(TokenAddedListener listener) {
		tokenAddedListeners.remove(listener);
	}

	
	public void addTokenRemovedListener(TokenRemovedListener listener) {
		tokenRemovedListeners.add(listener);
	}

	
	public void removeTokenRemovedListener(TokenRemovedListener listener) {
		tokenRemovedListeners.remove(listener);
	}

	
	public void addTokenSelectedListener(TokenSelectedListener listener) {
		tokenSelectedListeners.add(listener);
	}

	
	public void removeTokenSelectedListener(TokenSelectedListener listener) {
		tokenSelectedListeners.remove(listener);
	}

	
	public void addTokenDeselectedListener(TokenDeselectedListener listener) {
		tokenDeselectedListeners.add(listener);
	}

	
	public void removeTokenDeselectedListener(TokenDeselectedListener listener) {
		tokenDeselectedListeners.remove(listener);
	}

	
	public void addShowSuggestionListListener(
			ShowSuggestionListListener listener) {
		showSuggestionListListeners.add(listener);
	}

	
	public void removeShowSuggestionListListener(
			ShowSuggestionListListener listener) {
		showSuggestionListListeners.remove(listener);
	}

	
	public void addDidAutoCompleteListener(DidAutoCompleteListener listener) {
		didAutoCompleteListeners.add(listener);
	}

	
	public void removeDidAutoCompleteListener(DidAutoCompleteListener listener) {
		didAutoCompleteListeners.remove(listener);
	}

	
	public void setAutocompleteIcon(Drawable icon) {

		this.autocompleteIcon.setImageDrawable(icon);
	}

	
	/**
	 * The empty setText runs through the TextWatcher, which sees zero-length text and dismisses
	 * the popup as well.
	 */
	public void resetAutocomplete() {
		popUp.dismiss();
		textField.setText("");
		removeAllTokens();
		
	}

	
	/**
	 * i stays 0, so tokens leave from the front in list order. Each listener call comes after that
	 * token's view and list entry are gone. The minimum height drops back to one line.
	 */
	public void removeAllTokens() {
		if (this.tokens.size() == 0) {
			return;
		}

		int i = 0;
		while (this.tokens.size() != 0) {
			TokenView current = this.tokens.get(i);
			this.root.removeView(current);
			this.tokens.remove(current);

			for (TokenRemovedListener listener : this.tokenRemovedListeners) {
				listener.onTokenRemoved(this, current.getModel());
			}
		}

		tokenRemoved = true;
		this.setMinimumHeight(initialHeight);
		this.root.requestLayout();
	}

	
	/**
	 * An index past the end is ignored, while a negative one reaches ArrayList.get and throws
	 * IndexOutOfBoundsException.
	 */
	public void removeTokenAt(int index) {
		if (index > this.tokens.size() - 1) {
			return;
		}

		TokenView current = this.tokens.get(index);
		removeToken(current);
	}

	
	public void removeToken(TokenView token) {
		this.root.removeView(token);
		this.tokens.remove(token);

		tokenRemoved = true;
		this.root.requestLayout();

		for (TokenRemovedListener listener : this.tokenRemovedListeners) {
			listener.onTokenRemoved(this, token.getModel());
		}
	}

	
	public TokenView getTokenAt(int index) {
		return this.tokens.get(index);
	}

	
	/**
	 * Only the list position decides where the token is drawn, because layoutRootView walks the
	 * tokens list. No click or delete handlers are attached here; addTokenView does that.
	 */
	public void insertTokenAt(int index, TokenView token) {
		tokenAdded = true;
		this.tokens.add(index, token);
		this.root.addView(token);

		for (TokenAddedListener listener : this.tokenAddedListeners) {
			listener.onTokenAdded(this, token.getModel());
		}
	}

	
	public void addToken(TokenView token) {
		tokenAdded = true;
		this.tokens.add(token);
		this.root.addView(token);

		for (TokenAddedListener listener : this.tokenAddedListeners) {
			listener.onTokenAdded(this, token.getModel());
		}
	}

	private RelativeLayout root;

	private int currentLine = 0;
	/**
	 * Height of the control at its first layout. It serves as the line height, the icon and
	 * close-button square and the wrap margin.
	 */
	private int initialHeight = 0;

	/**
	 * Top edge of the line on which layoutRootView places the text field.
	 */
	private int currentLineTop = 0;

	/**
	 * Token views are only re-measured and re-placed in a layout pass where one of these is set;
	 * that pass clears both.
	 */
	private boolean tokenAdded = false;
	private boolean tokenRemoved = false;

	
	// Setting up the initial view
	private void initialSetup(Context context) {

		this.autocompleteIcon = new ImageView(context);

		this.root.addView(autocompleteIcon);

		this.textField = new EditText(context);
		this.textField.setId(Util.generateViewId());
		this.root.addView(this.textField);
		// An unspecified measure gives the field a measured width that onLayout's horizontal
		// branch can read before a real measure pass.
		textField.measure(0, 0);

		this.textField.setFocusable(true);
		this.textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
		this.textField.setFocusableInTouchMode(true);

		// In token mode, Delete with the caret at position 0 first selects the last token, and a
		// second Delete removes it. Returning false lets the EditText still handle the key, which
		// has nothing to delete at position 0.
		this.textField.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL){
					if(displayMode == DisplayMode.TOKENS && textField.getSelectionEnd() == 0){
						if(tokens.size() == 0){
							return false;
						}
					
						TokenView lastToken = tokens.get(tokens.size() - 1);
						if(lastToken.isSelected()){
							removeToken(lastToken);
						}
						else{
							tokens.get(tokens.size() - 1).setSelected(true);
							// Told as a tap on the token tells it.
							for(TokenSelectedListener listener : tokenSelectedListeners){
								listener.onTokenSelected(RadAutoCompleteTextView.this, lastToken.getModel());
							}
						}			
					}
				}
				
				return false;
			}
		});
		
		this.tokens = new ArrayList<TokenView>();

		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The default adapter starts empty, so filtering finds nothing until the app supplies data
		// or its own adapter.
		adapter = new AutoCompleteAdapter(getContext(), new ArrayList(),
				R.layout.suggestion_item_layout);

		setDefaultBehavior();

		this.textField.setBackgroundColor(Color.TRANSPARENT);
		this.tokenizingSymbols = new ArrayList<Character>();
		this.tokenizingSymbols.add(',');
		this.tokenizingSymbols.add(' ');

		allowCustomTokens = false;
		allowTokenizingWithSymbol = false;
		this.noResultsLabel = new TextView(context);
		this.noResultsLabel.setText("No Results Found");
		this.noResultsLabel.setVisibility(TextView.INVISIBLE);
		this.noResultsLabel.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These params are shared, so the label and the progress bar both centre in the popup.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.noResultsLabel.setLayoutParams(params);

		this.mProgress = new ProgressBar(this.getContext());

		this.mProgress.setLayoutParams(params);

		// The close button appears only while the field is focused and holds text, and a tap
		// resets the whole control.
		this.closeButtonView = new View(context);
		this.closeButtonView.setBackgroundResource(R.drawable.ic_clear);

		this.closeButtonView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAutocomplete();

			}
		});
		this.closeButtonView.setVisibility(View.INVISIBLE);
		root.addView(this.closeButtonView);

		setupSuggestionView(context);

		this.textField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && textField.getText().length() > 0) {
					closeButtonView.setVisibility(View.VISIBLE);
				} else {
					closeButtonView.setVisibility(View.INVISIBLE);
				}

			}
		});

		this.setBackgroundResource(R.drawable.autocomplete_default_backgound);

		tokenAdapter = new TokenAdapter(context);
		
	}

	
	public TokenAdapter getTokenAdapter() {
		return this.tokenAdapter;
	}

	
	/**
	 * The models are kept before removal so the same tokens can be rebuilt with views from the new
	 * adapter. This fires a removal and then an added event for each token, and addTokenView also
	 * clears the text.
	 */
	public void setTokenAdapter(TokenAdapter tokenAdapter) {
		this.tokenAdapter = tokenAdapter;
		List<TokenModel> tokenModels = this.resolveTokenModels();

		this.removeAllTokens();

		this.restoreTokenModels(tokenModels);
	}

	private List<TokenModel> resolveTokenModels() {
		List<TokenModel> list = new ArrayList<TokenModel>();
		for (TokenView token : this.tokens) {
			list.add(token.getModel());
		}

		return list;
	}

	private void restoreTokenModels(List<TokenModel> models) {
		for (TokenModel model : models) {
			this.addTokenView(model);
		}
	}

	private void setDefaultBehavior() {
		this.displayMode = DisplayMode.PLAIN;
		this.suggestMode = SuggestMode.SUGGEST;
		this.minimumCharactersToSearch = 1;
		this.suggestionViewHeight = 150;
		this.layoutMode = LayoutMode.WRAP;
	}


	/**
	 * Builds the view through tokenAdapter. A tap toggles selection and fires the matching
	 * listener. The delete image removes its parent, so that image's direct parent must be the
	 * TokenView. Clearing the text afterwards lets the user type the next token.
	 */
	private void addTokenView(TokenModel model) {

		TokenView tokenView = this.tokenAdapter.getViewForTokenObject(model);
		
		tokenView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					for(TokenDeselectedListener listener : tokenDeselectedListeners){
						listener.onTokenDeselected(RadAutoCompleteTextView.this, ((TokenView)v).getModel());
					}		
				}
				else{
					v.setSelected(true);
					for(TokenSelectedListener listener : tokenSelectedListeners){
						listener.onTokenSelected(RadAutoCompleteTextView.this, ((TokenView)v).getModel());
					}
				}		
			}	
		});
		
		ImageView xView = tokenView.deleteImage();
		if (xView != null) {
			xView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
					TokenView token = (TokenView) v.getParent();
					removeToken(token);
				}
			});
		}

		tokenAdded = true;
		tokenView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addToken(tokenView);
		popUp.dismiss();
		textField.setText("");
	}

	/**
	 * Returns null when windowBackground resolves to a drawable rather than a colour, and the
	 * caller then falls back to white.
	 */
	private Integer getBackgroundColorFromTheme(Context context){
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.windowBackground,
				typedValue, true);

		if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
						&& typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
					return typedValue.data;
				}
		
		return null;
	}
	
	/**
	 * Height of the control as last laid out. The popup is placed this far below the control's
	 * top, plus a 3-pixel gap.
	 */
	private int currentWrapViewHeight;

	/**
	 * Kept true until the first layout after a restore has applied savedState, so the state is
	 * applied once.
	 */
	private boolean currentInitialization = true;

	private void setupSuggestionView(Context context) {

		suggestionView = new RadListView(context, null);
		suggestionView.setAdapter(this.adapter);
		suggestionView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout view = new RelativeLayout(context);
		view.setGravity(Gravity.BOTTOM);
		
		Integer color = this.getBackgroundColorFromTheme(context);
		view.setBackgroundColor(color != null ? color : Color.WHITE);

		view.addView(suggestionView);
		view.addView(noResultsLabel);
		view.addView(mProgress);
		// The popup starts with wrap-content height and is resized on each show. It is given a
		// background drawable so that touches outside it can dismiss it.
		popUp = new PopupWindow(context);
		popUp.setHeight(LayoutParams.WRAP_CONTENT);
		popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popUp.setOutsideTouchable(true);
		popUp.setContentView(view);
		
		// Filtered items are cast to TokenModel, so the adapter must hold TokenModel items.
		RadListView.ItemClickListener itemClickListener = new RadListView.ItemClickListener() {

			@Override
			public void onItemClick(int position, MotionEvent motionEvent) {
				TokenModel item = (TokenModel) adapter.getItem(position);
				addItemFromTokenModel(item);
				popUp.dismiss();
			}

			@Override
			public void onItemLongClick(int position, MotionEvent motionEvent) {
				
			}

		};

		suggestionView.addItemClickListener(itemClickListener);

		textField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				if(manualTextUpdate)
				{
					return;
				}
				
				// count is the number of inserted characters. Typing or deleting one character after
				// a plain-mode match re-enables suggestions. A full replacement such as setting
				// "Paris" (count 5) keeps the flag set.
				if (matchedInPlainMode == true && cs.length() != 0
						&& (count == 1 || count == 0)) {
					matchedInPlainMode = false;
				}

				if (cs.length() > 0) {
					closeButtonView.setVisibility(View.VISIBLE);
				} else {
					closeButtonView.setVisibility(View.INVISIBLE);
				}

				// In append modes the filter string is the text up to the caret, so an appended
				// grey suffix is left out of the search.
				String filterString = extractFilteringString(cs);
				

				// Trimming removes the trailing symbol, for example "par," becomes "par", before
				// filtering.
				boolean shouldTokenize = shouldTokenize(filterString);
				if (shouldTokenize
						&& (allowTokenizingWithSymbol || suggestMode != SuggestMode.SUGGEST)) {
					filterString = trimTokenizingChar(filterString);
				}

				// Cleared text always closes the popup, whatever the minimum length.
				if (cs.length() == 0) {
					popUp.dismiss();
					return;
				}

				if (filterString.length() < minimumCharactersToSearch) {

					return;
				}

				// resolveAfterFilter gets the full text and recomputes the filter string itself,
				// because the public entry point is also called for asynchronous results.
				invokeFilter(filterString);

				resolveAfterFilter(cs.toString(), false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if(manualTextUpdate)
				{
					popUp.dismiss();
					return;
				}
				
				
				// In append modes, deleting the first character of longer text clears everything.
				// For example, after "P" is typed and "Paris" shown with the caret at 1, Backspace
				// removes index 0 (start 0, count 1, after 0), and the whole text, suffix
				// included, is cleared.
				if (s.length() > 1 && start == 0 && count == 1 && after == 0
						&& suggestMode != SuggestMode.SUGGEST) {
					// s is the entire string before editing

					// autocomplete for something has taken place.
					// Clear the whole string.
					textField.setText("");
					popUp.dismiss();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Public so that an asynchronous data source can call it again with isRemoteResultLoaded true
	 * once its results are in the adapter.
	 */
	public void resolveAfterFilter(String cs, boolean isRemoteResultLoaded) {
		
		String filterString = extractFilteringString(cs);

		boolean shouldTokenize = shouldTokenize(filterString);
			
		if (shouldTokenize
				&& (allowTokenizingWithSymbol || suggestMode != SuggestMode.SUGGEST)) {
			filterString = trimTokenizingChar(filterString);
		}

		// No match: a symbol-ended string becomes a custom token if allowed; otherwise the outcome
		// depends on suggest mode and loading state.
		if (adapter.getFilteredList().size() == 0) {
			if (allowCustomTokens && shouldTokenize) {
				TokenModel token = new TokenModel(filterString, null);
				addItemFromTokenModel(token);
			} else if (suggestMode == SuggestMode.SUGGEST && usingAsyncData && isRemoteResultLoaded == false) {
				setNoResultsFoundStateActive(false);
				mProgress.setVisibility(ProgressBar.VISIBLE);
				showSuggestions(filterString);
			}
			else if(suggestMode == SuggestMode.SUGGEST && usingAsyncData && isRemoteResultLoaded == true && matchedInPlainMode == false){
				mProgress.setVisibility(ProgressBar.INVISIBLE);
				setNoResultsFoundStateActive(true);	
			}
			else if (suggestMode == SuggestMode.SUGGEST && usingAsyncData == false) {
				mProgress.setVisibility(ProgressBar.INVISIBLE);
				setNoResultsFoundStateActive(true);
			} else if (suggestMode == SuggestMode.APPEND) {
				this.textField.setText(filterString);
				this.textField.setSelection(filterString.length());
			} else {
				
				mProgress.setVisibility(ProgressBar.INVISIBLE);
				setNoResultsFoundStateActive(true);
				this.textField.setText(filterString);
				this.textField.setSelection(filterString.length());
			}
		} else if (adapter.getFilteredList().size() != 0) {
			
						
			mProgress.setVisibility(ProgressBar.INVISIBLE);
			
			// The list may still be hidden by an earlier no-results state, so it is made visible
			// again before new matches are shown.
			if (this.suggestionView.getVisibility() == RadListView.INVISIBLE) {
				setNoResultsFoundStateActive(false);
			}
			

			// In append modes a tokenizing symbol takes the first match. For example, "par," with
			// "Paris" filtered first completes to "Paris".
			if (shouldTokenize && suggestMode != SuggestMode.SUGGEST) {
				addItemFromTokenModel((TokenModel) adapter.getItem(0));
				popUp.dismiss();
			} else {
				showSuggestions(filterString);
			}
		}
	}

	/**
	 * Drops the last character. Callers call it only after shouldTokenize returned true, so the
	 * input is non-empty.
	 */
	private String trimTokenizingChar(String input) {
		return input.substring(0, input.length() - 1);
	}

	private boolean shouldTokenize(String input) {
		if (input.length() == 0) {
			return false;
		}

		char lastSymbol = input.charAt(input.length() - 1);
		return this.tokenizingSymbols.contains(lastSymbol);
	}

	/**
	 * The popup is shown before the list is hidden, so the no-results label is visible even when
	 * no list was open.
	 */
	private void setNoResultsFoundStateActive(boolean isActive) {

		if (isActive) {
			showSuggestionsInSuggestMode();
			suggestionView.setVisibility(RadListView.INVISIBLE);
			noResultsLabel.setVisibility(View.VISIBLE);
		} else {
			suggestionView.setVisibility(RadListView.VISIBLE);
			noResultsLabel.setVisibility(View.INVISIBLE);
		}
	}

	private void invokeFilter(String filterString) {
		adapter.filter(filterString);

	}

	private String extractFilteringString(CharSequence text) {

		if (suggestMode == SuggestMode.SUGGEST) {
			return text.toString();
		}

		int end = this.textField.getSelectionEnd();
		return text.toString().substring(0, end);
	}

	/**
	 * Listeners get the completion text before the field or tokens change. In plain mode
	 * matchedInPlainMode then keeps showSuggestions quiet until the user types or deletes a single
	 * character.
	 */
	public void addItemFromTokenModel(TokenModel completion) {

		for (DidAutoCompleteListener listener : didAutoCompleteListeners) {
			listener.onDidAutoComplete(this, completion.toString());
		}

		if (displayMode == DisplayMode.PLAIN) {
			this.textField.setText(completion.toString());
			matchedInPlainMode = true; // Should set the cursor at the end of
										// the text
			popUp.dismiss();
		} else {
			addTokenView(completion);
		}

		// Puts the caret after the text: the completion in plain mode, or the now empty field in
		// token mode.
		this.textField.setSelection(this.textField.getText().length());
	}

	/**
	 * After a plain-mode match this does nothing, so the completed text does not reopen the popup.
	 */
	private void showSuggestions(String filter) {

		if (displayMode == DisplayMode.PLAIN && matchedInPlainMode == true) {
			return;
		}

		if (suggestMode == SuggestMode.SUGGEST) {
			showSuggestionsInSuggestMode();
		} else if (suggestMode == SuggestMode.APPEND) {
			showSuggestionInAppendMode(filter);
		} else {
			showSuggestionsInSuggestMode();
			showSuggestionInAppendMode(filter);

		}

	}

	private boolean matchedInPlainMode;

	/**
	 * The caret marks how much was typed. For example, filter "Pa" with first match "Paris" and
	 * caret 2 gives "Paris" with "ris" in appendTextColor, and the caret stays at 2 so typing
	 * continues after "Pa".
	 */
	private void showSuggestionInAppendMode(String filter) {

		int typedTextLength = textField.getSelectionEnd();

		if (adapter.getFilteredList().size() == 0) {
			return;
		} else {
			String firstSuggestion = adapter.getFilteredList().get(0)
					.getText();

			Spannable modifiedText = new SpannableString(filter
					+ firstSuggestion.substring(typedTextLength,
							firstSuggestion.length()));

			modifiedText.setSpan(new ForegroundColorSpan(appendTextColor),
					typedTextLength, firstSuggestion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			this.textField.setText(modifiedText);
			this.textField.setSelection(typedTextLength);

		}
	}

	/**
	 * Listeners see the filtered list before the popup opens. x is the control's screen x; y is
	 * its top relative to the root view plus currentWrapViewHeight, so the popup sits under every
	 * wrapped line.
	 */
	private void showSuggestionsInSuggestMode() {

		int[] coords = new int[2];
		getLocationOnScreen(coords);

		for (ShowSuggestionListListener listener : showSuggestionListListeners) {
			listener.onShowSuggestionList(this, adapter.getFilteredList());
		}
		popUp.showAtLocation(this, Gravity.NO_GRAVITY, coords[0],
				getRelativeTop(this) + currentWrapViewHeight + 3);
		popUp.update(this.getWidth(), suggestionViewHeight);
	}

	/**
	 * Adds the top of each ancestor until the one whose parent is the root view, giving the top in
	 * root-view coordinates.
	 */
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop()
					+ getRelativeTop((View) myView.getParent());
	}

	private static final int GAP_BETWEEN_TOKENS = 3;
	

	/**
	 * Replays the token wrapping to find the x where the field starts after the last token; right
	 * -1 means no wrapping. For example, right 600, initialHeight 60 and three tokens 200 wide:
	 * offsets 200 and 400, then 400+200 ≥ 540 wraps, so the result is 200. It is kept because
	 * 540-200 leaves at least 120.
	 */
	private int calculateCurrentOffset(int right) {
		int offset = 0;
		for (int i = 0; i < this.tokens.size(); i++) {
			TokenView current = this.tokens.get(i);
			current.measure(0, 0);
			int tokenWidth = current.getMeasuredWidth();

			if (right != -1 && offset + tokenWidth >= right - initialHeight) {
				offset = 0;
			}

			offset += tokenWidth;
		}

		if (layoutMode == LayoutMode.WRAP) {
			int diff = (right - initialHeight) - offset;
			if (diff < initialHeight * 2) {
				offset = 0;
			}
		}

		return offset;
	}

	private int calculateCurrentLine(int right) {
		if (layoutMode == LayoutMode.HORIZONTAL) {
			return 0;
		}

		int offset = 0;
		int line = 0;

		for (int i = 0; i < this.tokens.size(); i++) {
			TokenView current = this.tokens.get(i);
			current.measure(0, 0);
			int tokenWidth = current.getMeasuredWidth();

			if (right != -1 && offset + tokenWidth >= right - initialHeight) {
				line++;
				offset = 0;
			}

			offset += tokenWidth;
		}

		int diff = (right - initialHeight) - offset;
		if (diff < initialHeight * 2) {
			line++;
		}

		return line;
	}

	/**
	 * In plain mode the close button takes a square of initialHeight at the right, inset by a
	 * third. For example, r 600 and initialHeight 60 place it at 560..580 by 20..40, and the field
	 * then ends at 540.
	 */
	private void layoutRootView(int l, int t, int r, int b) {

		int offset = 0;
		// keeping one line which will wrap the text view and depending on the
		// last position of the last token view, the line will change.

		if (this.displayMode == DisplayMode.PLAIN) {

			closeButtonView.layout(
					r - initialHeight + initialHeight / 3,
					initialHeight / 3, 
					r - initialHeight / 3,
					initialHeight  - initialHeight / 3);
			
			r -= initialHeight;
		}

		// The icon fills a square of initialHeight inset by a quarter (15..45 for 60), and the
		// field then starts at initialHeight.
		if (autocompleteIcon.getDrawable() != null) {
			autocompleteIcon.layout(initialHeight / 4,
					initialHeight / 4, 
					initialHeight - initialHeight / 4,
					initialHeight - initialHeight / 4);
			
			l = initialHeight;
		}

		if (this.displayMode == DisplayMode.PLAIN) {
			textField.layout(l, t, r, b - 2);
		} else {
			// token adding layout

			int layoutingLine = 0;
			int tokenHeight = 0;
			if (tokenAdded || tokenRemoved) {
				for (int i = 0; i < this.tokens.size(); i++) {
					TokenView current = this.tokens.get(i);
					current.measure(0, 0);
					int tokenWidth = current.getMeasuredWidth();
					tokenHeight = current.getMeasuredHeight();

					if (layoutMode == LayoutMode.WRAP) {
						if (offset + tokenWidth >= r - initialHeight) {
							layoutingLine++;
							offset = 0;
						}
					}

					current.layout(
							l + offset + GAP_BETWEEN_TOKENS, // the gap before the tokens;
																			// each keeps its measured width
							t + (tokenHeight + (initialHeight - tokenHeight) / 2)
									* layoutingLine + (initialHeight - tokenHeight) / 4, 								
							offset + tokenWidth + l + GAP_BETWEEN_TOKENS, 
							t + (tokenHeight + (initialHeight - tokenHeight) / 2)
									* layoutingLine
									+ (initialHeight - tokenHeight) / 2
									+ tokenHeight);

					offset += tokenWidth;
				}

				tokenAdded = false;
				tokenRemoved = false;
			}

			int currentOffset = 0;
			int currentLine = 0;

			if (layoutMode == LayoutMode.WRAP) {
				currentOffset = calculateCurrentOffset(r);
				currentLine = calculateCurrentLine(r);
			} else {
				currentOffset = calculateCurrentOffset(-1);
				currentLine = calculateCurrentLine(-1);
			}

			// Once the field is back on the first line the minimum height drops to one line, so
			// the control shrinks after removals.
			if (currentLine == 0) {
				this.setMinimumHeight(initialHeight);
				currentWrapViewHeight = initialHeight;
				root.requestLayout();
			}

			// When tokens were not re-measured in this pass, the line height comes from the first
			// token's laid-out height.
			if (tokenHeight == 0 && tokens.size() != 0) {
				TokenView token = tokens.get(0);
				tokenHeight = token.getHeight();
			}
			currentLineTop = t
					+ (tokenHeight + (initialHeight - tokenHeight) / 2)
					* currentLine;

			// Each wrapped line, of tokens or of the field alone, grows the minimum height until
			// maximumWrapViewHeight. Past that limit the height stays and the content scrolls. A
			// size change asked for inside a layout is dropped, so it is set just after it.
			if (layoutMode == LayoutMode.WRAP && currentLine > 0) {
				int expandedWrapView = t
						+ (tokenHeight + (initialHeight - tokenHeight) / 4)
						* currentLine + initialHeight;

				if (expandedWrapView < maximumWrapViewHeight && expandedWrapView != getMinimumHeight()) {
					currentWrapViewHeight = expandedWrapView;
					post(new Runnable() {
						@Override
						public void run() {
							setMinimumHeight(currentWrapViewHeight);
						}
					});
				}
			}

			// The hint shows only while nothing sits before the field on the first line.
			if (currentOffset == 0 && currentLine == 0) {
				this.textField.setHint(this.autocompleteHint);
			} else {
				this.textField.setHint("");
			}

			if (layoutMode == LayoutMode.HORIZONTAL) {
				textField.layout(l + currentOffset, currentLineTop, r, t
						+ initialHeight + currentLineTop);
			} else {
				textField.layout(l + currentOffset, currentLineTop, r, t
						+ initialHeight + currentLineTop);
				
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// initialHeight is taken once, from the first layout, and sizes everything after it.
		// maximumWrapViewHeight is reset here, overriding any value set earlier.
		if (initialHeight == 0) {

			initialHeight = b - t;
			currentWrapViewHeight = b - t;
			maximumWrapViewHeight = 3 * initialHeight;
		}

		// State is applied here, at the first layout after a restore. Text is set after the tokens
		// because addTokenView clears the field.
		if (savedState != null && currentInitialization == true) {
			matchedInPlainMode = savedState.matchedInPlain;
			String[] stringValues = savedState.stringValues;
			// The indices follow the save order: text, suggest mode, display mode, layout mode.
			if (stringValues.length == 4) {

				this.suggestMode = SuggestMode.valueOf(stringValues[1]);

				this.displayMode = DisplayMode.valueOf(stringValues[2]);

				this.layoutMode = LayoutMode.valueOf(stringValues[3]);

				// A mode that could not be saved is null here, and the one the app set stays.
				if (savedState.completionMode != null)
					adapter.setCompletionMode(savedState.completionMode);
			}

			if (displayMode == DisplayMode.TOKENS) {
				// Selection flags are matched to tokens by index, so the tokens list must hold
				// exactly the restored ones in saved order.
				for (int i = 0; i < savedState.tokens.size(); i++) {
					addTokenView(savedState.tokens.get(i));
				}

				for (int i = 0; i < savedState.tokens.size(); i++) {
					tokens.get(i).setSelected(savedState.selectedItems[i]);
				}
			}

			this.textField.setText(stringValues[0]);
			this.textField.setSelection(savedState.selectionEnd);

			currentInitialization = false;
		}

		
		
		// In horizontal mode root is made wider than the control so the row of tokens and the
		// field can scroll sideways. For example, offset 400 and field width 200 in r 500 give 600
		// plus twice the icon width plus 200.
		if(layoutMode == LayoutMode.HORIZONTAL){
			int currentOffset = calculateCurrentOffset(-1);
			if(currentOffset + textField.getMeasuredWidth() > r){
							
				root.layout(0, 0, 
						(currentOffset + textField.getMeasuredWidth()) + autocompleteIcon.getWidth() * 2 + (currentOffset / 2),
						b - t);
			}else{
				root.layout(0, 0, r + 50, b - t);
			}	
		}
		else{
			int currentline = calculateCurrentLine(r);
			root.layout(0, 0, r, b - t + initialHeight * currentline);
		}
		
		
	}

	
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The licensing check runs each time the view is attached.
        LicensingProvider.verify(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is closed first so it does not stay open after the window it is anchored to.
        popUp.dismiss();
        super.onDetachedFromWindow();
    }
	
    
	private SavedState savedState;
	private List<TokenView> tokens;

	/**
	 * Tokens and their selection flags are saved as parallel lists in the same index order. The
	 * string array order must match the indices that onLayout reads.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selectionEnd = this.textField.getSelectionEnd();

		List<TokenModel> chosen = new ArrayList<TokenModel>();
		boolean[] selected = new boolean[tokens.size()];
		for (int i = 0; i < tokens.size(); i++) {
			chosen.add(tokens.get(i).getModel());
			selected[i] = tokens.get(i).isSelected();
		}

		ss.tokens = chosen;
		ss.selectedItems = selected;
		ss.stringValues = new String[] { this.textField.getText().toString(),
				this.suggestMode.name(), this.displayMode.name(),
				this.layoutMode.name() };
		ss.completionMode = adapter.getCompletionMode();
		ss.matchedInPlain = matchedInPlainMode;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState. Nothing is applied here;
		// savedState is picked up by the next onLayout.
		RadAutoCompleteTextView.SavedState ss = (RadAutoCompleteTextView.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		savedState = ss;
		currentInitialization = true;
	}

	static class SavedState extends BaseSavedState {

		/**
		 * Caret position restored through setSelection after the saved text is set.
		 */
		int selectionEnd;
		List<TokenModel> tokens;
		Function2Async<String, List<TokenModel>, List<TokenModel>> completionMode;
		boolean[] selectedItems = new boolean[0];
		String[] stringValues = new String[4];
		boolean matchedInPlain;

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads must follow writeToParcel's order: caret, token list, selection flags, four
		 * strings, plain-match flag, then the completion mode.
		 */
		private SavedState(Parcel source) {
			super(source);
			Log.d("AutoComplete: ", "restore");
			this.selectionEnd = source.readInt();

			tokens = new ArrayList<TokenModel>();
			source.readList(tokens, TokenModel.class.getClassLoader());
			selectedItems = source.createBooleanArray();
			source.readStringArray(stringValues);
			matchedInPlain = source.readInt() != 0;

			// A built-in mode was written by name, which readParcelable cannot take, so the name is
			// read again from the same position.
			int modePosition = source.dataPosition();
			try {
				Parcelable mode = source
						.readParcelable(Function2Async.class
								.getClassLoader());
				completionMode = (Function2Async<String, List<TokenModel>, List<TokenModel>>) mode;
			} catch (BadParcelableException ex) {
				source.setDataPosition(modePosition);
				String mode = source.readString();
				if (mode.equals("CONTAINS")) {
					completionMode = CompletionMode.CONTAINS;
				} else if (mode.equals("STARTS_WITH")) {
					completionMode = CompletionMode.STARTS_WITH;
				}

			} catch (ClassCastException ex) {
				throw new IllegalStateException(
						"The saved completion mode does not implement Function2Async.");
			}
		}

		/**
		 * The write order here is the order the Parcel constructor reads back.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			Log.d("AutoComplete: ", "write to parcel");
			out.writeInt(selectionEnd);

			out.writeList(tokens);
			out.writeBooleanArray(selectedItems);
			out.writeStringArray(stringValues);
			out.writeInt(matchedInPlain ? 1 : 0);

			// A custom completion mode that is Parcelable is written as such. The two built-in
			// modes are written by name and read back through the BadParcelableException fallback.
			// None is written as STARTS_WITH, the default. Any other mode can't be written, and
			// a null name reads back as no mode.
			if (completionMode instanceof Parcelable) {
				out.writeParcelable((Parcelable) completionMode, 0);
			} else {
				if (completionMode == CompletionMode.CONTAINS) {
					out.writeString("CONTAINS");
				} else if (completionMode == null || completionMode == CompletionMode.STARTS_WITH) {
					out.writeString("STARTS_WITH");
				} else {
					out.writeString(null);
				}
			}
		}

		/**
		 * Android's Parcelable mechanism uses this creator to rebuild SavedState through the
		 * private Parcel constructor.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
