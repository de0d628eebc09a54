// Stand-in for the game-center SDK's utilities (the SDK is not rebuilt).
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SdkUtils {
    // The manifest's "gamecenter_appid" meta-data; null when it is missing.
    public static String getAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object appId = metaData == null ? null : metaData.get("gamecenter_appid");
            return appId == null ? null : appId.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
