package com.lorritor.develop.util;

import android.content.Context;
import android.widget.Toast;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> ToastUtil </p>
 * <p><b>Description:</b> Short toasts. </p>
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the format string resId filled with name (the device name). */
    public static void showMsg(Context context, int resId, String name) {
        show(context, String.format(context.getString(resId), name));
    }
}
