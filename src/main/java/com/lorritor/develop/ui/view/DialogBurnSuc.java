/*
 * Holds a non-cancelable message dialog whose single OK button closes it. The constructor does not
 * show it, so callers set the text first and then call show().
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

/**
 * A burn succeed dialog
 */
public class DialogBurnSuc {
    private Context context;
    private Dialog ad;

    TextView tv_content;
    Button bt_et_ok;

    public DialogBurnSuc(Context context) {
        this.context = context;
        ad = new Dialog(context, R.style.dialog_lhp);
        ad.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_burn_suc, null);
        ButterKnife.bind(this, view);
        ad.setContentView(view);
    }

    /**
     * Null text is ignored, and the previous message stays.
     */
    public void setContent(String content) {
        if (tv_content != null && content != null) {
            tv_content.setText(content);
        }
    }

    public void setOKBtnText(String text) {
        if (bt_et_ok != null && text != null) {
            bt_et_ok.setText(text);
        }
    }

    /**
     * With OK disabled and cancel turned off, the user has no way to close the dialog, so the
     * caller must dismiss it.
     */
    public void setOKBtnEnable(boolean enable) {
        if (bt_et_ok == null)
            return;
        bt_et_ok.setEnabled(enable);
    }

    public void dismiss() {
        ad.dismiss();
    }

    public void show() {
        ad.show();
    }

    /**
     * Called by the bound click listener. It only dismisses the dialog.
     */
    public void okClick() {
        dismiss();
    }

}
