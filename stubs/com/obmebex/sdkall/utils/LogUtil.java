// Stand-in for the channel SDK's log helper: Android's log under one tag.
package com.obmebex.sdkall.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        Log.i("QYSDK", message);
    }
}
