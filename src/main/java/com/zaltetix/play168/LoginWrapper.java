/*
 * Connects a Unity game to the Play168 login SDK and reports results to the Unity object
 * "Receiver#Play168" through its "ReceiveLogin" method. Login builds the SDK on the UI thread and
 * opens the login session activity with request code 9999. onActivityResult turns that activity's
 * result into "1|action|session" on HTTP status 200 and "0|" on any other status or a cancel. The
 * SDK listener also sends "1|" messages when an account arrives.
 */
package com.zaltetix.play168;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.skycarpenterunityactivity.BaseWrapper;
import com.unalis.play168sdk.LoginSDK;
import com.unalis.play168sdk.SDKResult;
import com.unalis.play168sdk.baseLib.SdkManagr;
import com.unity3d.player.UnityPlayer;

public class LoginWrapper extends BaseWrapper {
	private final String receiverName = "Receiver#Play168";
	private LoginSDK sdk;
	private String actionName = "";

	public LoginWrapper() {
		Log.d("UnityPlugin", "Play168 LoginBegin");
		cmRegisterWrapper(this);
	}

	public void Login(final String gameName, final int pid, final boolean b_feed_ads) {
		// The SDK is created and the activity is started on the UI thread rather than on the
		// calling thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk = new LoginSDK(mActivity);
				sdk.setSDKListener(sdkListener);
				// pid is turned into a string by concatenation, so 42 becomes "42".
				sdk.initWithGameID(gameName, ("" + pid));
				
				sdk.setShowPlayButton(b_feed_ads);
				
				mActivity.startActivityForResult(LoginSDK.OpenSession(),
						9999);
			}
		});
	}

	private SdkManagr.SDKListener sdkListener = new SdkManagr.SDKListener() {

		public void didReceiveGameAccount(String ucbgameaccount) {

			// Sends "1|", then actionName, then the account; actionName is only ever "" here, so
			// an account "abc" gives "1||abc".
			UnityPlayer.UnitySendMessage(receiverName, "ReceiveLogin", ("1|"
					+ actionName + "|" + ucbgameaccount));
		}

		public void didReceiveGameAccountFailWithError(String error) {
			Log.d("****UnityPlugin****", "\ndidReceiveGameAccountFailWithError = "
					+ error);

			// On failure the login session is opened again with the same request code, so the user
			// is asked again instead of Unity getting a "0|" message.
			mActivity.startActivityForResult(LoginSDK.OpenSession(),9999);
		}

		public void checkSessionComplete(boolean ifSessionIsValid,
				boolean authenticationAvailable) {

		}
	};

	@Override
	protected boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 9999) {
			Log.e("requestCode == LoginSDK", "start");
			// Without RESULT_OK, or without result data, the login counts as cancelled.
			if (Activity.RESULT_OK == resultCode && data != null) {
				SDKResult info = (SDKResult) data
						.getSerializableExtra("com.unalis.LoginSDK.LoginResult");

				switch (info.getHttpStatus()) {
				case 200:

					UnityPlayer.UnitySendMessage(receiverName, "ReceiveLogin",
							("1|" + info.getAction() + "|" + info
									.getUCBSession()));
					break;
				default:
					Log.d("****UnityPlugin****",
							String.valueOf(info.getHttpStatus()));
					UnityPlayer.UnitySendMessage(receiverName, "ReceiveLogin",
							"0|");
					break;
				}
			} else
            {
                Log.d("****UnityPlugin****", "Ucube cancel login");
                UnityPlayer.UnitySendMessage(receiverName, "ReceiveLogin", "0|");
            }
        }
		return false;
	}
}
