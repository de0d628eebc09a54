/*
 * Bridges a Unity game to the 360 game-center SDK through its Matrix entry points, and sends every
 * result back to Unity as UnitySendMessage calls to one receiver object. InitSDK has to succeed
 * first, because login and destroy only act when the init flag is set. The login callback stores
 * the access token and user info, and SetID then adds the user id and starts the anti-addiction
 * query once a token exists. Payment builds its request from that same stored token and user info,
 * while the pay callback sets validity flags that doSdkPay checks before every later payment.
 */
package com.Zaltetix.sdk360;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.skycarpenterunityactivity.BaseWrapper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//qihoo
public class UnityPlugin360SDK extends BaseWrapper {
    public static UnityPlugin360SDK m_sInstance = null;
    /**
     * Set by InitSDK as soon as Matrix.init is queued, not when it finishes, and cleared only
     * inside DestroySDK's UI-thread Runnable; doSdkLogin and DestroySDK do nothing while it is
     * false.
     */
    private boolean m_bInitSDK = false;
    protected boolean mIsInOffline = true;
    /**
     * Null until a login callback parses a token, and set to "" when the quit dialog reports Exit
     * Game; SetID, the anti-addiction query and payment all read it.
     */
    protected String mAccessToken = null;
    protected String mUserID = null;
    protected QihooUserInfo mQihooUserInfo = null;
    /**
     * Name of the Unity GameObject that receives every message this class sends.
     */
    private final String receiverName = "Instance#SDK360";
    /**
     * Both flags start true and only the pay callback clears them; doSdkPay refuses to start while
     * either is false.
     */
    protected boolean isAccessTokenValid = true;
    protected boolean isQTValid = true;
    private final Intent intent;
    private final String IMEI;


    /**
     * Uses mActivity straight after registering with BaseWrapper, so mActivity must already be set
     * when this object is built, or the Intent and TelephonyManager lookups fail.
     */
    public UnityPlugin360SDK() {
        BaseWrapper.cmRegisterWrapper(this);
        intent = new Intent(mActivity, ContainerActivity.class);
        TelephonyManager tM = (TelephonyManager) mActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = tM.getDeviceId();

    }

