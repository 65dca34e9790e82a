/*
 * Static wrappers over SharedPreferences. Each put opens the named file in private mode, or
 * PREFERENCES_DEFAULT when the name is null, takes a fresh editor, writes one key and commits.
 * Each get reads one key with a fixed default. Every call, and the constructor, overwrites the
 * public static sharedPreferences and editor fields, so those fields reflect only the most recent
 * call from any caller.
 */
package com.lorritor.develop.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    public static final String PREFERENCES_DEFAULT = "preferences_okntc";

    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    /**
     * Sets the same shared static fields, but unlike getPreferences it doesn't replace a null file
     * name with the default.
     */
    public PreferencesUtil(Context context, String preferenceFileName) {
        sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPreferences getPreferences(Context context, String preferFileName) {
        if (preferFileName == null) preferFileName = PREFERENCES_DEFAULT;
        sharedPreferences = context.getSharedPreferences(preferFileName, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /** The editor of the file named (the default one for null), taken anew on each call. */
    public static SharedPreferences.Editor getEditor(Context context, String preferFileName) {
        sharedPreferences = getPreferences(context, preferFileName);
        editor = sharedPreferences.edit();
        return editor;
    }

    public static void putInt(Context context, String preferFileName, String key, int value) {
        editor = getEditor(context, preferFileName);
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, so each put blocks until the file is
        // saved.
        editor.commit();
    }

    public static void putString(Context context, String preferFileName, String key, String value) {
        editor = getEditor(context, preferFileName);
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String preferFileName, String key, Boolean value) {
        editor = getEditor(context, preferFileName);
        // The Boolean is unboxed for putBoolean, so a null value throws NullPointerException;
        // putLong and putFloat behave the same way.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String preferFileName, String key, Long value) {
        editor = getEditor(context, preferFileName);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putFloat(Context context, String preferFileName, String key, Float value) {
        editor = getEditor(context, preferFileName);
        editor.putFloat(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String preferFileName, String key) {
        sharedPreferences = getPreferences(context, preferFileName);
        // Default -1, so a stored -1 can't be told apart from a missing key.
        return sharedPreferences.getInt(key, -1);
    }

    public static String getString(Context context, String preferFileName, String key) {
        sharedPreferences = getPreferences(context, preferFileName);
        // A missing key gives "" rather than null.
        return sharedPreferences.getString(key, "");
    }

    public static String getString(Context context, String preferFileName, String key, String defValue) {
        sharedPreferences = getPreferences(context, preferFileName);
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String preferFileName, String key, boolean defValue) {
        sharedPreferences = getPreferences(context, preferFileName);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static Long getLong(Context context, String preferFileName, String key) {
        sharedPreferences = getPreferences(context, preferFileName);
        // The default -1 is boxed into the returned Long, so the result is never null.
        return sharedPreferences.getLong(key, -1);
    }

    public static Float getFloat(Context context, String preferFileName, String key) {
        sharedPreferences = getPreferences(context, preferFileName);
        // A missing key gives 0.0.
        return sharedPreferences.getFloat(key, 0.0F);
    }

}
