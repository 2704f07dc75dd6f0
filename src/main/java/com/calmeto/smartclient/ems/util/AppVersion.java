/*
 * Reads the app's own version name from the package manager and returns "" if the app's package
 * cannot be found.
 */
package com.calmeto.smartclient.ems.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersion {

    /**
     * 获取当前应用的版本名称（"a.b.c"）
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
