package com.lorritor.develop.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> VersionUtil </p>
 * <p><b>Description:</b> The app's version. </p>
 */
public class VersionUtil {

    /** The versionName of the app's package, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
