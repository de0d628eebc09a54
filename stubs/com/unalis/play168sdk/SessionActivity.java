// Stand-in for the play168 SDK's session screen (the SDK is not rebuilt): the person signs in
// through answer(); the SDK's account look-up ends through answerGameAccount().
package com.unalis.play168sdk;

import android.app.Activity;
import android.content.Intent;

public class SessionActivity extends Activity {

    // Closes the screen with the result, as the SDK's caller reads it.
    public void answer(SDKResult result) {
        setResult(RESULT_OK, new Intent().putExtra("com.unalis.LoginSDK.LoginResult", result));
        finish();
    }

    // The account goes to the kept listener; with no account, the error does.
    public void answerGameAccount(String account, String error) {
        if (account != null) {
            LoginSDK.listener.didReceiveGameAccount(account);
        } else {
            LoginSDK.listener.didReceiveGameAccountFailWithError(error);
        }
    }
}
