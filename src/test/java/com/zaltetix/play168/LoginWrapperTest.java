/*
 * Checks the play168 login wrapper. Login opens the session screen for a result, with request code
 * 9999, the game id, and the pid as text, and the result handed back to the host becomes one
 * ReceiveLogin message. Status 200 sends 1 with the result's fields joined by bars, while any
 * other status or a cancel sends 0. The game-account listener sends the account on success and
 * reopens the session screen on error without telling Unity.
 */
package com.zaltetix.play168;

import android.app.Activity;

import com.skycarpenterunityactivity.SkyCarpenterUnityActivity;
import com.skycarpenterunityactivity.Unity;
import com.unalis.play168sdk.SDKResult;
import com.unalis.play168sdk.SessionActivity;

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
public class LoginWrapperTest {
    private ActivityController<SkyCarpenterUnityActivity> host;
    private LoginWrapper login;

    @Before
    public void start() {
        host = Robolectric.buildActivity(SkyCarpenterUnityActivity.class).setup();
        login = new LoginWrapper();
    }

    @After
    public void stop() {
        host.destroy();
    }

    // Opens the session screen as Unity's Login call does.
    private SessionActivity session() {
        login.Login("game", 7, true);
        ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
        // The host hands every result to every wrapper, so the result has to come back under this
        // request code.
        assertEquals(9999, started.requestCode);
        return Robolectric.buildActivity(SessionActivity.class, started.intent).setup().get();
    }

    @Test
    public void loginSendsTheSession() {
        SessionActivity screen = session();
        assertEquals("game", screen.getIntent().getStringExtra("game_id"));
        // Login takes the pid as an int, but the screen receives it as a string.
        assertEquals("7", screen.getIntent().getStringExtra("pid"));
        screen.answer(new SDKResult(200, "login", "s1"));
        Unity.deliver(screen);
        assertEquals("Receiver#Play168 ReceiveLogin 1|login|s1", Unity.last());
    }

    @Test
    public void loginFailsForOtherStatusesAndCancel() {
        SessionActivity screen = session();
        screen.answer(new SDKResult(401, "login", "s1"));
        Unity.deliver(screen);
        assertEquals("Receiver#Play168 ReceiveLogin 0|", Unity.last());
        // A canceled result with no data still reaches Unity, as a second failure message.
        shadowOf(host.get()).receiveResult(session().getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(2, Unity.messages().size());
        assertEquals("Receiver#Play168 ReceiveLogin 0|", Unity.last());
    }

    @Test
    public void listenerSendsTheAccountOrReopensTheSession() {
        SessionActivity screen = session();
        // The account answer does not go through an activity result; the listener sends it
        // directly, with an empty middle field.
        screen.answerGameAccount("acct", null);
        assertEquals("Receiver#Play168 ReceiveLogin 1||acct", Unity.last());
        screen.answerGameAccount(null, "timeout");
        ShadowActivity.IntentForResult again = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(9999, again.requestCode);
        assertEquals(SessionActivity.class.getName(), again.intent.getComponent().getClassName());
        // An error reopens the session screen and sends nothing, so the message count stays at
        // one.
        assertEquals(1, Unity.messages().size());
    }
}