    /**
     * OnDestroy
     */
    @Override
    public void onDestroy() {
        // Tears down the SDK by going through DestroySDK, so the init-flag check there also
        // applies here.
        DestroySDK();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    // U3D API
    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    public boolean InitSDK() {
        // Repeat calls return true without calling Matrix.init again.
        if (!m_bInitSDK) {
            if (mActivity == null) {
                // Returns false and leaves the flag unset, so a later call can still succeed once
                // an activity exists.
                UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Null!!!!");
                return false;
            }

            // Matrix.init runs on the UI thread; the login and destroy Runnables posted later from
            // the same thread queue behind it.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Matrix.init(mActivity);
                }
            });
            m_bInitSDK = true;
        }
        return m_bInitSDK;
    }

    // Shows the SDK quit dialog
    public void QuitSDK(final boolean isLandScape) {
        // Opens the SDK container activity as the quit dialog; Bundle extras carry the
        // orientation, an empty background picture and the function code, and mQuitCallback
        // receives the user's choice.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("screen_orientation", isLandScape);
                bundle.putString("ui_background_pictrue", "");
                bundle.putInt("function_code", 2050);
                Intent intent = new Intent(mActivity, ContainerActivity.class);
                intent.putExtras(bundle);
                Matrix.invokeActivity(mActivity, intent, mQuitCallback);
            }
        });
    }

    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // Empty data is ignored; a missing "which" reads as 0 through optInt and is logged as
            // Close, and values other than 0 to 2 do nothing.
            if (!TextUtils.isEmpty(data)) {
                try {
                    int which = new JSONObject(data).optInt("which");
                    switch (which) {
                        case 0:
                            UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Close");
                            break;
                        case 1:
                            UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Enter Forum");
                            break;
                        case 2:
                            // Exit Game
                            mQihooUserInfo = null;
                            // An empty token counts as missing for TextUtils.isEmpty, so after
                            // this a later SetID skips the anti-addiction query.
                            mAccessToken = "";
                            UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Exit Game");
                            UnityPlayer.UnitySendMessage(receiverName, "ExitGame", "");
                            break;
                    }
                } catch (JSONException e) {
                    UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", e.getMessage());
                }
            }
        }
    };


    public void DestroySDK() {
        // The flag is checked inside the UI-thread Runnable, so destroy runs after a queued init,
        // and does nothing if the SDK was never initialized.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_bInitSDK) {
                    Matrix.destroy(mActivity);
                    m_bInitSDK = false;
                }
            }
        });

    }

    /**
     * Builds the login request for the container activity: function code 257, no close icon, no
     * offline mode, no auto-login switch and a dialog when auto-login fails.
     */
    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("login_show_close_icon", false);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", false);
        intent.putExtra("hide_wellcom", true);
        intent.putExtra("autologin_noui", false);
        intent.putExtra("show_dlg_on_failed_autologin", true);
        return intent;
    }

    /**
     * Does nothing at all, and sends nothing to Unity, when InitSDK has not succeeded first.
     */
    public void doSdkLogin(final boolean isLandScape) {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (m_bInitSDK) {
                    mIsInOffline = false;
                    Intent intent = getLoginIntent(isLandScape);
                    Matrix.execute(mActivity, intent, mLoginCallback);
                }
            }
        });
    }

    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            // Only a parsed result whose errno is -1 or missing counts as a cancel; data that
            // fails to parse falls through to the else branch, where parsing yields a null token
            // and "Acccess Token is Empty" is logged.
            if (isCancelLogin(data)) {
                UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Login Error");
            } else {
                mIsInOffline = false;
                mQihooUserInfo = null;
                // Becomes null if any object on the nested user_me path is missing, which later
                // leaves the payment user id null.
                mQihooUserInfo = parseUserInfoFromLoginResult(data);
                mAccessToken = parseAccessTokenFromLoginResult(data);

                if (!TextUtils.isEmpty(mAccessToken)) {
                    UnityPlayer.UnitySendMessage(receiverName, "SetAccessToken", mAccessToken);
                } else {
                    UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Acccess Token is Empty");
                }
            }
        }
    };


    /**
     * Stores the id both in mUserID and in the parsed user info, then queries anti-addiction only
     * if a login has left a non-empty token; an empty or null id just logs an error.
     */
    public void SetID(String id) {

        if (!TextUtils.isEmpty(id)) {

            mUserID = id;
            if (null != mQihooUserInfo) {

                mQihooUserInfo.setId(id);
            }

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!TextUtils.isEmpty(mAccessToken)) {

                        doSdkAntiAddictionQuery();
                    }
                }
            });
        } else {

            UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "Cannot Get id");
        }
    }


    /**
     * Sends the token and mUserID to the SDK's anti-addiction query (function code 2052) and
     * forwards the resulting status to Unity.
     */
    protected void doSdkAntiAddictionQuery() {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Bundle bundle = new Bundle();
                bundle.putString("access_token", mAccessToken);
                bundle.putString("qihoo_user_id", mUserID);
                bundle.putInt("function_code", 2052);

                Intent intent = new Intent(mActivity, ContainerActivity.class);
                intent.putExtras(bundle);
                UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", "doSdkAntiAddictionQuery");
                Matrix.execute(mActivity, intent, new IDispatcherCallback() {

                    @Override
                    public void onFinished(String data) {

                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject resultJson = new JSONObject(data);
                                // A missing error_code reads as 0 and is treated as success; a
                                // missing "content" or "ret" makes getJSONObject or getJSONArray
                                // throw, which the catch below prints.
                                int errorCode = resultJson.optInt("error_code");
                                if (0 == errorCode) {
                                    JSONObject contentData = resultJson.getJSONObject("content");
                                    if (null != contentData) {
                                        JSONArray retData = contentData.getJSONArray("ret");
                                        if ((null != retData) && (retData.length() > 0)) {
                                            // Only the first entry of "ret" is read; an empty
                                            // array sends nothing to Unity.
                                            JSONObject aidInfo = retData.getJSONObject(0);
                                            int status = aidInfo.optInt("status");
                                            UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", " status : " + status);
                                            // Statuses 0 and 1 both send "1" to
                                            // SetAntiAddtionEnable; 2 and any other value are only
                                            // logged.
                                            switch (status) {
                                                case 0:
                                                    UnityPlayer.UnitySendMessage(receiverName, "SetAntiAddtionEnable", "1");
                                                    break;
                                                case 1:
                                                    UnityPlayer.UnitySendMessage(receiverName, "SetAntiAddtionEnable", "1");
                                                    break;
                                                case 2:
                                                    UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", " adult");
                                                    break;
                                                default:
                                                    UnityPlayer.UnitySendMessage(receiverName, "SetErrorLog", " default");
                                                    break;
                                            }
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null before any successful login and "" after the quit dialog's Exit Game choice.
     */
    public String GetAccessToken() {
        return mAccessToken;
    }

    private boolean isCancelLogin(String data) {
        boolean bRet = false;
        try {
            // Example: {"errno":0} gives false, while {} gives the default -1 and so true; a parse
            // exception leaves bRet false.
            int errno = new JSONObject(data).optInt("errno", -1);
            if (-1 == errno) {
                bRet = true;
            }
        } catch (Exception e) {

        }
        return bRet;
    }

    private String parseAccessTokenFromLoginResult(String loginRes) {
        String token = null;
        try {
            // Reads data.access_token; any missing level or unparsable input prints the stack
            // trace and returns null.
            token = new JSONObject(loginRes).getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    private QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
        QihooUserInfo info = null;
        try {
            // Walks data, user_login_res, data, accessinfo, user_me; any failure returns null
            // without logging.
            JSONObject joUserMe = new JSONObject(loginRes).getJSONObject("data").getJSONObject("user_login_res")
                    .getJSONObject("data").getJSONObject("accessinfo").getJSONObject("user_me");
            info = QihooUserInfo.parseUserInfo(joUserMe);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Runs on the calling thread rather than posting to the UI thread, so it must be called from a
     * thread that can show a Toast and start activities.
     */
    protected void doSdkPay(boolean isLandScape, boolean isFixed) {
        if (isAccessTokenValid == false) {
            Toast.makeText(mActivity, "Access Token Invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isQTValid == false) {
            Toast.makeText(mActivity, "QT Invalid", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = getPayIntent(isLandScape, isFixed);
        Matrix.invokeActivity(mActivity, intent, mPayCallback);
    }


    /**
     * Copies the pay info's fields into the container activity's Bundle under the SDK's key names.
     */
    protected Intent getPayIntent(boolean isLandScape, boolean isFixed) {
        Bundle bundle = new Bundle();
        QihooPayInfo pay = getQihooPayInfo(isFixed);
        //if is not landscape, needs set the oriention field to false
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("access_token", pay.getAccessToken());
        bundle.putString("qihoo_user_id", pay.getQihooUserId());
        bundle.putString("amount", pay.getMoneyAmount());
        bundle.putString("product_name", pay.getProductName());
        bundle.putString("product_id", pay.getProductId());
        bundle.putString("notify_uri", pay.getNotifyUri());
        bundle.putString("app_name", pay.getAppName());
        bundle.putString("app_user_name", pay.getAppUserName());
        bundle.putString("app_user_id", pay.getAppUserId());
        bundle.putString("app_order_id", pay.getAppOrderId());
        bundle.putString("app_ext_1", pay.getAppExt1());
        bundle.putString("app_ext_2", pay.getAppExt2());

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The user id comes from the parsed login info and is null when that parse failed; every field
     * other than the token, user id and amount is a fixed literal string.
     */
    private QihooPayInfo getQihooPay(String moneyAmount) {
        String user_id = null;
        if (mQihooUserInfo != null) {
            user_id = mQihooUserInfo.getId();
        }

        QihooPayInfo qihooPay = new QihooPayInfo();
        qihooPay.setAccessToken(mAccessToken);
        qihooPay.setQihooUserId(user_id);
        qihooPay.setMoneyAmount(moneyAmount);
        qihooPay.setExchangeRate("EXCHANGE_RATE");
        qihooPay.setProductName("Product Name");
        qihooPay.setProductId("PAY_PRODUCT_ID");
        qihooPay.setNotifyUri("APP_SERVER_NOTIFY_URI");
        qihooPay.setAppName("App Name");
        qihooPay.setAppUserName("User Name");
        qihooPay.setAppUserId("USER ID");
        qihooPay.setAppExt1("Ext 1");
        qihooPay.setAppExt2("Ext 2");
        qihooPay.setAppOrderId("Order ID");

        return qihooPay;
    }

    protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
        QihooPayInfo payInfo;
        // The flag only chooses which of two literal amount strings is sent.
        if (isFixed) {
            payInfo = getQihooPay("MONEY AMOUNT");
        } else {
            payInfo = getQihooPay("MONEY_AMOUNT");
        }

        return payInfo;
    }

    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {

            // Empty data produces no toast and changes no flag.
            if (!TextUtils.isEmpty(data)) {
                boolean isCallbackParseOk = true;

                try {
                    JSONObject jsonRes = new JSONObject(data);
                    // A missing error_code reads as 0. Example: {"error_code":-1,"error_msg":"x"}
                    // sets the token flag back to true and shows "Payment Callback Code : -1
                    // Message : x".
                    int errorCode = jsonRes.optInt("error_code");
                    switch (errorCode) {
                        case 0:
                        case 1:
                        case -2:
                        case -1:
                            isAccessTokenValid = true;
                            String errorMsg = jsonRes.optString("error_msg");
                            String text = "Payment Callback Code : " + errorCode + " Message : " + errorMsg;
                            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                            break;
                        case 4010201:           // access token invalid
                            // From now on doSdkPay stops with a toast until a callback with code
                            // 0, 1, -2 or -1 sets this flag true again.
                            isAccessTokenValid = false;
                            Toast.makeText(mActivity, "Access Token Invalid", Toast.LENGTH_SHORT).show();
                            break;
                        case 4009911:           // QT invalid
                            // Nothing in this class sets the flag back to true, so every later
                            // doSdkPay stops at the QT check.
                            isQTValid = false;
                            Toast.makeText(mActivity, "QT Invalid", Toast.LENGTH_SHORT).show();
                            break;
                        // Any other code changes no flag and shows nothing.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCallbackParseOk = false;
                }

                // Only a JSON parse failure reaches this toast, which is shown longer than the
                // others.
                if (!isCallbackParseOk) {
                    Toast.makeText(mActivity, "Data Format Error", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

}
