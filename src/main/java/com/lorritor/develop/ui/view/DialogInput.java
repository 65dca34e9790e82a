/*
 * Shows a text prompt as soon as it is constructed: a title, one input field, a company label and
 * two buttons. The constructor creates and shows the dialog, inflates the layout, lets ButterKnife
 * fill the widget fields and only then sets the layout as content, so every setter and getter
 * works once the object exists. Callers attach their own click listeners, read the trimmed input
 * with getContent and close it with dismiss().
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

public class DialogInput {
	private Dialog ad;
	private Context context;

	TextView tv_title;

	EditText et_content;

	TextView tv_company;

	Button bt_cancel;

	Button bt_ok;

	private int type;

	public DialogInput(Context context) {
		this.context = context;
		ad = new Dialog(context, R.style.dialog_lhp);
		// Not cancelable, so the back key does not close it; only dismiss() does.
		ad.setCancelable(false);
		ad.show();
		View contentView = View.inflate(context, R.layout.dialog_input, null);
		ButterKnife.bind(this, contentView);

		ad.setContentView(contentView);
	}

	public void setTitle(String title) {
		if (title != null) {
			tv_title.setText(title);
		}

	}

	public void setCompany(String company) {
		if (company != null) {
			tv_company.setText(company);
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
	public String getContent() {
		if (et_content != null) {
			// Surrounding whitespace is removed, so "  42 " comes back as "42".
			return et_content.getText().toString().trim();
		}
		return null;
	}

	/**
	 * 设置输入对话框的类型
	 */
	public void setType(int type) {
		// Only kept for getType; nothing in this class changes the dialog because of it.
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
