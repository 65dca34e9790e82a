/*
 * Lets a user with saved credentials change the device password over Bluetooth, and lets any user
 * wipe the saved data and exit. initData reads the stored name and password to choose which panel
 * shows, registers the reply receiver and sets the two button listeners. sendData validates the
 * two new-password fields, frames a BodyConfigRegister body with command 0x30 and sends it to the
 * address from the intent. mLocalReceiver then checks the reply and, on result code 0, saves the
 * pending password and closes the screen.
 */
package com.lorritor.develop.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.BodyConfigRegister;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;

/**
 * 修改登录密码页面
 */
public class BluetoothOperationActivity extends BaseActivity {

	LinearLayout ll_operation_update_pwd;
	EditText et_operation_name;
	EditText et_operation_pwd;
	EditText et_operation_pwd2;
	Button bt_operation_ok;
	TextView tv_operation_noLogin;
	Button bt_operation_out;

	private String deviceAddress; // 待连接的蓝牙设备的地址
	/**
	 * Set only in initData; it becomes true when both stored strings are non-empty.
	 */
	private boolean isLogin = false; // 是否登录标识
	private String userName; //用户名
	private String userPwd;	//用户密码
	/**
	 * Written by sendData and read back when the success reply arrives, since the edit fields may
	 * change in between. It is assigned before validation, so a rejected attempt still replaces
	 * it.
	 */
	private String tempPwd; //为确保密码正确保存，临时保存密码，供修改成功后处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_bluetooth_operation);
		// 获取上个界面传过来参数
		deviceAddress = getIntent().getStringExtra("address");
		// 初始化界面
		initData();
	}

	/**
	 * 根据登录与否改变界面
	 */
	private void initData() {
		// 获取并初始化用户数据
		DeviceApplication.getInstantce().getSpUtil();
		userName = PreferencesUtil.getString(this, "preferences_okntc", "userName");
		DeviceApplication.getInstantce().getSpUtil();
		userPwd = PreferencesUtil.getString(this, "preferences_okntc", "userPwd");
		// Both values must be present: a stored name with an empty password, or the reverse,
		// leaves isLogin false and hides the change form.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
			isLogin = true;
		}
		if (isLogin) {
			ll_operation_update_pwd.setVisibility(View.VISIBLE);
			tv_operation_noLogin.setVisibility(View.GONE);
			et_operation_name.setText(userName);
		} else {
			// INVISIBLE rather than GONE keeps the form's space in the layout while the
			// not-logged-in notice shows.
			ll_operation_update_pwd.setVisibility(View.INVISIBLE);
			tv_operation_noLogin.setVisibility(View.VISIBLE);
		}
		// 绑定本地广播获取返回数据
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(mLocalReceiver,
						new IntentFilter(DeviceApplication.getInstantce()
								.getCommendTypeByType("0031").getAction()));
		// 点击发送控制指令
		bt_operation_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendData();
			}
		});
		// 点击退出按钮
		bt_operation_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothOperationActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确认清除本地连接标识并退出吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearDataAndOut();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * 修改密码的控制数据设置
	 */
	private void sendData() {
		// 获取EditText的文本数据
		tempPwd = et_operation_pwd.getText().toString().trim();
		String pwd2 = et_operation_pwd2.getText().toString().trim();
		// 超级用户判断及密码为空判断
		if ("admin".equals(userName)) {
			ToastUtil.show(this, "超级用户不允许修改密码");
			return;
		}
		if (TextUtils.isEmpty(tempPwd)) {
			ToastUtil.show(this, "请输入密码");
			return;
		}
		if (TextUtils.isEmpty(pwd2)) {
			ToastUtil.show(this, "请输入确认密码");
			return;
		}
		if (!tempPwd.equals(pwd2)) {
			ToastUtil.show(this, "两次输入的密码不一致");
			return;
		}
		// 封装控制指令对象
		BodyConfigRegister bodyConfigRegister = new BodyConfigRegister(userName, tempPwd);
		// 封装设置数据
		byte[] bodyBytes = bodyConfigRegister.getConfigBodyBytes(
				new byte[] { (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x01 }, bodyConfigRegister.getConfigBodyData());
		// 根据协议封装数据
		CrystalProtocol crystalProtocol = new CrystalProtocol();
		byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 0x30, bodyBytes);
		try {
			// The outcome reaches this screen only through mLocalReceiver; an interrupt is just
			// logged.
			LeProxy.getInstance().sendBatch(deviceAddress, sendData, false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地广播监听
	 */
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
			byte[] returnData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
			if (returnData == null) {
				return;
			}
			CommonResponseBody responseBody = new CommonResponseBody();
			// ResponseUtil.isSuccess gets a fresh CommonResponseBody and the raw bytes. Only a
			// returned 0 counts as success; any other code clears both password fields, so the
			// user must retype them.
			int resultCode = ResponseUtil.isSuccess(responseBody, returnData);
			if (resultCode == 0) {
				ToastUtil.show(BluetoothOperationActivity.this, "修改成功");
				// 保存新密码到本地
				DeviceApplication.getInstantce().getSpUtil();
				PreferencesUtil.putString(BluetoothOperationActivity.this,
						"preferences_okntc",
						"userPwd",
						tempPwd);
				// The preferences are updated before finish, so a screen that reads them next sees
				// the new password.
				userPwd = tempPwd;
				finish();
			} else {
				ToastUtil.show(BluetoothOperationActivity.this, "修改失败，请重试");
				et_operation_pwd.setText("");
				et_operation_pwd2.setText("");
			}
		}
	};

	/**
	 * 清除本地数据退出程序
	 */
	private void clearDataAndOut() {
		// 清除保存的用户数据
		LogUtil.d("退出程序");
		DeviceApplication.getInstantce().getSpUtil();
		// Clears every key in the preferences file, not just the two credential keys, and commit
		// writes synchronously, so the cleared state is stored before exitApplication tears down
		// the activities.
		PreferencesUtil.getPreferences(this, "preferences_okntc").edit().clear().commit();
		// 销毁所有页面退出程序
		ActivityUtil.getInstance().exitApplication();
	}
	
	/**
	 * 解绑广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData; without it the receiver would keep a reference
		// to this finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
	}
}
