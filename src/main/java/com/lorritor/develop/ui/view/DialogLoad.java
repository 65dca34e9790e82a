/*
 * Builds a loading dialog whose layout has an animated image and a tip text, without showing it at
 * construction. showProgress starts the loading animation on the image and shows the dialog, and
 * closeProgress stops the animation and dismisses it, so a caller pairs the two around a long
 * task. isShowProgress reports whether the dialog is currently on screen.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.develop.R;

public class DialogLoad {
	private Context context;
	private Dialog dialog;
	private ImageView iv_load;
	private TextView tv_load_tips;

	public DialogLoad(Context context, String text) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog_lhpno);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_load);
		iv_load = (ImageView) window.findViewById(R.id.iv_load);
		tv_load_tips = (TextView) window.findViewById(R.id.tv_load_tips);
		// A null or empty text keeps the tip text that the layout already defines.
		if (!TextUtils.isEmpty(text)) {
			tv_load_tips.setText(text);
		}
	}

	/**
	 * 打开加载进度，可选择是否点外部无效
	 * 
	 * @param cancelable
	 */
	public void showProgress(boolean cancelable) {
		if (iv_load != null) {
			Animation loadAnimation = AnimationUtils.loadAnimation(context,
					R.anim.loading);
			iv_load.startAnimation(loadAnimation);
		}
		if (dialog != null) {
			// The flag is applied on every call, so a later showProgress can change whether the
			// user may cancel.
			dialog.setCancelable(cancelable);
			dialog.show();
		}
	}

	/**
	 * 打开加载进度，点外部有效
	 * 
	 */
	public void showProgress() {
		// Same as showProgress(true): the user may cancel the dialog.
		showProgress(true);
	}

	/**
	 * 关闭加载进度
	 */
	public void closeProgress() {
		if (iv_load != null) {
			iv_load.clearAnimation();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 判断是否正在显示加载页面
	 */
	public boolean isShowProgress() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}
}
