/*
 * Wraps android.util.Log with switchable debug and error output. Overloads without a tag use the
 * simple class name of the first caller outside Logger, and every message is prefixed with the
 * thread id and that caller's method name. Both switches start on until setLoggingEnabled sets
 * them together.
 */
package com.calmeto.smartclient.ems.util;

import android.util.Log;

import java.util.Locale;

public final class Logger {

    private static String callerName() {
        // Frames 0 and 1 belong to Logger itself. The scan also skips any further Logger frames so
        // that chained overloads still report the outside caller, and it returns an empty tag if
        // it finds none.
        StackTraceElement[] traceElements = new Throwable().fillInStackTrace().getStackTrace();
        for (int i = 2; i < traceElements.length; i++) {
            StackTraceElement element = traceElements[i];
            if (!element.getClassName().equals(Logger.class.getName())) return formatClassName(element);
        }
        return "";
    }

    /**
     * 格式化类名信息
     */
    private static String formatClassName(StackTraceElement element) {
        String fullClsName = element.getClassName();
        // With no dot idx is -1 and the whole name is kept; a nested class keeps its Outer$Inner
        // form.
        int idx = fullClsName.lastIndexOf('.');
        return fullClsName.substring(idx + 1);
    }

    /**
     * 打印日志信息
     */
    public static void debug(String log) {
        debug(callerName(), log);
    }

    /**
     * 打印日志信息
     *
     * @param tag  日志标志
     */
    public static void debug(String tag, String log) {
        debug(tag, log, null);
    }

    /**
     * 打印日志信息
     *
     * @param tag  日志标志
     */
    public static void debug(String tag, String log, Throwable tr) {
        if (debugEnabled) Log.d(tag, formatMessage(log), tr);
    }

    /**
     * 打印错误信息
     */
    public static void error(String log, Throwable tr) {
        error(callerName(), log, tr);
    }

    /**
     * 打印错误信息
     */
    public static void error(String log) {
        error(callerName(), log);
    }

    /**
     * 打印错误信息
     *
     * @param tag  日志标志
     */
    public static void error(String tag, String log) {
        error(tag, log, null);
    }

    /**
     * 打印错误信息
     *
     * @param tag  日志标志
     */
    public static void error(String tag, String log, Throwable tr) {
        if (errorEnabled) Log.e(tag, formatMessage(log), tr);
    }

    private static String formatMessage(String msg) {

        StackTraceElement[] traceElements = new Throwable().fillInStackTrace().getStackTrace();

        String callerName = "";
        for (int i = 2; i < traceElements.length; i++) {
            StackTraceElement element = traceElements[i];
            if (!element.getClassName().equals(Logger.class.getName())) {
                callerName = element.getMethodName();
                break;
            }
        }

        // A call from onCreate on thread 1 gives "[1] onCreate: msg"; the name stays empty if no
        // outside frame exists.
        return String.format(Locale.getDefault(), "[%d] %s: %s", Thread.currentThread().getId(), callerName, msg);
    }

    private static boolean debugEnabled = true;
    private static boolean errorEnabled = true;

    public static void setLoggingEnabled(boolean enabled) {
        debugEnabled = enabled;
        errorEnabled = enabled;
    }
}
