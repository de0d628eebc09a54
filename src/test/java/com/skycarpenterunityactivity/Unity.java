package com.skycarpenterunityactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what Unity would receive (the UnityPlayer stand-in logs it under "Unity") and what the host
 * activity starts, and hands the started screens' results back to it.
 */
public class Unity {
    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String last() {
        List<String> messages = messages();
        return messages.get(messages.size() - 1);
    }

    public static int logged(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }

    public static Intent started() {
        return shadowOf(BaseWrapper.mActivity).getNextStartedActivity();
    }

    // The SDK screen that the host started last, shown to the person.
    public static ContainerActivity screen() {
        return Robolectric.buildActivity(ContainerActivity.class, started()).setup().get();
    }

    // Hands a closed screen's result back to the host activity, as Android does.
    public static void deliver(Activity screen) {
        ShadowActivity closed = shadowOf(screen);
        shadowOf(BaseWrapper.mActivity).receiveResult(screen.getIntent(), closed.getResultCode(), closed.getResultIntent());
    }

    // Runs the main looper until the condition holds, for at most ten seconds.
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
