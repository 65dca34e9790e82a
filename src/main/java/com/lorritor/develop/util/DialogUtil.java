/*
 * Builds and shows a modal warning alert with a fixed title, the platform alert icon and one OK
 * button, and returns the dialog already on screen so the caller can dismiss it later.
 */
package com.lorritor.develop.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.lorritor.develop.R;

public class DialogUtil {

    public static Dialog showBlackGrayWaterTankAlert(Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.bt_ok, null);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


}
