package com.lorritor.develop.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    public static final String PREFERENCES_DEFAULT = "preferences_okntc";

    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public PreferencesUtil(Context context, String preferenceFileName) {
        sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPreferences getPreferences(Context context, String preferFileName) {
        if (preferFileName == null) preferFileName = PREFERENCES_DEFAULT;
        sharedPreferences = context.getSharedPreferences(preferFileName, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static SharedPreferences.Editor getEditor(Context context, String preferFileName) {
        if (editor == null) {
            if (sharedPreferences == null) {
                if (preferFileName == null) preferFileName = PREFERENCES_DEFAULT;
                sharedPreferences = getPreferences(context, preferFileName);
            }
            editor = sharedPreferences.edit();
        } else {
            if (!PREFERENCES_DEFAULT.equals(preferFileName) && preferFileName != null) {
                sharedPreferences = getPreferences(context, preferFileName);
                editor = sharedPreferences.edit();
            }
        }
        return editor;
    }

    public static void putInt(Context context, String preferFileName, String key, int count) {
        if (editor == null) {
            editor = getEditor(context, preferFileName);
        }
        editor.putInt(key, count);
        editor.commit();
    }

    public static void putString(Context context, String preferFileName, String key, String value) {
        if (editor == null) {
            editor = getEditor(context, preferFileName);
        }
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String preferFileName, String key, Boolean value) {
        if (editor == null) {
            editor = getEditor(context, preferFileName);
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String preferFileName, String key, Long value) {
        if (editor == null) {
            editor = getEditor(context, preferFileName);
        }
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putFloat(Context context, String preferFileName, String key, Float value) {
        if (editor == null) {
            editor = getEditor(context, preferFileName);
        }
        editor.putFloat(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String preferFileName, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = getPreferences(context, preferFileName);
        }
        return sharedPreferences.getInt(key, -1);
    }

    public static String getString(Context context, String preferFileName, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = getPreferences(context, preferFileName);
        }
        return sharedPreferences.getString(key, "");
    }

    public static String getString2(Context context, String preferFileName, String key, String defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = getPreferences(context, preferFileName);
        }
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String preferFileName, String key, boolean defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = getPreferences(context, preferFileName);
        }
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static Long getLong(Context context, String preferFileName, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = getPreferences(context, preferFileName);
        }
        return sharedPreferences.getLong(key, -1);
    }

    public static Float getFloat(Context context, String preferFileName, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = getPreferences(context, preferFileName);
        }
        return sharedPreferences.getFloat(key, 0.0F);
    }

}
