package com.skycarpenterunityactivity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wrappers that Unity's scripts create. The host activity sets mActivity before any
 * wrapper is made, and hands its results and its destruction to every kept wrapper.
 */
public class BaseWrapper {
    public static Activity mActivity = null;
    private static final List<BaseWrapper> mWrappers = new ArrayList<BaseWrapper>();

    public static void cmRegisterWrapper(BaseWrapper wrapper) {
        mWrappers.add(wrapper);
    }

    // Every kept wrapper sees the result; true when one of them says it handled it.
    public static boolean cmOnActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (BaseWrapper wrapper : new ArrayList<BaseWrapper>(mWrappers)) {
            handled |= wrapper.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    // The wrappers belong to the activity that is going, so they are dropped after it.
    public static void cmOnDestroy() {
        for (BaseWrapper wrapper : new ArrayList<BaseWrapper>(mWrappers)) {
            wrapper.onDestroy();
        }
        mWrappers.clear();
    }

    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
    }
}
