/*
 * Checks the 360 wrapper against what Unity relies on, starting each test from a fresh host
 * activity and wrapper. Screens the wrapper opens are built from the host's started intent and
 * answered with JSON, and the messages sent to Unity are read back from the log. Sign-in has to
 * come first, because SetID and pay open no screen before it, and the token and user id they send
 * come from the login answer. After each test the host is destroyed unless the test already did
 * so.
 */
package com.Zaltetix.sdk360;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.skycarpenterunityactivity.BaseWrapper;
import com.skycarpenterunityactivity.SkyCarpenterUnityActivity;
import com.skycarpenterunityactivity.Unity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UnityPlugin360SDKTest {
    /**
     * Smallest successful sign-in answer: errno 0, with the token and the user id nested where the
     * wrapper reads them.
     */
    private static final String LOGIN = "{\"errno\":0,\"data\":{\"access_token\":\"tok1\",\"user_login_res\":"
            + "{\"data\":{\"accessinfo\":{\"user_me\":{\"id\":\"u1\"}}}}}}";
    private ActivityController<SkyCarpenterUnityActivity> host;
    private UnityPlugin360SDK sdk;

    @Before
    public void start() {
        host = Robolectric.buildActivity(SkyCarpenterUnityActivity.class).setup();
        sdk = new UnityPlugin360SDK();
    }

    @After
    public void stop() {
        // destroyEndsTheSdkOnce destroys the host itself and counts destroy logs, so a host that
        // is already destroyed is skipped here.
        if (!host.get().isDestroyed()) {
            host.destroy();
        }
    }

    // The SDK screen that the wrapper opened last, shown to the person.
    private static ContainerActivity screen(int functionCode) {
        ContainerActivity screen = Unity.screen();
        // Fails unless the opened screen carries the expected function_code; a missing extra reads
        // as 0, which is what the pay test expects.
        assertEquals(functionCode, screen.getIntent().getIntExtra("function_code", 0));
        return screen;
    }

    private void signIn() {
        sdk.InitSDK();
        sdk.doSdkLogin(true);
        screen(257).answer(LOGIN);
    }

    @Test
    public void initSdkInitialisesOnce() {
        assertTrue(sdk.InitSDK());
        assertTrue(sdk.InitSDK());
        // Two calls log only one init, so a repeated InitSDK does nothing more and still returns
        // true.
        assertEquals(1, Unity.logged("Matrix", "init"));
    }

    @Test
    public void initSdkWithoutActivityReportsNull() {
        UnityPlugin360SDK unattached = new UnityPlugin360SDK();
        // Without an activity, InitSDK returns false; the finally restores mActivity so the After
        // step and later tests still find the host.
        BaseWrapper.mActivity = null;
        try {
            assertFalse(unattached.InitSDK());
        } finally {
            BaseWrapper.mActivity = host.get();
        }
        assertEquals("Instance#SDK360 SetErrorLog Null!!!!", Unity.last());
        assertEquals(0, Unity.logged("Matrix", "init"));
    }

    @Test
    public void loginSendsTheAccessToken() {
        signIn();
        assertEquals("Instance#SDK360 SetAccessToken tok1", Unity.last());
        assertEquals("tok1", sdk.GetAccessToken());
        assertEquals("u1", sdk.mQihooUserInfo.getId());
    }

    @Test
    public void loginAnswersOtherThanATokenReportErrors() {
        // Before InitSDK, a login request opens no screen.
        sdk.doSdkLogin(true);
        assertNull(Unity.started());
        sdk.InitSDK();
        sdk.doSdkLogin(true);
        screen(257).answer("{\"errno\":-1}");
        assertEquals("Instance#SDK360 SetErrorLog Login Error", Unity.last());
        sdk.doSdkLogin(true);
        // errno 0 without an access token is reported as its own error, distinct from a nonzero
        // errno.
        screen(257).answer("{\"errno\":0,\"data\":{}}");
        assertEquals("Instance#SDK360 SetErrorLog Acccess Token is Empty", Unity.last());
    }

    @Test
    public void setIdRunsTheAntiAddictionQuery() {
        sdk.SetID("u2");
        assertNull(Unity.started());
        signIn();
        // Pairs of status and expected message: status 0 and 1 both enable the limit with 1,
        // status 2 reports adult, and any other value, such as 7, reports the default.
        String[] answers = {"0", "SetAntiAddtionEnable 1", "1", "SetAntiAddtionEnable 1", "2", "SetErrorLog  adult",
                "7", "SetErrorLog  default"};
        for (int i = 0; i < answers.length; i += 2) {
            sdk.SetID("u2");
            ContainerActivity query = screen(2052);
            assertEquals("tok1", query.getIntent().getStringExtra("access_token"));
            assertEquals("u2", query.getIntent().getStringExtra("qihoo_user_id"));
            query.answer("{\"content\":{\"ret\":[{\"status\":" + answers[i] + "}]}}");
            assertEquals("Instance#SDK360 " + answers[i + 1], Unity.last());
        }
        // An empty id is reported as an error.
        sdk.SetID("");
        assertEquals("Instance#SDK360 SetErrorLog Cannot Get id", Unity.last());
    }

    @Test
    public void quitScreenAnswers() {
        signIn();
        // Indexed by the which field: 0 closes, 1 enters the forum, and 2 exits the game; exiting
        // also clears the stored token, which is checked after the loop.
        String[] answers = {"SetErrorLog Close", "SetErrorLog Enter Forum", "ExitGame "};
        for (int which = 0; which < answers.length; which++) {
            sdk.QuitSDK(true);
            screen(2050).answer("{\"which\":" + which + "}");
            assertEquals("Instance#SDK360 " + answers[which], Unity.last());
        }
        assertTrue(Unity.messages().contains("Instance#SDK360 SetErrorLog Exit Game"));
        assertEquals("", sdk.GetAccessToken());
    }

    @Test
    public void destroyEndsTheSdkOnce() {
        sdk.InitSDK();
        // The second DestroySDK logs nothing more, and InitSDK afterwards initialises again, so
        // destroy and init can alternate.
        sdk.DestroySDK();
        sdk.DestroySDK();
        assertEquals(1, Unity.logged("Matrix", "destroy"));
        sdk.InitSDK();
        assertEquals(2, Unity.logged("Matrix", "init"));
        // Destroying the host ends the SDK once more through the wrappers' teardown, making two
        // destroy logs.
        host.destroy();
        assertEquals(2, Unity.logged("Matrix", "destroy"));
    }

    @Test
    public void payOpensThePaymentScreenAndShowsTheUnpaidAnswer() {
        signIn();
        // doSdkPay is protected, but this test can call it because it shares the package.
        sdk.doSdkPay(true, false);
        ContainerActivity pay = screen(0);
        assertEquals("tok1", pay.getIntent().getStringExtra("access_token"));
        assertEquals("u1", pay.getIntent().getStringExtra("qihoo_user_id"));
        assertEquals("MONEY_AMOUNT", pay.getIntent().getStringExtra("amount"));
        assertEquals("Order ID", pay.getIntent().getStringExtra("app_order_id"));
        // The payment screen answers error_code 1 unpaid when created, and the wrapper shows the
        // code and the message in a toast.
        assertEquals("Payment Callback Code : 1 Message : unpaid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payCallbackCodesGuardTheNextPay() {
        // The callback is driven directly, with no screen: an error code sets state that stops the
        // next pay before any screen opens.
        sdk.mPayCallback.onFinished("{\"error_code\":4010201}");
        sdk.doSdkPay(true, true);
        assertNull(Unity.started());
        assertEquals("Access Token Invalid", ShadowToast.getTextOfLatestToast());
        sdk.mPayCallback.onFinished("{\"error_code\":-2}");
        sdk.mPayCallback.onFinished("{\"error_code\":4009911}");
        // After 4009911, the next pay is stopped with QT Invalid.
        sdk.doSdkPay(true, true);
        assertNull(Unity.started());
        assertEquals("QT Invalid", ShadowToast.getTextOfLatestToast());
        // An answer that is not JSON is reported as a format error instead of being thrown.
        sdk.mPayCallback.onFinished("not json");
        assertEquals("Data Format Error", ShadowToast.getTextOfLatestToast());
    }
}
