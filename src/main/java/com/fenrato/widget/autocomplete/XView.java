/*
 * A View subclass, usable from layout XML, whose onDraw override leaves the canvas untouched.
 */
package com.fenrato.widget.autocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class XView extends View {

    /**
     * Layout inflation calls this two-argument constructor form.
     */
    public XView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws nothing.
    }
}
