package com.skycarpenterunityactivity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity that hosts Unity. The wrappers reach it through BaseWrapper.mActivity, and
 * it forwards activity results and its destruction to them.
 */
public class SkyCarpenterUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseWrapper.mActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!BaseWrapper.cmOnActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        BaseWrapper.cmOnDestroy();
        super.onDestroy();
    }
}
