// Stand-in for the game-center SDK's HTTP client (the SDK is not rebuilt). The system property
// "gamecenter.server" (as http://127.0.0.1:8093), when set, replaces the URL's scheme and host.
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequester {
    // A GET that carries the key in the "X-Des-Key" header; the body, or null on any failure.
    public static String request(Context context, String url, String desKey) {
        try {
            String server = System.getProperty("gamecenter.server");
            if (server != null) {
                url = server + new URL(url).getFile();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("X-Des-Key", desKey);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LogUtil.error("HttpRequester", "request failed: " + url, e);
            return null;
        }
    }
}
