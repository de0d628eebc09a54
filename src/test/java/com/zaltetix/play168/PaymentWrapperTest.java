/*
 * Checks the play168 payment wrapper from JSON request to Unity message. Pay parses the request
 * and starts the billing screen for a result, with request code 1 and a serialized PaymentInfo.
 * The result handed back to the host becomes one ReceivePayment message: 1 with a JSON result when
 * paid, and 0|fail otherwise. A request missing a key starts nothing and fails at once.
 */
package com.zaltetix.play168;

import android.app.Activity;
import android.content.Intent;

import com.skycarpenterunityactivity.SkyCarpenterUnityActivity;
import com.skycarpenterunityactivity.Unity;
import com.unalis.sdk.payment.PaymentInfo;
import com.unalis.sdk.payment.PaymentsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentWrapperTest {
    /**
     * A complete request; Price 1.5 checks that a fractional price survives into the float field.
     */
    private static final String PAY = "{\"CommodityName\":\"Gem\",\"CommodityDesc\":\"10 gems\",\"CommodityCode\":\"g10\","
            + "\"Price\":1.5,\"Currency\":\"TWD\",\"IsTest\":true,\"GameCode\":\"sky\",\"UcubeMember\":\"uc1\","
            + "\"PayTime\":\"2026-12-17\",\"SkyMember\":\"m1\"}";
    private ActivityController<SkyCarpenterUnityActivity> host;
    private PaymentWrapper payment;

    @Before
    public void start() {
        host = Robolectric.buildActivity(SkyCarpenterUnityActivity.class).setup();
        payment = new PaymentWrapper();
    }

    @After
    public void stop() {
        host.destroy();
    }

    private Intent pay(String json) {
        payment.Pay(json);
        ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return started.intent;
    }

    @Test
    public void payOpensBillingAndReportsTheUnpaidAnswer() throws Exception {
        Intent intent = pay(PAY);
        PaymentInfo info = (PaymentInfo) intent.getSerializableExtra("com.unalis.sdk.paymentinfo");
        assertEquals("10 gems", info.itemName);
        assertEquals(1.5f, info.price, 0);
        assertEquals("uc1", info.member);
        JSONObject order = new JSONObject(info.orderData);
        // The order data is JSON holding SkyMember under m, CommodityName under p and PayTime
        // under t.
        assertEquals("m1 Gem 2026-12-17", order.get("m") + " " + order.get("p") + " " + order.get("t"));

        // The billing screen is handed back unanswered, which is expected to be the only message
        // and to report a failure.
        Unity.deliver(Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get());
        assertEquals("[Receiver#Play168 ReceivePayment 0|fail]", Unity.messages().toString());
    }

    @Test
    public void paidAnswerSendsTheResult() throws Exception {
        // Extras a paid result carries under the SDK's keys; the wrapper copies them into the JSON
        // it sends to Unity.
        Intent paid = new Intent().putExtra("com.unalis.sdk.orderid", "o1").putExtra("com.unalis.sdk.amount", 1.5)
                .putExtra("com.unalis.sdk.paymentid", 3);
        shadowOf(host.get()).receiveResult(pay(PAY), Activity.RESULT_OK, paid);
        String message = Unity.messages().get(0);
        assertTrue(message.startsWith("Receiver#Play168 ReceivePayment 1|"));
        JSONObject result = new JSONObject(message.substring(message.indexOf('|') + 1));
        assertEquals("o1", result.getString("OrderId"));
        assertEquals(1.5, result.getDouble("Amount"), 0);
        assertEquals(3, result.getInt("PaymentID"));
        // ItemChange is false for a result that carries only these three extras.
        assertFalse(result.getBoolean("ItemChange"));
    }

    @Test
    public void payWithAMissingKeyStartsNothingAndFails() throws Exception {
        JSONObject json = new JSONObject(PAY);
        // Removing one key makes Pay fail before any screen starts.
        json.remove("SkyMember");
        payment.Pay(json.toString());
        assertNull(shadowOf(host.get()).getNextStartedActivityForResult());
        assertEquals("Receiver#Play168 ReceivePayment 0|fail", Unity.last());
    }
}
