package com.fenrato.android.common;

import android.content.Context;
import android.content.res.Configuration;

public final class DarkThemeHelper {

    private DarkThemeHelper() {
    }

    /**
     * Whether the night (dark) theme is on for the context's configuration.
     */
    public static boolean isDarkThemeApplied(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
