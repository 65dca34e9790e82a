/*
 * Shows a full-screen, non-cancelable dialog around a CircleProgressView and forwards the maximum,
 * value and title to it. A cancel tap is reported to the owner's Handler instead of closing the
 * dialog, so the owner decides when to call dismiss.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

/**
 * A circular progress dialog
 */
public class DialogCircleProgress {
    private Context context;
    private Dialog ad;
    private Handler handler;


    CircleProgressView cv_circle_progress;

    TextView tv_circle_cancel;

    public DialogCircleProgress(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        ad = new Dialog(context, R.style.dialog_lhp);
        ad.setCancelable(false);
        ad.show();
        View view = View.inflate(context, R.layout.dialog_circle_progress, null);
        ButterKnife.bind(this, view);
        ad.setContentView(view);
        // Zeroing the decor view's padding and setting both layout sizes to MATCH_PARENT lets the
        // content fill the whole window.
        Window window = ad.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void dismiss() {
        ad.dismiss();
    }

    /**
     * Set progress max value
     */
    public void setMaxLength(int length) {
        // The view ignores values of 0 or below, and it does not redraw until the next value
        // update.
        cv_circle_progress.setMaxValue(length);
    }

    /**
     * @param value
     *         Current progress value
     */
    public void setSweepValue(float value) {
        // Triggers a redraw. With the default maximum of 100, a value of 40 draws a 144 degree
        // arc.
        cv_circle_progress.setSweepValue(value);
    }

    /**
     * Set circle title
     *
     * @param title
     *         Title which you want to display
     */
    public void setCircleTitle(String title) {
        // The title "√" turns the ring the success colour and "×" turns it red. The text appears
        // at the next redraw, for example after setSweepValue.
        cv_circle_progress.setShowText(title);
    }

    public void onCancelClick(View view) {
        // Without a handler, a tap does nothing.
        if (handler != null) {
            // message 4: cancel requested
            handler.sendEmptyMessage(4);
        }
    }

    public void setCancelVisible(boolean visible) {
        // Passing true does not bring back a cancel view hidden earlier.
        if (!visible) {
            tv_circle_cancel.setVisibility(View.GONE);
        }
    }

}
