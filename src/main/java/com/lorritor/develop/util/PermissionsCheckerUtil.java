/*
 * Checks runtime permissions against the application context, reporting true as soon as any one of
 * the given permissions is not granted.
 */
package com.lorritor.develop.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsCheckerUtil {

    //上下文
    private final Context mContext;

    public PermissionsCheckerUtil(Context context) {
        // Keeping the application context rather than the passed one avoids holding an Activity
        // alive through this object.
        mContext = context.getApplicationContext();
    }

    //判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // With no arguments the loop doesn't run and false is returned.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    //判断是否缺少权限
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) !=
                PackageManager.PERMISSION_GRANTED;
    }
}
