package com.fenrato.widget.autocomplete;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item: its text and an optional image. Only the text is parcelled, so a restored token has
 * no image.
 */
public class TokenModel implements Parcelable {

	private final String text;
	private final Drawable image;

	public TokenModel(String text, Drawable image) {
		this.text = text;
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public Drawable getImage() {
		return image;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
	}

	public static final Parcelable.Creator<TokenModel> CREATOR = new Parcelable.Creator<TokenModel>() {
		public TokenModel createFromParcel(Parcel in) {
			return new TokenModel(in.readString(), null);
		}

		public TokenModel[] newArray(int size) {
			return new TokenModel[size];
		}
	};
}
