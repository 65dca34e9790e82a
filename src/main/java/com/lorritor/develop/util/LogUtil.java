/*
 * Thin wrappers over android.util.Log under the fixed TAG; each passes the message through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.lorritor.develop.util;

import android.util.Log;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> LogUtil </p>
 * <p><b>Description:</b> 日志工具类 </p>
 */
public class LogUtil {
    private static final String TAG = "lorritor";

    /**
     * Goes through the two-argument d with TAG, so the one-argument and tagged forms log the same
     * way.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
