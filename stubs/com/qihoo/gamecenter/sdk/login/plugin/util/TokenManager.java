// Stand-in for the game-center SDK's token store (the SDK is not rebuilt): the access token of the
// last sign-in, null before any.
package com.qihoo.gamecenter.sdk.login.plugin.util;

public class TokenManager {
    private static String accessToken = null;

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized void setAccessToken(String token) {
        accessToken = token;
    }
}
