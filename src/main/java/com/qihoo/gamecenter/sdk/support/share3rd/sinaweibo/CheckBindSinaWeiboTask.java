/*
 * Asks a server, on a background thread, whether the user's Sina Weibo account is bound, and
 * reports the outcome to the caller's IDispatcherCallback. execute starts an AsyncTask. Its
 * background step builds a request URL with a fresh DES key, kept in desKey, and decrypts the
 * reply with that same key. Its UI-thread step parses the reply. A bound account is reported at
 * once; otherwise launchBindActivity opens the container activity on the returned bind URL, and
 * the final answer arrives only after that activity reports back through the callback registered
 * in CallbackRegistry.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.TaskDispatcher;
import com.qihoo.gamecenter.sdk.common.utils.SdkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpRequester;
import com.qihoo.gamecenter.sdk.login.plugin.util.RequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TokenManager;
import com.qihoo.gamecenter.sdk.support.share3rd.common.RequestRunner;
import com.qihoo.gamecenter.sdk.support.share3rd.common.Requester;
import com.qihoo.gamecenter.sdk.support.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckBindSinaWeiboTask implements TaskDispatcher.Task {
	private String containerActivityClassName = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
	Context context;
	/**
	 * Shared between building the URL and decrypting the reply; each request overwrites it.
	 */
	String desKey;

	public CheckBindSinaWeiboTask(Context context) {
		this.context = context;
	}

	/**
	 * Builds the answer sent after the bind activity returns. errno is 0 and errmsg is "ok" in
	 * both cases, so success is told only by data holding status 1: true gives
	 * {"errno":0,"errmsg":"ok","data":{"status":1}}, while false gives data {}. Returns null if
	 * building the JSON throws.
	 */
	final String buildBindResString(boolean isBindSinaWeiboSucc) {
		String result = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("errno", 0);
			jobj.put("errmsg", "ok");
			JSONObject jdata = new JSONObject();
			if (isBindSinaWeiboSucc) {
				jdata.put("status", 1);
			}
			jobj.put("data", jdata);
			LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
					"GenBindResString result=" + jobj.toString());
			result = jobj.toString();
		} catch (Exception e) {
			LogUtil.error("Plugin.CheckBindSinaWeiboTask", "gen bind res error!", e);
			e.printStackTrace();
		}
		return result;
	}

	private void launchBindActivity(Intent intent, JSONObject data,
			IDispatcherCallback callback) {
		String bindurl;
		try {
			// A reply without "bindurl" falls back to an empty string, so the activity is still
			// started.
			bindurl = data.getString("bindurl");
		} catch (Exception e) {
			bindurl = "";
			LogUtil.error("Plugin.CheckBindSinaWeiboTask", "", e);
		}
		LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  BindUrl is "
				+ bindurl);
		final Intent sinaWeiboIntent = new Intent();
		// Targets the container activity by class name inside the app's own package.
		sinaWeiboIntent.setClassName(this.context.getPackageName(), this.containerActivityClassName);
		sinaWeiboIntent.putExtra("weibo_bind_url", bindurl);
		sinaWeiboIntent.putExtra("function_code", 2071);
		sinaWeiboIntent.putExtra("screen_orientation",
				intent.getBooleanExtra("screen_orientation", false));
		sinaWeiboIntent.putExtra("is_in_sdk_call", true);
		// An Intent cannot carry the callback object, so the callback is registered and only its
		// id travels with the intent, for the launched activity to report back through.
		sinaWeiboIntent.putExtra("callback_id", CallbackRegistry.register(callback));
		context.startActivity(sinaWeiboIntent);
	}

	@Override
	public void execute(Context context, final Intent intent,
			final IDispatcherCallback callback) {
		LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "begin CheckBindSinaWeiboTask... ");
		new AsyncTask<Void, Void, String>() {
			private String requestBindUrl(Intent intent) {
				List<RequestUtils.Param> nameValues = new ArrayList<>();
				String appid = SdkUtils.getAppId(CheckBindSinaWeiboTask.this.context);
				String nonce = RequestUtils.generateNonce();
				String accessToken = TokenManager.getAccessToken();
				nameValues.add(new RequestUtils.Param("appid", appid));
				nameValues.add(new RequestUtils.Param("nonce", nonce));

				List<RequestUtils.Param> encryptedNameValues = new ArrayList<>();
				encryptedNameValues.add(new RequestUtils.Param("access_token", accessToken));
				String sdkver = RequestUtils.getSdkVersion();
				encryptedNameValues.add(new RequestUtils.Param("sdkver", sdkver));
				// A new key is made for each request and kept in desKey, because the HTTP call and
				// the decrypt step below both need the same value.
				desKey = RequestUtils.generateDesKey();
				String url = RequestUtils.buildUrl(
						"https://relation.gamebox.360.cn/11/sinaweibo/gettoken?",
						nameValues, encryptedNameValues, encryptedNameValues, desKey);

				LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "appid=" + appid);
				LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "nonce=" + nonce);
				LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "sdkver = ", sdkver);
				LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "url=" + url);

				String rawResult = HttpRequester.request(
						CheckBindSinaWeiboTask.this.context, url, desKey);
				String result = RequestUtils.decrypt(rawResult, desKey);

				LogUtil.debug("Plugin.CheckBindSinaWeiboTask", "result=" + result);
				return result;
			}

			protected String runBindRequest(Void[] params) {
				Requester requester = new Requester() {
					public String request() {
						return requestBindUrl(intent);
					}
				};
				// The request is wrapped as a Requester and handed to RequestRunner rather than
				// calling requestBindUrl directly.
				return RequestRunner.run(
						CheckBindSinaWeiboTask.this.context, requester);
			}

			protected void handleBindResult(String returnValue) {
				LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
						"CheckBindSinaWeiboTask  result is " + returnValue);

				// With no callback the result is only logged.
				if (callback != null) {
					String errorMsg = "http request exception";
					// A null result means no reply was produced; it is turned into an error result
					// with code 400.
					if (returnValue == null) {
						LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
								"CheckBindSinaWeiboTask check result is "
										+ RequestUtils.buildErrorResult(400, errorMsg));
						callback.onFinished(RequestUtils.buildErrorResult(400, errorMsg));
					} else {
						LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
								"CheckBindSinaWeiboTask  Json is " + returnValue);
						try {
							JSONObject jobj = new JSONObject(returnValue);
							int ret = jobj.getInt("errno");
							if (ret == 0) {
								JSONObject data = jobj.getJSONObject("data");
								int status = data.getInt("status");
								// status 1 means already bound: bindurl is removed and the rest of
								// the reply goes to the caller unchanged.
								if (1 == status) {
									if (data.has("bindurl")) {
										data.remove("bindurl");
									}
									LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
											"CheckBindSinaWeiboTask  result is "
													+ jobj.toString());
									callback.onFinished(jobj.toString());
								} else if (-11 == status) {
									IDispatcherCallback callbackOutside = new IDispatcherCallback() {
										public void onFinished(String data) {
											if ((data != null)
													&& (!("".equals(data)))) {
												try {
													JSONObject jobj = new JSONObject(
															data);
													int bindresult = jobj
															.getInt("errno");
													if (0 == bindresult) {
														LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
																"CheckBindSinaWeiboTask  result is "
																		+ jobj.toString());
														callback.onFinished(buildBindResString(true));
													} else {
														LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
																"CheckBindSinaWeiboTask  result is "
																		+ jobj.toString());
														callback.onFinished(buildBindResString(false));
													}
												} catch (Exception e) {
													callback.onFinished(data);
												}
											} else {
												callback.onFinished(buildBindResString(true));
											}
										}
									};
									launchBindActivity(intent, data,
											callbackOutside);
								} else {
									// Any other status also launches the bind activity, but its
									// answer is passed to the caller without change.
									IDispatcherCallback callbackForSinaWeibo = new IDispatcherCallback() {
										public void onFinished(String data) {
											callback.onFinished(data);
										}
									};
									launchBindActivity(intent, data,
											callbackForSinaWeibo);
								}
							} else {
								// A nonzero errno from the server is forwarded as the raw reply.
								LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
										"CheckBindSinaWeiboTask  result is "
												+ returnValue);
								callback.onFinished(returnValue);
							}
						} catch (Exception e) {
							// A reply that is not JSON, or lacks errno, data or status, is
							// forwarded raw.
							LogUtil.debug("Plugin.CheckBindSinaWeiboTask",
									"CheckBindSinaWeiboTask  result is "
											+ returnValue);
							callback.onFinished(returnValue);
						}
					}
				}
			}

			// The network request runs here, off the main thread; onPostExecute then handles the
			// result on the main thread, where the bind activity is started.
			@Override
			protected String doInBackground(Void... params) {
				return runBindRequest(params);
			}

			@Override
			protected void onPostExecute(String result) {
				handleBindResult(result);
			}
		}
		.execute();
	}
}
