// Stand-in for the game-center SDK's dispatcher (not rebuilt): it holds the type of the tasks it runs.
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public class TaskDispatcher {
    public interface Task {
        void execute(Context context, Intent intent, IDispatcherCallback callback);
    }
}
