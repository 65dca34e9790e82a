/*
 * Runs the login exchange with a Bluetooth LE device and keeps a command log. Login starts either
 * with empty credentials (doConnectBle) or from a dialog that checks the typed name and password
 * (bleLoginDialog), and both end in doLogin. doLogin builds the login body, adds a fixed address,
 * encodes it with the application key, wraps it in a CrystalProtocol frame with control code 64
 * and hands the bytes to LeProxy.sendBatch. bleRegisterCue asks whether to register and starts
 * RegisterActivity or FunctionActivity, passing along the name stored by setTemConnectName.
 */
package com.lorritor.develop.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.EncodeUtil;
import com.lorritor.develop.model.Crystal.body.BodyControlLogin;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.ui.activity.FunctionActivity;
import com.lorritor.develop.ui.activity.RegisterActivity;
import com.lorritor.develop.ui.view.DialogBluetoothLogin;
import com.lorritor.develop.ui.view.DialogRegisterCue;
import com.ble.api.DataUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BluetoothUtil {
	private static BluetoothUtil mInstance;
	private LeProxy mLeProxy = LeProxy.getInstance();

	/**
	 * Null until setTemConnectName is called, and read only when the register button starts
	 * RegisterActivity.
	 */
	private String temConnectName;

	/**
	 * 获取BluetoothUtil实例
	 */
	public static BluetoothUtil getInstance() {
		if (mInstance == null) {
			mInstance = new BluetoothUtil();
		}
		return mInstance;
	}

	/**
	 * 以空用户名和密码发送登录指令
	 */
	public void doConnectBle(Context context, final String deviceAddress) {
		// Empty name and password go through the same framing and send path as a login from the
		// dialog.
		doLogin(context, deviceAddress, "", "");
	}

	/**
	 * 弹出注册提示框
	 */
	public void bleRegisterCue(final Context context,
			final String deviceAddress) {
		final DialogRegisterCue dialog = new DialogRegisterCue(context);
		dialog.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Read after dismiss(); a ticked box stores false under REGISTER_CUE in the
				// "preferences_okntc" preferences, and an unticked box writes nothing.
				boolean checked = dialog.getCheckBox();
				if (checked) {
					DeviceApplication.getInstantce().getSpUtil();
					PreferencesUtil.putBoolean(context,
							"preferences_okntc",
							Constants.REGISTER_CUE, false);
				}
				Intent intent = new Intent(context, FunctionActivity.class);
				intent.putExtra("deviceAddress", deviceAddress);
				// The context is cast to BaseActivity, so this method needs an activity of that
				// type; any other Context throws ClassCastException on click.
				ActivityUtil.getInstance().start((BaseActivity) context, intent);
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				boolean checked = dialog.getCheckBox();
				if (checked) {
					DeviceApplication.getInstantce().getSpUtil();
					PreferencesUtil.putBoolean(context,
							"preferences_okntc",
							Constants.REGISTER_CUE, false);
				}

				// Passes the address under "registerAddress", not "deviceAddress" as the cancel
				// path does, plus the stored temConnectName, which may be null.
				Intent intent = new Intent(context, RegisterActivity.class);
				intent.putExtra("registerAddress", deviceAddress);
				intent.putExtra("temConnectName", temConnectName);
				ActivityUtil.getInstance().start((BaseActivity) context, intent);
			}
		});
	}

	/**
	 * 弹出登录对话框
	 * 
	 * @param deviceAddress
	 */
	public void bleLoginDialog(final Context context, final String deviceAddress,
			final OnInputContentListener inputContentListener) {
		final DialogBluetoothLogin dialog = new DialogBluetoothLogin(context,
				deviceAddress);
		dialog.setNegativeButton(context.getText(R.string.wifi_input_cancel)
				.toString(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(context.getText(R.string.wifi_input_ok)
				.toString(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwdString = dialog.getPwdText();
				String nameString = dialog.getNameText();
				// An empty name shows a toast and leaves the dialog open for another try.
				if (TextUtils.isEmpty(nameString)) {
					ToastUtil.show(context, R.string.login_name);
				} else {
					// Both strings must be letters and digits only and at most 19 characters each;
					// "abc" with an empty password is accepted, while "ab_c" or a 20-character
					// name shows the account toast.
					if (nameString.matches(Constants.regular)
							&& pwdString.matches(Constants.regular)
							&& nameString.length() < 20
							&& pwdString.length() < 20) {
						dialog.dismiss();

						// The listener gets the accepted credentials before the login frame is
						// built and sent.
						if (inputContentListener != null) {
							inputContentListener.getLoginInput(nameString,
									pwdString);
						}
						doLogin(context, deviceAddress, nameString, pwdString);
					} else {
						ToastUtil.show(context, R.string.user_account_cue);
					}
				}
			}
		});
	}

	@Deprecated
	public void bleLoginDialog(Context context, final String deviceAddress) {
		// Same as passing a null listener: validation and login still happen, but no one is handed
		// the input.
		bleLoginDialog(context, deviceAddress, null);
	}

	/**
	 * 登录蓝牙
	 * 
	 * @param deviceAddress
	 */
	public void doLogin(Context context, String deviceAddress,
			String nameString, String pwdString) {
		BodyControlLogin bodyControlLogin = new BodyControlLogin(nameString,
				pwdString);
		byte[] controlBodyBytes = bodyControlLogin.getControlBodyData();
		byte[] address = {(byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x10,
				(byte) 0x00};
		controlBodyBytes = bodyControlLogin.getControlBodyBytes(address,
				controlBodyBytes);
		// The combined address-and-body bytes, not the raw login body, are encoded with
		// DeviceApplication's key.
		byte[] bytes = EncodeUtil.encodeData(controlBodyBytes,
				DeviceApplication.getInstantce().key);

		CrystalProtocol crystalProtocol = new CrystalProtocol();
		// Login frames use index 0 and control code 64; the connect request uses control code 16.
		int index = 0;
		short controlCode = 64;
		byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,
				index, controlCode, bytes);
		LogUtil.d("crystalProtocol.getHeadAndBodyString           "
				+ crystalProtocol.getHeadAndBodyString());
		LogUtil.d("crystalProtocol.getStringFromBytesArray(data)      "
				+ crystalProtocol.getStringFromBytesArray(data));

		boolean loginFlag = false;
		try {
			// A false result, or an InterruptedException that leaves loginFlag false, is only
			// logged; nothing is retried or reported to the caller.
			loginFlag = mLeProxy.sendBatch(deviceAddress, data, false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (loginFlag) {
			LogUtil.d("登陆指令发送成功");
		} else {
			LogUtil.d("登陆指令部分指令丢失");
		}

	}

	/**
	 * 发送连接指令
	 * 
	 * @param deviceAddress
	 */
	public void sendConnectRequest(Context context, String deviceAddress,
			int index) {
		CrystalProtocol crystalProtocol = new CrystalProtocol();
		int i = 0;
		StringBuilder sb = new StringBuilder();
		// 64个字节的0
		while (i < 64) {
			sb.append("00");
			i++;
		}
		byte[] bytes = DataUtil.hexToByteArray(sb.toString());
		byte id = 0;
		short controlCode = 16;
		byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,
				id, controlCode, bytes);
		LogUtil.d("连接命令crystalProtocol.getHeadAndBodyString           "
				+ crystalProtocol.getHeadAndBodyString());
		LogUtil.d("连接命令crystalProtocol.getStringFromBytesArray(data)      "
				+ crystalProtocol.getStringFromBytesArray(data));
		try {
			// Unlike doLogin, the result of sendBatch is neither checked nor logged here.
			mLeProxy.sendBatch(deviceAddress, data, false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存指令日志
	 * 
	 * @param path
	 *            保存路径
	 * @param content
	 *            日志内容
	 * @param type
	 *            发送数据：1，接受数据：2，错误情况：3，异常处理：4
	 */
	public synchronized void saveLog(String path, String content, int type) {
		saveLog(path, content, type, true);
	}

	/**
	 * 保存指令日志
	 * 
	 * @param path
	 *            保存路径
	 * @param content
	 *            日志内容
	 * @param type
	 *            发送数据：1，接受数据：2，错误情况：3，异常处理：4
	 * @param isAppend
	 *            是否追加
	 */
	public synchronized void saveLog(String path, String content, int type,
			boolean isAppend) {
		// Both overloads are synchronized on the singleton, so concurrent log writes reach the
		// file one at a time.
		FileOutputStream out = null;
		BufferedWriter writer = null;
		try {
			File file = new File(path);
			// With isAppend false the file is emptied as soon as it is opened, even if the type
			// then writes nothing.
			if (isAppend) {
				out = new FileOutputStream(file, true);
			} else {
				out = new FileOutputStream(file, false);
			}
			writer = new BufferedWriter(new OutputStreamWriter(out));
			StringBuilder writeContent = new StringBuilder();
			// Each entry starts with a timestamp to the millisecond, with a colon before the
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			writeContent.append(sdf.format(new Date()));
			// Types 1 and 2 write a label line and then the content on its own line; types 3 and 4
			// put label and content on one line. Any other type writes nothing.
			switch (type) {
			case 1:
			case 2:
				// 发送数据
				if (type == 1) {
					writeContent.append("发送数据");
				} else

					// 接收数据
					writeContent.append("收到数据");
				writeContent.append("\n" + content + "\n");
				writer.write(writeContent.toString());
				break;
			// 错误情况
			case 3:
				// 异常处理
			case 4:
				if (type == 3) {
					writeContent.append("错误情况   ");
				} else
					writeContent.append("异常处理   ");
				writer.write(writeContent.append(content).append("\n")
						.toString());
				break;
			default:
				break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	/**
	 * 设置临时蓝牙连接设备名称
	 */
	public void setTemConnectName(String temConnectName) {
		this.temConnectName = temConnectName;
	}

	/**
	 * 输入内容监听
	 */
	public interface OnInputContentListener {
		/**
		 * Called by bleLoginDialog with the validated name and password, before doLogin sends
		 * them.
		 */
		public void getLoginInput(String name, String psd);
	}
}
