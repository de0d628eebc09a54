/*
 * Connects Unity to the Unalis payment activity. The constructor registers the wrapper and reads
 * the device id and Wi-Fi MAC address once, so every payment reuses them along with one Intent
 * object. Pay parses the request on the UI thread, packs member, product name and time into an
 * order JSON, and starts the activity with PAY_REQUEST_CODE. onActivityResult reads that
 * activity's extras back and builds the result JSON.
 */
package com.zaltetix.play168;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.skycarpenterunityactivity.BaseWrapper;
import com.unalis.sdk.payment.PaymentInfo;
import com.unalis.sdk.payment.PaymentsActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Starts the payment activity from a JSON request and reports to Unity's "ReceivePayment". Success
 * sends "1|" plus a result JSON; cancel or an unreadable request sends "0|fail".
 */
public class PaymentWrapper extends BaseWrapper
{
    /**
     * Made once and reused by every Pay call; each call overwrites the payment-info extra before
     * starting the activity.
     */
    private final Intent intent;
    private final String receiverName = "Receiver#Play168";
    private static final int PAY_REQUEST_CODE = 1;
    private final String IMEI;
    private final String MAC;

    public PaymentWrapper()
    {
        cmRegisterWrapper(this);

        intent = new Intent(mActivity, PaymentsActivity.class);

        Context ct = mActivity.getApplicationContext();
        TelephonyManager tM = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
        // Read once here; Android requires the READ_PHONE_STATE permission for getDeviceId.
        IMEI = tM.getDeviceId();

        MAC = getMacAddress(ct);
    }

    public void Pay(final String jsonPayInfo)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Every key read below is required. A missing key or wrong type throws; no
                    // payment starts and Unity gets "0|fail".
                    JSONObject jo = new JSONObject(jsonPayInfo);

                    String commodityName     = jo.getString("CommodityName");
                    String commodityDesc     = jo.getString("CommodityDesc");
                    String commodityCode     = jo.getString("CommodityCode");
                    // Price is read as a double and narrowed to float, so 1.5 stays exact but 0.1
                    // loses some precision.
                    float price              = (float)jo.getDouble("Price");
                    String currency          = jo.getString("Currency");
                    boolean isTest           = jo.getBoolean("IsTest");
                    String gameCode          = jo.getString("GameCode");
                    String ucube_member      = jo.getString("UcubeMember");

                    String payTime = jo.getString("PayTime");
                    String sky_member = jo.getString("SkyMember");

                    // Order data with short keys: m is the sky member, p the commodity name and t
                    // the pay time, e.g. {"m":"u1","p":"Gem","t":"t1"}. It reaches PaymentInfo as
                    // a JSON string.
                    JSONObject jo_order = new JSONObject();
                    jo_order.put("m", sky_member);
                    jo_order.put("p", commodityName);
                    jo_order.put("t", payTime);

                    Log.d("******UnityPlugin******", "Ucube Pay");

                    PaymentInfo info = new PaymentInfo(commodityDesc,
                                                       commodityDesc,
                                                       null,
                                                       price,
                                                       currency,
                                                       jo_order.toString(),
                                                       gameCode,
                                                       ucube_member, 
                                                       MAC, 
                                                       IMEI,
                                                       isTest);

                    // Because intent is shared, this extra replaces the one from any earlier
                    // payment.
                    intent.putExtra("com.unalis.sdk.paymentinfo", info);
                    mActivity.startActivityForResult(intent, PAY_REQUEST_CODE);
                }
                catch (Exception e)
                {
                    System.err.println("Error: " + e.getMessage());
                    UnityPlayer.UnitySendMessage(receiverName, "ReceivePayment", "0|fail");
                }
            }
        });
    }

    @Override
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (PAY_REQUEST_CODE == requestCode)
        {
            // RESULT_OK with data counts as success. Missing extras fall back to null, false
            // or 0.
            if (Activity.RESULT_OK == resultCode && data != null)
            {
                String orderId   = data.getStringExtra("com.unalis.sdk.orderid");
                String transId   = data.getStringExtra("com.unalis.sdk.transactionid");
                boolean itemChange = data.getBooleanExtra("com.unalis.sdk.itemchange", false);
                String payName     = data.getStringExtra("com.unalis.sdk.payname");
                double amount      = data.getDoubleExtra("com.unalis.sdk.amount", 0);
                int paymentID      = data.getIntExtra("com.unalis.sdk.paymentid", 0);

                try
                {
                    JSONObject jo = new JSONObject();

                    jo.put("OrderId", orderId);
                    jo.put("TransId", transId);
                    jo.put("ItemChange", itemChange);
                    jo.put("PayName", payName);
                    jo.put("Amount", amount);
                    jo.put("PaymentID", paymentID);

                    // Success sends "1|" followed by the JSON, e.g.
                    // 1|{"OrderId":"A1","Amount":30.0,...}. If building the JSON throws, nothing
                    // is sent to Unity.
                    UnityPlayer.UnitySendMessage(receiverName, "ReceivePayment", ("1|"+jo.toString()));
                }
                catch (Exception e)
                {
                    System.err.println("Error: " + e.getMessage());
                }

            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.d("UnityPlugin#Play168", "Pay fail");
                UnityPlayer.UnitySendMessage(receiverName, "ReceivePayment", "0|fail");
            }
        }
        return false;
    }

    public String getMacAddress(Context context)
    {
        // The MAC address is read from the Wi-Fi connection info.
        WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        return wifiInf.getMacAddress();
    }
}
