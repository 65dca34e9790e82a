/*
 * Collects a name and password, wraps them in a BodyControlLogin body, frames it through
 * CrystalProtocol with command 0x40 and sends it with LeProxy to the address passed in the intent.
 * After building the frame it shows the protocol text and the escaped bytes in two text fields. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, writes the
 * device's reply into the notify field. The cancel button only finishes the activity.
 */
package com.lorritor.develop.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.BodyControlLogin;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.ToastUtil;

/**
 * 蓝牙登录界面
 */
public class BluetoothLoginActivity extends BaseActivity {
	EditText et_login_name;
	EditText et_login_pwd;
	Button bt_login_cancel;
	Button bt_login_ok;

	LinearLayout ll_login_set;
	EditText et_login_protocol;
	EditText et_login_string;
	EditText et_login_notify;

	private LeProxy mLeProxy;
	private String deviceAddress; // 待连接的蓝牙设备的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_login);
		// 获取上个界面传过来参数
		deviceAddress = getIntent().getStringExtra("loginAddress");
		mLeProxy = LeProxy.getInstance();
		initData();
	}

	/**
	 * 绑定本地广播，显示登录应答
	 */
	private void initData() {
		// Only broadcasts whose action equals the one DeviceApplication maps to type "0041" reach
		// mLocalReceiver; onDestroy undoes this registration, so the receiver lives exactly as
		// long as the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver,
				new IntentFilter(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction()));
	}

	/**
	 * 本地广播监听
	 */
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the byte extra is ignored, leaving the notify field as it was.
			byte[] returnData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
			if (returnData != null) {
				et_login_notify.setText(new CrystalProtocol().getStringFromBytesArray(returnData));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
	}

	/**
	 * 监听登录按钮点击事件
	 * 
	 * @param view
	 *            --> 点击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_login_cancel:
			finish();
			break;
		case R.id.bt_login_ok:
			doLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 封装登录指令，进行登录请求
	 */
	private void doLogin() {
		String name = et_login_name.getText().toString().trim();
		String pwd = et_login_pwd.getText().toString().trim();
		// The password is checked before the name, so with both fields empty the user sees only
		// the password prompt; because of trim, input made only of spaces counts as empty.
		if (TextUtils.isEmpty(pwd)){
			ToastUtil.show(this, R.string.login_pwd);
			return;
		}

		if (TextUtils.isEmpty(name)){
			ToastUtil.show(this, R.string.login_name);
			return;
		}

		// 封装请求指令
		BodyControlLogin controlLogin = new BodyControlLogin(name, pwd);
		// 封装指令体
		byte[] controlBodyBytes = controlLogin.getControlBodyBytes(new byte[] { (byte) 0xFF, (byte) 0xFF, 0x00, 0x10, 0x00}, controlLogin.getControlBodyData());
		// 根据协议封装数据
		CrystalProtocol crystalProtocol = new CrystalProtocol();
		// The three text fields below are filled from the same CrystalProtocol instance that built
		// data.
		byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short)0x40, controlBodyBytes);
		et_login_protocol.setText(crystalProtocol.getHeadAndBodyString());
		et_login_string.setText(crystalProtocol.getStringFromBytesArray(data));
		// Cleared before sending, so the field stays empty until a reply broadcast arrives after
		// this send.
		et_login_notify.setText("");
		try {
			// An interrupted send is only logged; the user sees no message.
			mLeProxy.sendBatch(deviceAddress, data, false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
