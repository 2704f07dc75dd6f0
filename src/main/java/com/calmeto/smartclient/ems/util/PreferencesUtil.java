/*
 * Reads and writes string values in one private SharedPreferences file named after the app
 * package. Every write method commits synchronously and returns whether the write reached storage.
 */
package com.calmeto.smartclient.ems.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public final class PreferencesUtil {

    private static String packageNameCache = null;

    /**
     * 文件权限
     */
    private static int preferenceMode = Context.MODE_PRIVATE;

    private static SharedPreferences getPreferences(Context context) {
        // The package name is looked up once and kept in a static field for all later calls.
        if (TextUtils.isEmpty(packageNameCache)) packageNameCache = context.getPackageName();

        return context.getSharedPreferences(packageNameCache, preferenceMode);
    }

    /**
     * 获取内部存储中文件的字符串数据
     *
     * @param key          键
     * @return 关联的值
     */
    public static String getString(Context context, String key) {
        SharedPreferences preference = getPreferences(context);
        // A missing key returns "", so callers cannot tell it apart from a stored empty string.
        return preference.getString(key, "");
    }

    /**
     * 将字符串数据保存到内部存储中的文件中
     *
     * @param key          键
     * @param value        值
     * @return 是否保存完成
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preference = getPreferences(context);
        return preference.edit().putString(key, value).commit();
    }

    public static boolean removeKeys(Context context, List<String> keys) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // All keys go into one editor and one commit, so they are removed together; an empty list
        // still commits and returns the commit result.
        for (String k : keys) editor.remove(k);
        return editor.commit();
    }

    public static boolean putAll(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null value removes its key, since SharedPreferences.Editor.putString treats null that
        // way.
        for (Map.Entry<String, String> e : values.entrySet())
            editor.putString(e.getKey(), e.getValue());
        return editor.commit();
    }

    /**
     * 移除指定key值
     */
    public static boolean remove(Context context, String key) {
        SharedPreferences preference = getPreferences(context);
        return preference.edit().remove(key).commit();
    }
}
