package com.fenrato.android.common;

import android.content.res.Resources;
import android.view.View;

public final class Util {

    private Util() {
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Converts dp to pixels with the system display density, so no Context is needed.
     */
    public static int getDP(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
