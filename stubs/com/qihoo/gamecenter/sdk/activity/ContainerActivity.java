// Stand-in for the game-center SDK's screens (the SDK is not rebuilt): the person at the screen
// answers through answer(); a payment request is answered unpaid by the stand-in itself.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.TokenManager;

import org.json.JSONObject;

public class ContainerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("amount")) {
            answer("{\"error_code\":1,\"error_msg\":\"unpaid\"}");
        }
    }

    // Hands the answer (JSON) to the callback registered under the intent's "callback_id" and
    // closes the screen. A sign-in answer's data.access_token is kept for TokenManager.
    public void answer(String data) {
        try {
            JSONObject result = new JSONObject(data).optJSONObject("data");
            if (result != null && result.has("access_token")) {
                TokenManager.setAccessToken(result.getString("access_token"));
            }
        } catch (Exception e) {
            // not JSON: handed on as it is
        }
        IDispatcherCallback callback = CallbackRegistry.take(getIntent().getIntExtra("callback_id", 0));
        finish();
        if (callback != null) {
            callback.onFinished(data);
        }
    }
}
