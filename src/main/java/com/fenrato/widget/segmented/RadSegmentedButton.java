/*
 * A radio button that swaps its check mark for an empty state list and instead paints a supplied
 * drawable over the normal text drawing, centered horizontally and placed vertically by the view's
 * gravity. Its size comes from the constructor or, when negative, from the drawable's intrinsic
 * size, worked out on first draw.
 */
package com.fenrato.widget.segmented;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.accessibility.AccessibilityNodeInfo;

public class RadSegmentedButton extends AppCompatRadioButton {
    private Drawable buttonDrawable;
    private int drawableWidth;
    private int drawableHeight;

    public RadSegmentedButton(Context context, Drawable buttonDrawable) {
        // Passing -1 for both sizes defers to the drawable's intrinsic size.
        this(context, buttonDrawable, -1, -1);
    }

    public RadSegmentedButton(Context context, Drawable buttonDrawable, int width, int height) {
        super(context);

        this.buttonDrawable = buttonDrawable;
        this.drawableWidth = width;
        this.drawableHeight = height;

        // clear the radio button's image and internal padding
        setButtonDrawable(new StateListDrawable());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName("");
        // The simple class name, a tab, then the text, e.g. "RadSegmentedButton\tOne".
        accessibilityNodeInfo.setContentDescription(getClass().getSimpleName() + "\t" + getText());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (buttonDrawable != null) {
            int y = 0;
            // Align the button drawable vertically.
            int verticalGravity = this.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // The resolved size is stored in the field, so later draws reuse it.
            if (drawableHeight < 0) {
                drawableHeight = buttonDrawable.getIntrinsicHeight();
            }
            // TOP or any other gravity leaves y at 0; with height 100 and drawable 40,
            // CENTER_VERTICAL gives y = 30.
            switch (verticalGravity) {
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - drawableHeight) / 2;
                    break;

                case Gravity.BOTTOM:
                    y = getHeight() - drawableHeight;
                    break;
            }

            if (drawableWidth < 0) {
                drawableWidth = buttonDrawable.getIntrinsicWidth();
            }
            // With width 120 and drawable 48, x = 36.
            int x = (getWidth() - drawableWidth) / 2;

            buttonDrawable.setBounds(x, y, x + drawableWidth, y + drawableHeight);
            buttonDrawable.draw(canvas);
        }
    }
}
