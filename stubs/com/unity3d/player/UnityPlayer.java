// Stand-in for the Unity engine's UnityPlayer (not rebuilt): each message that Unity would receive
// is logged under the tag "Unity", so a run or a test can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + " " + method + " " + message);
    }
}
