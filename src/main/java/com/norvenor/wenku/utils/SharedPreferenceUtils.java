/*
 * Reads and writes strings in the private preferences file wenku.
 */
package com.norvenor.wenku.utils;

import android.content.Context;

public class SharedPreferenceUtils {
    public static final String COOKIE = "cookie";
    private static final String FILE_NAME = "wenku";

    public static String getParam(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setParam(Context context, String key, String value) {
        // apply writes to disk in the background, but getParam sees the new value at once.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
