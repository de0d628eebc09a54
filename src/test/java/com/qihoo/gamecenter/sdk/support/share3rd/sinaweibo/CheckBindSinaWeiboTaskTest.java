/*
 * Runs the bind-check task against a local relation server whose answered status each test
 * chooses; the server's address is passed through the gamecenter.server property. check starts the
 * task as the dispatcher would and runs the main looper until the task either calls back or opens
 * the bind screen. bind then answers that screen and returns the callback that follows. Each
 * callback is also checked to arrive on the main thread, and the host, server and property are
 * cleared after every test.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.TokenManager;
import com.skycarpenterunityactivity.SkyCarpenterUnityActivity;
import com.skycarpenterunityactivity.Unity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import relation.RelationServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckBindSinaWeiboTaskTest {
    /**
     * The callback expected for a bound account, whether the server reports it or the person
     * confirms it.
     */
    private static final String BOUND = "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"status\":1}}";
    private ActivityController<SkyCarpenterUnityActivity> host;
    private HttpServer server;
    private final List<String> results = new ArrayList<String>();
    /**
     * Combined with AND across every callback, so a single callback off the main thread fails the
     * next assertion.
     */
    private boolean onMainThread = true;

    @Before
    public void start() {
        host = Robolectric.buildActivity(SkyCarpenterUnityActivity.class).setup();
        // The request needs a token; the refused-request test clears it to get the invalid-token
        // answer.
        TokenManager.setAccessToken("tok1");
    }

    @After
    public void stop() {
        host.destroy();
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("gamecenter.server");
    }

    private void serve(int status) throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the property.
        server = RelationServer.start(0, status);
        System.setProperty("gamecenter.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Runs the task as the dispatcher does, until it calls back or opens the bind screen.
    private String check() throws Exception {
        final Activity activity = host.get();
        new CheckBindSinaWeiboTask(activity).execute(activity, new Intent().putExtra("screen_orientation", true),
                data -> {
                    onMainThread &= Looper.myLooper() == Looper.getMainLooper();
                    results.add(data);
                });
        Unity.await(() -> !results.isEmpty() || shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(onMainThread);
        // Null means the task opened the bind screen instead of calling back.
        return results.isEmpty() ? null : results.remove(0);
    }

    // The bind screen the task opened, answered by the person.
    private String bind(int status, String answer) throws Exception {
        serve(status);
        assertNull(check());
        ContainerActivity screen = Unity.screen();
        Intent intent = screen.getIntent();
        assertEquals(2071, intent.getIntExtra("function_code", 0));
        // The screen_orientation extra given to the task is passed on to the bind screen.
        assertTrue(intent.getBooleanExtra("screen_orientation", false));
        assertTrue(intent.getStringExtra("weibo_bind_url").endsWith("/11/sinaweibo/bind"));
        screen.answer(answer);
        // Stopped and cleared on every call, because a test binds several times and each bind
        // starts its own server.
        server.stop(0);
        server = null;
        return results.remove(0);
    }

    @Test
    public void boundAccountAnswersWithoutTheBindUrl() throws Exception {
        serve(1);
        assertEquals(BOUND, check());
        // The request is logged exactly once with the app id.
        assertEquals(1, Unity.logged("Plugin.CheckBindSinaWeiboTask", "appid=202020202"));
    }

    @Test
    public void unboundAccountOpensTheBindScreen() throws Exception {
        // A -11 status opens the bind screen. An errno 0 answer or an empty one becomes the bound
        // result, another errno becomes ok with empty data, and an answer without errno is passed
        // on unchanged; with status 0, the answer comes back unchanged.
        assertEquals(BOUND, bind(-11, "{\"errno\":0}"));
        assertEquals(BOUND, bind(-11, ""));
        assertEquals("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{}}", bind(-11, "{\"errno\":3}"));
        assertEquals("{\"status\":1}", bind(-11, "{\"status\":1}"));
        assertEquals("{\"errno\":3}", bind(0, "{\"errno\":3}"));
    }

    @Test
    public void refusedOrFailedRequestsAnswerAsTheyCame() throws Exception {
        serve(1);
        TokenManager.setAccessToken(null);
        assertEquals("{\"errno\":4010201,\"errmsg\":\"access token invalid\"}", check());
        TokenManager.setAccessToken("tok1");
        // With the server stopped, the request fails and is reported as errno 400.
        server.stop(0);
        assertEquals("{\"errno\":400,\"errmsg\":\"http request exception\"}", check());
    }
}
