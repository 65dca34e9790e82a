/*
 * Shows a dialog for entering a network name and password as soon as it is constructed, with the
 * given SSID already filled in, and the back key cannot close it. Inflation, binding and the
 * prefill all happen before the layout becomes the dialog's content. Callers label the buttons,
 * attach listeners, read the trimmed texts and call dismiss() themselves.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogWifiInput {

	private Dialog ad;
	private Context context;

	TextView tv_wifi_title;

	EditText et_wifi_ssid;

	EditText et_wifi_pwd;

	Button bt_cancel;

	Button bt_ok;

	public DialogWifiInput(Context context, String ssid) {
		this.context = context;
		ad = new Dialog(context, R.style.dialog_lhp);
		ad.setCancelable(false);
		ad.show();
		View contentView = View.inflate(context, R.layout.dialog_wifi_input,
				null);
		ButterKnife.bind(this, contentView);

		et_wifi_ssid.setText(ssid);
		// Puts the cursor at the start of the password field.
		et_wifi_pwd.setSelection(0);
		ad.setContentView(contentView);
	}

	public void setTitle(String title) {
		if (title != null) {
			tv_wifi_title.setText(title);
		}

	}

	public void setPositiveButton(String name, final View.OnClickListener listener) {
		bt_ok.setText(name);
		bt_ok.setOnClickListener(listener);
	}

	public void setNegativeButton(String name, final View.OnClickListener listener) {
		bt_cancel.setText(name);
		bt_cancel.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

	/**
	 * 获取输入框的文本
	 */
	public String getSSidText() {
		if (et_wifi_ssid != null) {
			return et_wifi_ssid.getText().toString().trim();
		}
		return null;
	}

	/**
	 * 获取输入框的文本
	 */
	public String getPwdText() {
		if (et_wifi_pwd != null) {
			// The password is trimmed too, so " ab " is returned as "ab".
			return et_wifi_pwd.getText().toString().trim();
		}
		return null;
	}
}
