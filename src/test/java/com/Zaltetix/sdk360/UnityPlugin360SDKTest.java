package com.Zaltetix.sdk360;

import android.content.Intent;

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
        if (!host.get().isDestroyed()) {
            host.destroy();
        }
    }

    // The SDK screen that the wrapper opened last, shown to the person.
    private static ContainerActivity screen(int functionCode) {
        Intent intent = Unity.started();
        assertEquals(functionCode, intent.getIntExtra("function_code", 0));
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private void signIn() {
        sdk.InitSDK();
        sdk.doSdkLogin(true);
        screen(257).answer(LOGIN);
    }

    private String lastMessage() {
        java.util.List<String> messages = Unity.messages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void initSdkInitialisesOnce() {
        assertTrue(sdk.InitSDK());
        assertTrue(sdk.InitSDK());
        assertEquals(1, Unity.logged("Matrix", "init"));
    }

    @Test
    public void initSdkWithoutActivityReportsNull() {
        UnityPlugin360SDK unattached = new UnityPlugin360SDK();
        BaseWrapper.mActivity = null;
        try {
            assertFalse(unattached.InitSDK());
        } finally {
            BaseWrapper.mActivity = host.get();
        }
        assertEquals("Instance#SDK360 SetErrorLog Null!!!!", lastMessage());
        assertEquals(0, Unity.logged("Matrix", "init"));
    }

    @Test
    public void loginSendsTheAccessToken() {
        signIn();
        assertEquals("Instance#SDK360 SetAccessToken tok1", lastMessage());
        assertEquals("tok1", sdk.GetAccessToken());
        assertEquals("u1", sdk.mQihooUserInfo.getId());
    }
}
