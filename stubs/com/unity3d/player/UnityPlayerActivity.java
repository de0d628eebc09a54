// Stand-in for the Unity engine's UnityPlayerActivity (not rebuilt): a bare activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
