package com.fenrato.android.common.licensing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The licence check. No licence key exists for this copy and none is made, so the check always
 * finds it unlicensed and says so; the control that asked keeps running.
 */
public final class LicensingProvider {

    private static final String TAG = "LicensingProvider";

    private LicensingProvider() {
    }

    public static boolean verify(Context context) {
        Log.e(TAG, "This copy of the library is not licensed.");
        Toast.makeText(context, "Unlicensed copy", Toast.LENGTH_SHORT).show();
        return false;
    }
}
