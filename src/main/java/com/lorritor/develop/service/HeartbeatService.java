/*
 * Keeps a Bluetooth link active by sending a heartbeat frame from a background loop.
 * startHeartbeatService starts the service, and onStart launches the loop thread. Before each
 * send, run checks the saved device address, the application's last send time and its
 * firmware-burning flag.
 */
package com.lorritor.develop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.ble.api.DataUtil;

import java.util.Date;

/**
 * 心跳包线程服务
 */
public class HeartbeatService extends Service implements Runnable {

	private static Intent mIntent = null;
	private Thread mThread;

	@Override
	public void run() {

		while (true) {

			DeviceApplication.getInstantce().getSpUtil();
			// The address is read again on every pass, so a newly saved device is picked up
			// without restarting the service.
			String address = PreferencesUtil.getString(this, "preferences_okntc", "bluetoothAddress");

			// 获取上次心跳包发送的时间
			long lastSendTime = DeviceApplication.getInstantce().getSendTime();
			
			// With no recorded send time the loop waits 10 seconds. After that, currentTime - 0 is
			// always at least 10000, so a heartbeat goes out whenever the device is connected.
			if(lastSendTime == 0){
				try {
					LogUtil.d("sendTime   "+lastSendTime);
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// 获取当前的时间
			long currentTime = new Date().getTime();

			// 如果当前的时间距上一次发送的时间超过10秒，则发送一个心跳包
			if (currentTime - lastSendTime >= 10 * 1000) {
				
				// Sending needs a saved address with an active connection and no firmware burn in
				// progress.
				if (!TextUtils.isEmpty(address) && LeProxy.getInstance().isConnected(address)) {
					if (!DeviceApplication.getInstantce().isBurning()) { // 是否正在烧固件

						sendHeartbeatPackage(address);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d("Service onStart");
		mThread = new Thread(this);
		mThread.start();
		super.onStart(intent, startId);
	}

	/**
	 * 发送心跳包
	 */
	private void sendHeartbeatPackage(String address) {

		LogUtil.d("发送心跳包");

		// The frame is built from the protocol version, 0, the short 176 and the two bytes 00 01
		// parsed from "0001".
		byte[] send = new CrystalProtocol().getEscapedSendData(Constants.Cystal_VERSION, 0,
				(short) 176, DataUtil.hexToByteArray("0001"));

		try {
			LeProxy.getInstance().sendBatchWithoutResend(address, send, false);
			// A one-second pause follows each send before the loop checks again.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动心跳服务
	 */
	public static void startHeartbeatService(Context context) {
		// The static intent means only the first call in this process starts the service; later
		// calls do nothing.
		if (mIntent == null) {
			mIntent = new Intent(context, HeartbeatService.class);
			context.startService(mIntent);
		}
	}
}
