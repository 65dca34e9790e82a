package com.lorritor.develop.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> FileUtil </p>
 * <p><b>Description:</b> File paths from Uris. </p>
 */
public class FileUtil {

    /**
     * A file Uri gives its path; a content Uri gives the provider's _data column, or the Uri's
     * path when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                LogUtil.e("no _data for " + uri);
            }
        }
        return uri.getPath();
    }
}
