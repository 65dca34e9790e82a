/*
 * Shows a registration prompt with a register button, a cancel button and a check box as soon as
 * it is constructed, and the back key cannot close it. Callers attach listeners to both buttons,
 * close it with dismiss() and may read the check box afterwards.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogRegisterCue {

	private Dialog ad;
	private Context context;

	Button bt_register;

	Button bt_register_cancel;

	CheckBox cb_register_cue;

	public DialogRegisterCue(Context context) {
		this.context = context;
		ad = new Dialog(context, R.style.dialog_lhp);
		ad.setCancelable(false);
		ad.show();
		View contentView = View.inflate(context, R.layout.dialog_register_cue,
				null);
		ButterKnife.bind(this, contentView);

		ad.setContentView(contentView);
	}

	public void setPositiveButton(final View.OnClickListener listener) {
		bt_register.setOnClickListener(listener);
	}

	public void setNegativeButton(final View.OnClickListener listener) {
		bt_register_cancel.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

	/**
	 * BluetoothUtil reads this after dismiss(); the field still holds the bound CheckBox then, so
	 * the ticked state is kept.
	 */
	public boolean getCheckBox() {
		return cb_register_cue.isChecked();
	}

}
