/*
 * Shows a toast with long or short duration; as with any Toast.makeText call, it must run on a
 * thread with a Looper, usually the main thread.
 */
package com.calmeto.smartclient.ems.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    /**
     * 显示长时长气泡
     */
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示短时长气泡
     */
    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
