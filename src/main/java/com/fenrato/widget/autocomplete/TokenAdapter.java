/*
 * Builds one chip view per token by inflating a token layout, filling its text, attaching the
 * model and, when the token has an image, sizing that image to the text height. The inflater is
 * fetched once from the context and reused for every token.
 */
package com.fenrato.widget.autocomplete;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TokenAdapter implements TokenAdapterBase {
	
	private LayoutInflater inflater;
	private Context context;

	public TokenAdapter(Context context){
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public TokenView getViewForTokenObject(TokenModel tokenObject) {
		// The view is inflated without a parent, so the caller must add it to a container. The
		// layout's root must be a TokenView.
		TokenView tokenView = (TokenView)inflater.inflate(R.layout.token, null, false);
		TextView tokenTextView = tokenView.findViewById(R.id.tokentext);
		tokenTextView.setText(tokenObject.getText());
		tokenView.setModel(tokenObject);

		if (tokenObject.getImage() != null){

			ImageView image = tokenView.findViewById(R.id.tokenimage);
			image.setImageDrawable(tokenObject.getImage());


			// The image is square and 5 pixels larger than the text size. For example, a text size
			// of 42.4 px rounds to 42, which gives 47 by 47 with 5-pixel side margins.
			int height = Math.round(tokenTextView.getTextSize());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( height + 5, height + 5);
			params.gravity =  Gravity.CENTER;
			params.setMargins(5, 0, 5, 0);

			image.setLayoutParams(params);

		}

		return tokenView;
	}

}
