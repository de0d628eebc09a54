// Stand-in for the play168 sign-in SDK (not rebuilt): it keeps the game, the activity and the
// listener, and opens its session screen, SessionActivity.
package com.unalis.play168sdk;

import android.app.Activity;
import android.content.Intent;

import com.unalis.play168sdk.baseLib.SdkManagr;

public class LoginSDK {
    static Activity activity;
    static SdkManagr.SDKListener listener;
    private static String gameId;
    private static String pid;
    private static boolean showPlayButton;

    public LoginSDK(Activity activity) {
        LoginSDK.activity = activity;
    }

    public void setSDKListener(SdkManagr.SDKListener listener) {
        LoginSDK.listener = listener;
    }

    public void initWithGameID(String gameId, String pid) {
        LoginSDK.gameId = gameId;
        LoginSDK.pid = pid;
    }

    public void setShowPlayButton(boolean show) {
        showPlayButton = show;
    }

    public static Intent OpenSession() {
        return new Intent(activity, SessionActivity.class).putExtra("game_id", gameId).putExtra("pid", pid)
                .putExtra("show_play_button", showPlayButton);
    }
}
