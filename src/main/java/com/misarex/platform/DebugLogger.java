package com.misarex.platform;

import android.util.Log;

/**
 * Use DebugLogger to output peculiar log
 * Default debuggable is false
 */
public class DebugLogger {

    /**
     * Nothing in this class ever sets the flag, so log() stays silent unless it is changed here.
     */
    private static boolean debugEnabled = false;

    public static void log(String msg) {
        if (debugEnabled == false) {
            return;
        }
        Log.e("OkHttp", msg);
    }

}
