/*
 * A token chip that carries its TokenModel and swaps its remove icon between pressed and normal
 * drawables as its selected state changes.
 */
package com.fenrato.widget.autocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TokenView extends LinearLayout {
	
	private TokenModel model;
	private ImageView deleteImage;

	public TokenView(Context context) {
		super(context);

	}
	
	public TokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public TokenModel getModel() {
		return model;
	}

	/**
	 * TokenAdapter sets this after inflating, mapping each chip back to its token.
	 */
	public void setModel(TokenModel model) {
		this.model = model;
	}
	
	/**
	 * The lookup is repeated until the layout yields an xview, and then it is cached.
	 */
	public ImageView deleteImage(){
		if (deleteImage == null){
			deleteImage = this.findViewById(R.id.xview);
		}

		return deleteImage;
	}

	@Override
	public void setSelected(boolean selected){
		super.setSelected(selected);
		// Tokens whose layout has no xview skip the icon swap but still keep the selected state
		// set above.
		if (deleteImage() == null)
		{
			return;
		}

		if (selected){
			deleteImage().setImageResource(R.drawable.ic_token_remove_pressed);
		}else{
			deleteImage().setImageResource(R.drawable.ic_token_remove);
		}
	}
}
