// Stand-in for the game-center SDK's request runner (the SDK is not rebuilt).
package com.qihoo.gamecenter.sdk.support.share3rd.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.LogUtil;

public class RequestRunner {
    // The requester's result, or null when it throws.
    public static String run(Context context, Requester requester) {
        try {
            return requester.request();
        } catch (Exception e) {
            LogUtil.error("RequestRunner", "request failed", e);
            return null;
        }
    }
}
