// Stand-in for the game-center SDK's callback registry (the SDK is not rebuilt): a screen started
// with "callback_id" finds the caller's callback again under that id.
package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
    private static final Map<Integer, IDispatcherCallback> callbacks = new HashMap<Integer, IDispatcherCallback>();
    private static int nextId = 1;

    public static synchronized int register(IDispatcherCallback callback) {
        callbacks.put(nextId, callback);
        return nextId++;
    }

    // The callback is handed out once; null for an unknown id.
    public static synchronized IDispatcherCallback take(int id) {
        return callbacks.remove(id);
    }
}
