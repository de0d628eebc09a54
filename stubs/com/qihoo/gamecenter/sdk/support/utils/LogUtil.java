// Stand-in for the game-center SDK's logger (the SDK is not rebuilt), through android.util.Log.
package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String... parts) {
        StringBuilder message = new StringBuilder();
        for (String part : parts) {
            message.append(part);
        }
        Log.d(tag, message.toString());
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
