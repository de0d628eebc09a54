/*
 * Drives the whole plugin once under Robolectric, in the order a game would. The host activity is
 * built first so that BaseWrapper.mActivity is set. Then the 360 wrapper signs in, sets the id,
 * pays and quits, and the play168 login and payment wrappers run. An optional bind check runs
 * against a relation server, and finally the host is destroyed. Each screen the host starts is
 * built from its started intent and either answered with JSON or has its result handed back, and
 * print reports only the Unity messages logged since its previous call.
 */
import android.app.Activity;
import android.content.Intent;

import com.Zaltetix.sdk360.UnityPlugin360SDK;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.CheckBindSinaWeiboTask;
import com.skycarpenterunityactivity.SkyCarpenterUnityActivity;
import com.skycarpenterunityactivity.Unity;
import com.unalis.play168sdk.SDKResult;
import com.unalis.play168sdk.SessionActivity;
import com.unalis.sdk.payment.PaymentsActivity;
import com.zaltetix.play168.LoginWrapper;
import com.zaltetix.play168.PaymentWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part and the SDK dispatcher's: starts the host activity, creates the wrappers and
 * calls them, answers the SDK screens as a person would, hands back the activity results as Android
 * does, and prints every message that Unity receives. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Count of Unity messages already printed; print advances it so each message appears once,
     * under the step that produced it.
     */
    private int shown = 0;
    private Activity host;

    private void print(String step) {
        System.out.println("== " + step);
        List<String> messages = Unity.messages();
        // Starts from shown rather than zero: with 3 already printed and 5 logged, only messages 3
        // and 4 are printed, and shown ends at 5.
        for (; shown < messages.size(); shown++) {
            System.out.println("   Unity <- " + messages.get(shown));
        }
    }

    // The activity that the host started for a result, shown, and its result handed back.
    private <T extends Activity> T startedForResult(Class<T> type, java.util.function.Consumer<T> person) {
        // Takes the oldest intent started for a result, so screens must be handled in the order
        // they were opened; if nothing was started, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        person.accept(screen);
        // Delivered after the person's answer, so the result code and intent handed back are the
        // ones the answer set.
        Unity.deliver(screen);
        return screen;
    }

    @Test
    public void play() throws Exception {
        // Set up before any wrapper exists, because onCreate stores this activity in
        // BaseWrapper.mActivity for the wrappers created below.
        ActivityController<SkyCarpenterUnityActivity> controller = Robolectric.buildActivity(SkyCarpenterUnityActivity.class).setup();
        host = controller.get();

        UnityPlugin360SDK sdk = new UnityPlugin360SDK();
        System.out.println("InitSDK() = " + sdk.InitSDK());
        sdk.doSdkLogin(true);
        // The token and user id in this answer are what the later SetID query and pay request
        // send.
        Unity.screen().answer("{\"errno\":0,\"data\":{\"access_token\":\"token-360\",\"user_login_res\":"
                + "{\"data\":{\"accessinfo\":{\"user_me\":{\"id\":\"10001\"}}}}}}");
        print("360 sign-in");
        sdk.SetID("10001");
        Unity.screen().answer("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}");
        print("360 SetID and anti-addiction query");
        // doSdkPay is protected: Unity reaches it through JNI, as here through reflection.
        Method pay = UnityPlugin360SDK.class.getDeclaredMethod("doSdkPay", boolean.class, boolean.class);
        pay.setAccessible(true);
        pay.invoke(sdk, true, false);
        // The payment screen answers itself as unpaid when created, so it is only built here and
        // the outcome is read from the toast.
        Unity.screen();
        print("360 pay, toast: " + ShadowToast.getTextOfLatestToast());
        sdk.QuitSDK(true);
        Unity.screen().answer("{\"which\":2}");
        print("360 quit");

        LoginWrapper login = new LoginWrapper();
        login.Login("SkyCarpenter", 168, true);
        SessionActivity session = startedForResult(SessionActivity.class,
                screen -> screen.answer(new SDKResult(200, "login", "session-168")));
        session.answerGameAccount("account-168", null);
        print("play168 Login");
        new PaymentWrapper().Pay("{\"CommodityName\":\"Gem\",\"CommodityDesc\":\"10 gems\",\"CommodityCode\":\"g10\","
                + "\"Price\":30,\"Currency\":\"TWD\",\"IsTest\":true,\"GameCode\":\"sky\",\"UcubeMember\":\"account-168\","
                + "\"PayTime\":\"2026-12-17 12:00\",\"SkyMember\":\"10001\"}");
        // Nothing is answered on the payments screen; the wrapper test expects this to reach Unity
        // as a failed payment.
        startedForResult(PaymentsActivity.class, screen -> { });
        print("play168 Pay");

        // The bind check needs a reachable relation server given by the gamecenter.server
        // property; without one, the step is skipped instead of waiting out the timeout.
        if (System.getProperty("gamecenter.server") == null) {
            System.out.println("== bind check skipped: start the relation server and pass -Dgamecenter.server");
        } else {
            final List<String> results = new ArrayList<String>();
            // Cleared so that the wait below reacts only to an activity this task starts, not to
            // screens started earlier.
            shadowOf(host).clearNextStartedActivities();
            new CheckBindSinaWeiboTask(host).execute(host, new Intent(), results::add);
            // The task either calls back or opens the bind screen, so this waits up to ten seconds
            // for whichever comes first.
            Unity.await(() -> !results.isEmpty() || shadowOf(host).peekNextStartedActivity() != null);
            if (results.isEmpty()) {
                System.out.println("== bind screen opened; the person binds the account");
                Unity.screen().answer("{\"errno\":0}");
            }
            System.out.println("== bind check result: " + results);
        }

        // Destroying the host runs BaseWrapper.cmOnDestroy, which ends and drops every registered
        // wrapper before the last print.
        controller.destroy();
        print("host destroyed");
    }
}
