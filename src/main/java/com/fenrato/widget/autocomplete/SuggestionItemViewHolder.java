/*
 * Holds the image and text views of one suggestion row, found once when the holder is made.
 */
package com.fenrato.widget.autocomplete;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrato.widget.list.ListViewHolder;

public class SuggestionItemViewHolder extends ListViewHolder {

	public ImageView itemImage;
	public TextView textView;

	/**
	 * Both fields are null if the layout lacks these ids.
	 */
	public SuggestionItemViewHolder(View itemView) {
		super(itemView);
		// AutoCompleteAdapter writes both fields on each bind without null checks.
		this.itemImage = itemView.findViewById(R.id.suggestion_img);
		this.textView = itemView.findViewById(R.id.suggestion_text);
	}
}
