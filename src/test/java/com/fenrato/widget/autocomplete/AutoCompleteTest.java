/*
 * Robolectric tests that drive a RadAutoCompleteTextView through its public methods inside a real
 * Activity. Typing inserts characters at the caret and drains the main looper, then the tests read
 * the adapter's filtered list, the popup, the tokens and the listener events. Before each test,
 * setUp builds a fresh view holding four cities. recreate swaps the field for a new instance
 * restored from parcelled state, so helpers called after it act on the restored view. Asynchronous
 * completion is simulated by keeping the filter callbacks, calling them by hand and then calling
 * resolveAfterFilter.
 */
package com.fenrato.widget.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrato.android.common.Function2Async;
import com.fenrato.android.common.Procedure;
import com.fenrato.widget.list.ListViewHolder;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics mode makes Robolectric use real native graphics, so text and views get real
 * measured sizes for the width, wrap and icon checks to compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCompleteTest {
    private Activity activity;
    private RadAutoCompleteTextView view;
    /**
     * Events are recorded as "kind text" strings by listen(). JUnit makes a new test instance per
     * test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so the view gets a window
        // to show its popup from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = create();
    }

    private RadAutoCompleteTextView create() {
        RadAutoCompleteTextView autocomplete = new RadAutoCompleteTextView(activity);
        // The fixed id is what lets saveHierarchyState and restoreHierarchyState match saved state
        // to the new instance in recreate.
        autocomplete.setId(42);
        List<TokenModel> cities = new ArrayList<>();
        for (String city : new String[] { "Paris", "Parma", "Sofia", "Lisbon" }) {
            cities.add(new TokenModel(city, null));
        }
        autocomplete.setAdapter(new AutoCompleteAdapter(activity, cities, R.layout.suggestion_item_layout));
        LinearLayout root = new LinearLayout(activity);
        // A fixed 400px width gives the wrap and horizontal-scroll tests a known line width.
        root.addView(autocomplete, new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Drains queued main-looper work, so layout and posted callbacks finish before the caller
        // asserts anything.
        idle();
        return autocomplete;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each character is inserted separately at the current selection end, as a keystroke would be.
     * The looper is drained only once, after the whole string.
     */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            view.getTextField().getText().insert(view.getTextField().getSelectionEnd(), String.valueOf(c));
        }
        idle();
    }

    private List<String> suggestions() {
        List<String> texts = new ArrayList<>();
        // Reads the adapter's filtered list, not the rows shown on screen.
        for (TokenModel model : view.getAdapter().getFilteredList()) {
            texts.add(model.getText());
        }
        return texts;
    }

    private List<String> tokenTexts() {
        List<String> texts = new ArrayList<>();
        for (TokenView token : view.getTokens()) {
            texts.add(token.getModel().getText());
        }
        return texts;
    }

    private void listen() {
        // Each listener logs its kind and the string form of its argument, for example "added
        // Paris" or "shown [Paris, Parma]".
        view.addTokenAddedListener((a, t) -> events.add("added " + t));
        view.addTokenRemovedListener((a, t) -> events.add("removed " + t));
        view.addTokenSelectedListener((a, t) -> events.add("selected " + t));
        view.addTokenDeselectedListener((a, t) -> events.add("deselected " + t));
        view.addDidAutoCompleteListener((a, t) -> events.add("completed " + t));
        view.addShowSuggestionListListener((a, s) -> events.add("shown " + s));
    }

    private void choose(int position) {
        // Adds the suggestion at that filtered position, as if the user had picked it.
        view.addItemFromTokenModel((TokenModel) view.getAdapter().getItem(position));
        idle();
    }

    @Test
    public void typingShowsHighlightedMatchesForEachCompletionMode() {
        listen();
        // "pa" matches Paris and Parma whatever their case; Sofia and Lisbon are dropped.
        type("pa");
        assertEquals(Arrays.asList("Paris", "Parma"), suggestions());
        assertTrue(view.getPopUp().isShowing());
        assertTrue(events.contains("shown [Paris, Parma]"));

        FrameLayout parent = new FrameLayout(activity);
        // Creates and binds row 1 (Parma) in a detached parent so its highlighted text can be
        // inspected.
        ListViewHolder holder = view.getAdapter().onCreateViewHolder(parent, 0);
        view.getAdapter().onBindViewHolder(holder, 1);
        Spanned text = (Spanned) ((SuggestionItemViewHolder) holder).textView.getText();
        assertEquals("Parma", text.toString());
        // The typed "Pa" is coloured: the span runs from character 0 to 2 in the highlight colour.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#0F7E6D"), span.getForegroundColor());
        assertEquals(0, text.getSpanStart(span));
        assertEquals(2, text.getSpanEnd(span));

        view.getAdapter().setCompletionMode(CompletionMode.CONTAINS);
        // Reset before each new mode, so the next typed text is searched without the earlier
        // input.
        view.resetAutocomplete();
        type("IS");
        // CONTAINS ignores case as well: "IS" occurs inside both Paris and Lisbon.
        assertEquals(Arrays.asList("Paris", "Lisbon"), suggestions());

        final List<Procedure<List<TokenModel>>> pending = new ArrayList<>();
        // This mode only stores its callback, so the test decides when the results arrive.
        view.getAdapter().setCompletionMode(new Function2Async<String, List<TokenModel>, List<TokenModel>>() {
            @Override
            public void apply(String text, List<TokenModel> items, Procedure<List<TokenModel>> callback) {
                pending.add(callback);
            }
        });
        view.resetAutocomplete();
        type("s");
        // One typed character leads to exactly one filter call.
        assertEquals(1, pending.size());
        // The result is handed back by hand, then resolveAfterFilter shows it for the text "s",
        // leaving one row in the list's adapter.
        pending.get(0).apply(new ArrayList<>(Arrays.asList(new TokenModel("Sofia", null))));
        view.resolveAfterFilter("s", true);
        assertEquals(Arrays.asList("Sofia"), suggestions());
        assertEquals(1, view.getSuggestionView().getAdapter().getItemCount());
    }

    @Test
    public void aSuppliedRowHolderServesTheListWithoutBreakingIt() {
        // One pre-inflated row is supplied as the holder; the list must still show all three
        // matches.
        View row = activity.getLayoutInflater().inflate(R.layout.suggestion_item_layout, null);
        List<TokenModel> cities = Arrays.asList(new TokenModel("Paris", null), new TokenModel("Parma", null),
                new TokenModel("Pau", null));
        view.setAdapter(new AutoCompleteAdapter(activity, cities, new SuggestionItemViewHolder(row)));
        type("pa");
        RecyclerView list = view.getSuggestionView();
        // The list is measured and laid out by hand at 400 by 400 so that it creates its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // The supplied row is placed first, and the other two rows are still created.
        assertEquals(3, list.getChildCount());
        assertSame(row, list.getChildAt(0));
    }

    @Test
    public void suggestModesShowThePopupTheInlineCompletionOrBoth() {
        // APPEND completes inline. Typing "p" fills the field to "paris", keeps the caret after
        // one character, greys the appended part from index 1 and shows no popup.
        view.setSuggestMode(SuggestMode.APPEND);
        type("p");
        assertEquals("paris", view.getText().toString());
        assertEquals(1, view.getTextField().getSelectionEnd());
        Spanned appended = view.getTextField().getText();
        ForegroundColorSpan span = appended.getSpans(0, appended.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.GRAY, span.getForegroundColor());
        assertEquals(1, appended.getSpanStart(span));
        assertFalse(view.getPopUp().isShowing());

        // SUGGEST_APPEND does both: "s" completes to "sofia" and the popup is shown.
        view.setSuggestMode(SuggestMode.SUGGEST_APPEND);
        type("s");
        assertEquals("sofia", view.getText().toString());
        assertTrue(view.getPopUp().isShowing());
    }

    @Test
    public void plainReplacesTheTextAndTokensTurnAChoiceIntoAToken() {
        listen();
        view.getTextField().requestFocus();
        type("so");
        // In plain mode a choice replaces the text with the suggestion, shows the close button and
        // hides the popup. Clicking the close button empties the text.
        choose(0);
        assertEquals("Sofia", view.getText().toString());
        assertEquals(View.VISIBLE, view.getCloseButtonView().getVisibility());
        assertFalse(view.getPopUp().isShowing());
        view.getCloseButtonView().performClick();
        assertEquals("", view.getText().toString());

        // In TOKENS mode the next choice becomes a token and the text is left empty.
        view.setDisplayMode(DisplayMode.TOKENS);
        type("li");
        choose(0);
        assertEquals(Arrays.asList("Lisbon"), tokenTexts());
        assertEquals("", view.getText().toString());
        // containsAll ignores order and the other events, such as "shown".
        assertTrue(events.containsAll(Arrays.asList("completed Sofia", "completed Lisbon", "added Lisbon")));
    }

    @Test
    public void tokensAreSelectedDeselectedAndRemovedByTapXAndBackspace() {
        view.setDisplayMode(DisplayMode.TOKENS);
        listen();
        // Each prefix picks its first match: "pa" gives Paris, "so" gives Sofia, "li" gives
        // Lisbon.
        for (String city : new String[] { "pa", "so", "li" }) {
            type(city);
            choose(0);
        }
        assertEquals(Arrays.asList("Paris", "Sofia", "Lisbon"), tokenTexts());

        TokenView paris = view.getTokenAt(0);
        // A tap toggles selection on and off; clicking the token's delete image removes it.
        paris.performClick();
        assertTrue(paris.isSelected());
        paris.performClick();
        assertFalse(paris.isSelected());
        paris.deleteImage().performClick();
        assertEquals(Arrays.asList("Sofia", "Lisbon"), tokenTexts());

        // With the field empty, the first backspace selects the last token and the second removes
        // it.
        KeyEvent backspace = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        view.getTextField().dispatchKeyEvent(backspace);
        assertTrue(view.getTokenAt(1).isSelected());
        view.getTextField().dispatchKeyEvent(backspace);
        assertEquals(Arrays.asList("Sofia"), tokenTexts());
        // filter keeps only the token events, in the order they happened, and drops "completed"
        // and "shown".
        assertEquals(Arrays.asList("added Paris", "added Sofia", "added Lisbon", "selected Paris",
                "deselected Paris", "removed Paris", "selected Lisbon", "removed Lisbon"), filter(events, "added", "removed", "selected", "deselected"));

        // A token view made by the token adapter is inserted at index 0, ahead of Sofia.
        TokenView custom = view.getTokenAdapter().getViewForTokenObject(new TokenModel("Rome", null));
        view.insertTokenAt(0, custom);
        idle();
        assertEquals(Arrays.asList("Rome", "Sofia"), tokenTexts());
        // After the looper is drained, the inserted token is laid out at its measured width.
        assertTrue(custom.getWidth() > 0);
        assertEquals(custom.getMeasuredWidth(), custom.getWidth());
        // The field still takes plain text input after these token changes.
        assertEquals(InputType.TYPE_CLASS_TEXT, view.getTextField().getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /**
     * An event is kept once per kind it starts with. "deselected" does not start with "selected",
     * so no event here matches twice.
     */
    private static List<String> filter(List<String> events, String... kinds) {
        List<String> kept = new ArrayList<>();
        for (String event : events) {
            for (String kind : kinds) {
                if (event.startsWith(kind)) {
                    kept.add(event);
                }
            }
        }
        return kept;
    }

    private void addTokens(String... texts) {
        for (String text : texts) {
            // Tokens go in through addToken directly, without typing or filtering, and the looper
            // is drained after each one so layout runs.
            view.addToken(view.getTokenAdapter().getViewForTokenObject(new TokenModel(text, null)));
            idle();
        }
    }

    @Test
    public void wrapGrowsLineByLineAndHorizontalScrollsSideways() {
        view.setDisplayMode(DisplayMode.TOKENS);
        // The height with only the field on its single line, before any token is added.
        int oneLine = view.getHeight();
        // The view's first child is the panel whose width is compared with the view's width and
        // whose right edge limits scrolling.
        View root = view.getChildAt(0);
        // a long token and a short one share the first line; too little is left for the field,
        // which starts the next line at its left edge
        addTokens("Token with a long name to wrap it", "B");
        TokenView first = view.getTokenAt(0);
        TokenView last = view.getTokenAt(1);
        // Both tokens sit on one line, with B starting exactly where the long token ends.
        assertEquals(first.getTop(), last.getTop());
        assertEquals(first.getRight(), last.getLeft());
        assertTrue(view.getTextField().getTop() > last.getTop());
        assertEquals(0, view.getTextField().getLeft());
        // the control grows for the field's line at once
        assertTrue(view.getHeight() > oneLine);

        // Further tokens keep wrapping: token 4 lands on a lower line than token 2.
        addTokens("Token number 2", "Token number 3", "Token number 4");
        assertTrue(view.getHeight() > oneLine);
        assertTrue(view.getTokenAt(4).getTop() > view.getTokenAt(2).getTop());

        view.setTokensLayoutMode(LayoutMode.HORIZONTAL);
        view.setDisplayMode(DisplayMode.TOKENS);
        idle();
        addTokens("Token number 0", "Token number 1", "Token number 2", "Token number 3");
        // In HORIZONTAL mode the first and fourth tokens share one line, so the panel grows wider
        // than the view.
        assertEquals(view.getTokenAt(0).getTop(), view.getTokenAt(3).getTop());
        assertTrue(root.getWidth() > view.getWidth());
        // scrollTo clamps: asking for 10000 stops at the panel's right edge minus the view width.
        view.scrollTo(10000, 0);
        assertEquals(root.getRight() - view.getWidth(), view.getScrollX());
    }

    @Test
    public void customTokensAndTokenizingWithASymbol() {
        view.setDisplayMode(DisplayMode.TOKENS);
        // With custom tokens and symbol tokenizing on, the comma turns "xyz" into a token even
        // though no city matches it.
        view.setAllowCustomTokens(true);
        view.setAllowTokenizingWithSymbol(true);
        type("xyz,");
        assertEquals(Arrays.asList("xyz"), tokenTexts());

        // In APPEND mode "so" completes inline to Sofia and the space makes it a token; the
        // earlier "xyz" token is no longer listed.
        view.setSuggestMode(SuggestMode.APPEND);
        view.setDisplayMode(DisplayMode.TOKENS);
        type("so ");
        assertEquals(Arrays.asList("Sofia"), tokenTexts());

        // With custom tokens off, "par," still filters to Paris and Parma.
        view.setSuggestMode(SuggestMode.SUGGEST);
        view.setAllowCustomTokens(false);
        type("par,");
        assertEquals(Arrays.asList("Paris", "Parma"), suggestions());
    }

    @Test
    public void asyncDataShowsProgressAndNoMatchShowsNoResults() {
        TextView noResults = findNoResults();
        // the first search waits for its result: the progress shows, then the rows arrive
        view.setUsingAsyncData(true);
        final List<Procedure<List<TokenModel>>> pending = new ArrayList<>();
        // The lambda only stores its callbacks, so results arrive when the test calls them.
        view.getAdapter().setCompletionMode((text, items, callback) -> pending.add(callback));
        type("le");
        // The progress bar shows while the first search is waiting.
        assertEquals(ProgressBar.VISIBLE, view.getProgressBar().getVisibility());
        pending.get(0).apply(new ArrayList<>(Arrays.asList(new TokenModel("Lisbon", null))));
        view.resolveAfterFilter("le", true);
        idle();
        // After the result arrives and the looper runs, the list holds one row.
        assertEquals(1, view.getSuggestionView().getChildCount());

        view.resetAutocomplete();
        type("p");
        // The no-results label stays hidden while the search is waiting.
        assertEquals(ProgressBar.VISIBLE, view.getProgressBar().getVisibility());
        assertEquals(View.INVISIBLE, noResults.getVisibility());
        // No callback is run here. resolveAfterFilter alone ends the wait, hiding the progress bar
        // and showing the label.
        view.resolveAfterFilter("p", true);
        assertEquals(ProgressBar.INVISIBLE, view.getProgressBar().getVisibility());
        assertEquals(View.VISIBLE, noResults.getVisibility());

        view.setUsingAsyncData(false);
        // With synchronous data and a null mode, "zz" matches nothing, so the label shows and the
        // list is hidden.
        view.getAdapter().setCompletionMode(null);
        view.resetAutocomplete();
        type("zz");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(View.INVISIBLE, view.getSuggestionView().getVisibility());
    }

    private TextView findNoResults() {
        // The popup content is a RelativeLayout whose second child is the label; the text check
        // guards that index.
        RelativeLayout popup = (RelativeLayout) view.getPopUp().getContentView();
        TextView label = (TextView) popup.getChildAt(1);
        assertEquals("No Results Found", label.getText().toString());
        return label;
    }

    @Test
    public void minimumCharactersHintAndIcon() {
        // With a minimum of 3, two characters open no popup and the third one does.
        view.setMinimumCharactersToSearch(3);
        type("pa");
        assertFalse(view.getPopUp().isShowing());
        type("r");
        assertTrue(view.getPopUp().isShowing());

        view.setAutocompleteHint("City");
        assertEquals("City", view.getTextField().getHint().toString());
        view.setAutocompleteIcon(new ColorDrawable(Color.BLUE));
        view.requestLayout();
        idle();
        int height = view.getHeight();
        // Once the icon is set, the field's left edge equals the view's height.
        assertEquals(height, view.getTextField().getLeft());
    }

    @Test
    public void saveAndRestoreKeepTextModesTokensSelectionAndCompletionMode() {
        view.setDisplayMode(DisplayMode.TOKENS);
        view.setTokensLayoutMode(LayoutMode.HORIZONTAL);
        view.setSuggestMode(SuggestMode.SUGGEST_APPEND);
        view.setDisplayMode(DisplayMode.TOKENS);
        // Two tokens with only the second selected, a built-in mode and some text, so each part of
        // the saved state can be checked.
        view.addToken(view.getTokenAdapter().getViewForTokenObject(new TokenModel("Paris", null)));
        view.addToken(view.getTokenAdapter().getViewForTokenObject(new TokenModel("Sofia", null)));
        view.getTokenAt(1).setSelected(true);
        view.getAdapter().setCompletionMode(CompletionMode.CONTAINS);
        view.setText("ab");

        // null means no mode set by the app, so the saved CONTAINS mode can be restored.
        RadAutoCompleteTextView restored = recreate(null);
        assertEquals(DisplayMode.TOKENS, restored.getDisplayMode());
        assertEquals(LayoutMode.HORIZONTAL, restored.getTokensLayoutMode());
        assertEquals(SuggestMode.SUGGEST_APPEND, restored.getSuggestMode());
        assertEquals(Arrays.asList("Paris", "Sofia"), tokenTexts());
        // Selection is restored per token: only Sofia is selected again.
        assertFalse(restored.getTokenAt(0).isSelected());
        assertTrue(restored.getTokenAt(1).isSelected());
        assertEquals(CompletionMode.CONTAINS, restored.getAdapter().getCompletionMode());
        assertEquals("ab", restored.getText().toString());

        // the app's own mode can't be saved, and the one it sets again stays
        Function2Async<String, List<TokenModel>, List<TokenModel>> own = (text, items, callback) -> { };
        // A mode supplied by the app is not saved; the one set on the new view before restoring is
        // kept after the restore.
        view.getAdapter().setCompletionMode(own);
        assertSame(own, recreate(own).getAdapter().getCompletionMode());
    }

    /**
     * Round-trips the hierarchy state through a real Parcel, so each saved state must write and
     * read itself, then restores it into a freshly created view. appMode is set before restoring,
     * and the field is replaced so later helpers use the new view.
     */
    private RadAutoCompleteTextView recreate(Function2Async<String, List<TokenModel>, List<TokenModel>> appMode) {
        SparseArray<Parcelable> state = new SparseArray<>();
        view.saveHierarchyState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeSparseArray(state);
        // The parcel is rewound before it is read back.
        parcel.setDataPosition(0);
        @SuppressWarnings("unchecked")
        SparseArray<Parcelable> read = (SparseArray<Parcelable>) (SparseArray<?>) parcel.readSparseArray(getClass().getClassLoader());

        RadAutoCompleteTextView restored = create();
        restored.getAdapter().setCompletionMode(appMode);
        restored.restoreHierarchyState(read);
        restored.requestLayout();
        idle();
        view = restored;
        return restored;
    }

    @Test
    public void theLicenceCheckRefusesOnAttach() {
        // Attaching the view in setUp has already shown the toast "Unlicensed copy".
        assertEquals("Unlicensed copy", ShadowToast.getTextOfLatestToast());
        boolean logged = false;
        // Checks for at least one ERROR entry logged under the LicensingProvider tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LicensingProvider")) {
            logged |= item.type == Log.ERROR;
        }
        assertTrue(logged);
        // The view still builds its text field despite the refusal.
        assertNotNull(view.getTextField());
    }
}

