// Stand-in for the game-center SDK's entry point (the SDK is not rebuilt): it opens the SDK's
// screen, ContainerActivity, with the caller's callback registered under "callback_id".
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    private static final String TAG = "Matrix";

    public static void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void destroy(Activity activity) {
        Log.i(TAG, "destroy");
    }

    public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
        invokeActivity(activity, intent, callback);
    }

    public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        activity.startActivity(intent);
    }
}
