/*
 * Shows one of three battery setting panels chosen by the "type" extra, validates the user's
 * entry, sends it to the Bluetooth device as a config command, and closes with the value once the
 * device reports success. initData picks the panel, registers the reply receiver and preloads the
 * current value from the "data" extra. onClick validates input and calls sendSetAHType or
 * sendSetRequest. Both of these assemble password bytes, a zero byte and a two-byte command code,
 * append the value, encode the body with the application key and send it to the stored device
 * address. The receiver handles the reply and calls exitActivity, which returns the sent value to
 * the caller.
 */
package com.lorritor.develop.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalBodyConfig;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.EncodeUtil;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.SpinnerModel;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.adapter.MySpinnerAdapter;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.BatteryTypeData;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class BatteryParamSettingActivity extends BaseActivity {

	/**
	 * Assigned directly by the view binder, which is why these fields are not private.
	 */
	TextView tv_head_base3_title ;
	LinearLayout ll_battery_param_type;
	LinearLayout ll_battery_param_capacity;
	EditText et_battery_ah;
	LinearLayout ll_battery_param_low_voltage;
	EditText et_battery_low_voltage;
	Spinner s_battery;
	/**
	 * Selects the panel: 0 is battery type, 1 is capacity, 2 is low-voltage protection. It is -1
	 * when the extra is missing. sendSetRequest also picks its command code from it.
	 */
	private int mType;
	private String mData;
	
	private List<SpinnerModel> listSpinnerModel;
	/**
	 * Index of the spinner entry last chosen, or -1 when none is chosen. The save button maps only
	 * indices 0 to 2 to a device code.
	 */
	private int typePosition = -1;
	/**
	 * Read from the "range" extra (default 0) and used only to scale the low-voltage limits.
	 */
	private byte mDcVoltagePosition;
	/**
	 * Value last passed to sendSetRequest, handed back to the caller by exitActivity. Only
	 * sendSetRequest assigns it.
	 */
	private String upData = "";

	/**
	 * Read from preferences in initData. Every send in this class goes to this address.
	 */
	private String deviceAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_param_setting);
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initData, which happens for every mType, including -1.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	private void initData() {
		mType = getIntent().getIntExtra("type", -1);
		mData = getIntent().getStringExtra("data");
		DeviceApplication.getInstantce().getSpUtil();
		deviceAddress = PreferencesUtil.getString(this, "preferences_okntc", "bluetoothAddress");

		// The receiver is registered before the mType check, so it listens even when no panel is
		// shown.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0031").getAction());
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

		// With no valid "type" extra, no panel is made visible and no value is preloaded.
		if (mType < 0) {
			return;
		}
		switch (mType) {
		case 0: // 电池型号
			tv_head_base3_title.setText(R.string.setting_battery_type);
			ll_battery_param_type.setVisibility(View.VISIBLE);
			loadBatteryType();
			break;
		case 1: // 蓄电池AH
			tv_head_base3_title.setText(R.string.setting_battery_ah_param);
			ll_battery_param_capacity.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mData)) {
				et_battery_ah.setText(mData);
			}
			break;
		case 2: // 蓄电池低压保护
			tv_head_base3_title.setText(R.string.setting_battery_ah_point);
			ll_battery_param_low_voltage.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mData)) {
				et_battery_low_voltage.setText(mData);
			}
			// The range is read only for the low-voltage panel, the only place it is used.
			mDcVoltagePosition = getIntent().getByteExtra("range", (byte) 0x00);
			break;
		}
	}
	private void loadBatteryType() {
		// Builds one SpinnerModel per entry of BatteryTypeData.typeData, all initially unselected.
		String[] typeData = BatteryTypeData.typeData;
		listSpinnerModel = new ArrayList<>();

		for (int item = 0; item < typeData.length; item++) {
			SpinnerModel model = new SpinnerModel();
			model.setName(typeData[item]);
			model.setSelected(false);
			listSpinnerModel.add(model);
		}
		final MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(BatteryParamSettingActivity.this, listSpinnerModel);
		s_battery.setAdapter(spinnerAdapter);
		s_battery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Clearing every entry first keeps at most one model marked as selected.
				for (SpinnerModel model : listSpinnerModel) {
					model.setSelected(false);
				}
				listSpinnerModel.get(i).setSelected(true);
				typePosition = i;
				spinnerAdapter.notifyDataSetChanged();
				// A selection made in code, as by setSelection below, also reaches this listener.
				// So a preloaded type sets typePosition as well.
				s_battery.setBackgroundColor(Color.parseColor("#8c8c8c"));
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// The match is case-insensitive and the first match wins. If nothing matches, the spinner
		// stays at its default position.
		if (!TextUtils.isEmpty(mData)){
			for (int i = 0; i < typeData.length; i++) {
				String item = typeData[i];
				if (mData.equalsIgnoreCase(item)) {
					s_battery.setSelection(i);
					break;
				}
			}
		}
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_head_base3_back:
			onBackPressed();
			break;
		case R.id.bt_battery_param_type_reset:
			// Acts only when typePosition is between 1 and 7. It clears that entry's mark and
			// moves the spinner back to index 0.
			if (typePosition>0&&typePosition<8){
				listSpinnerModel.get(typePosition).setSelected(false);
				s_battery.setSelection(0);
				typePosition = -1;
			}
			break;
		case R.id.bt_battery_param_type_save:
			// Index 0 sends code 1, index 1 sends 2, and index 2 sends 6. Any other index,
			// including -1, shows a hint instead of sending.
			if (typePosition == 0){
				sendSetAHType(1);
			}
			else if (typePosition == 1){
				sendSetAHType(2);
			}
			else if (typePosition == 2){
				sendSetAHType(6);
			}
			else {
				ToastUtil.show(this,R.string.battery_type_cue);
			}
			break;
		
		case R.id.bt_battery_param_capacity_reset:
			et_battery_ah.setText("");
			break;
		case R.id.bt_battery_param_capacity_save:
			String capacity = et_battery_ah.getText().toString().trim();
			if (TextUtils.isEmpty(capacity)){
				ToastUtil.show(this,R.string.et_empty);
				return;
			}
			try {
				// Accepts whole numbers from 1 to 999, so the value fits the short that
				// sendSetRequest parses. "1000" shows the range toast, and "12.5" or "abc" throws
				// NumberFormatException and shows the hint.
				if (Integer.parseInt(capacity)<1||Integer.parseInt(capacity)>999){
					ToastUtil.show(BatteryParamSettingActivity.this,R.string.battery_range);
					return;
				}
				sendSetRequest(capacity);
			} catch (NumberFormatException e) {
				ToastUtil.show(this,R.string.battery_range_cue);
			}
			break;
			
		case R.id.bt_battery_param_low_voltage_reset:
			et_battery_low_voltage.setText("");
			break;
		case R.id.bt_battery_param_low_voltage_save:
			String lowVoltage = et_battery_low_voltage.getText().toString().trim();
			if (TextUtils.isEmpty(lowVoltage)){
				ToastUtil.show(this,R.string.et_empty);
				return;
			}
			// Limits scale with the range position: 0 gives 10.5 to 11.4, 1 gives 21 to 22.8, and
			// 2 is overridden to 42 to 45.6. Both bounds are inclusive.
			double min = 10.5*(mDcVoltagePosition+1);
			double max = 11.4*(mDcVoltagePosition+1);
			if (mDcVoltagePosition == 2){
				min = 42;
				max = 45.6;
			}
			try {
				if (Double.parseDouble(lowVoltage)<min||Double.parseDouble(lowVoltage)>max){
					ToastUtil.show(this,String.format(getResources().getString(R.string.voltage_range),min,max));
					return;
				}
				sendSetRequest(lowVoltage);
			} catch (NumberFormatException e) {
				// Unparsable text gets the same range message as an out-of-range number.
				ToastUtil.show(this,String.format(getResources().getString(R.string.voltage_range),min,max));
			}
			break;
		}
	}
	private void sendSetAHType(int type){
		// Command code 0x0003 selects the battery-type setting.
		byte[] ammendRequest = {0x00,0x03};
		byte[] passwordBytes = DataUtil.hexToByteArray("FFFF");
		// The type code is sent as a single byte.
		byte[] updata = new byte[]{new Integer(type).byteValue()};
		byte[] configBodyBytes = null;
		CrystalBodyConfig bodyConfig = new CrystalBodyConfig ();
		// The header is the password bytes, then a zero byte, then the two command bytes, so its
		// length is the password length plus three.
		byte [] bytes = new byte[passwordBytes.length+ammendRequest.length+1];
		for (int i = 0; i < passwordBytes.length; i++)
			bytes[i] = passwordBytes[i];
		int start = passwordBytes.length;
		bytes[start]=0;
		for (int i = start+1; i < bytes.length; i++)
			bytes[i] = ammendRequest[i-start-1];
		configBodyBytes = bodyConfig.getConfigBodyBytes(bytes,updata);
		CrystalProtocol protocolInfo = new CrystalProtocol();
		// The unencoded body is logged; the body is then built again from the same inputs for
		// encoding.
		LogUtil.d(protocolInfo.getStringFromBytesArray(configBodyBytes));
		// The body is encoded with the key held by DeviceApplication before framing.
		byte [] bodyBytes = EncodeUtil.encodeData(bodyConfig.getConfigBodyBytes(bytes,updata),DeviceApplication.getInstantce().key);
		byte[] configSendData = protocolInfo.getEscapedSendData(Constants.Cystal_VERSION,0x00,(short)48,bodyBytes);
		// The frame is sent once without resend. Success is learned only through the broadcast
		// receiver.
		LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,configSendData,false);
	}

	
	private void sendSetRequest(String upDataNo) {
		byte[] ammendRequest = new byte[2];
		byte[] updata = null;
		// Capacity is sent as the two bytes of a short under command 0x0004. onClick has already
		// limited it to 1 to 999.
		if (mType == 1){
			updata = BytesUtil.short2bytes(Short.parseShort(upDataNo));
			if (updata.length <= 1) {
				updata[0] = 0;
				updata[1] = new Integer(upDataNo).byteValue();
			}
			ammendRequest[0] = 0;
			ammendRequest[1] = 0x04;
		}
		else if (mType == 2){
			ammendRequest[0] = 0;
			ammendRequest[1] = 0x06;
			// Low voltage is sent in tenths under command 0x0006, so "22.5" becomes 225.
			updata = BytesUtil.short2bytes((short) (Double.parseDouble(upDataNo)*10));
		}
		else {
			// Any other mType sends nothing and leaves upData unchanged.
			return;
		}
		byte[] passwordBytes = DataUtil.hexToByteArray("FFFF");
		// Stored before sending so exitActivity can return the value when the success reply
		// arrives.
		upData = upDataNo;

		byte[] configBodyBytes = null;
		CrystalBodyConfig bodyConfig = new CrystalBodyConfig ();
		byte [] bytes = new byte[passwordBytes.length+ammendRequest.length+1];
		for (int i = 0; i < passwordBytes.length; i++)
			bytes[i] = passwordBytes[i];
		int start = passwordBytes.length;
		bytes[start]=0;
		for (int i = start+1; i < bytes.length; i++)
			bytes[i] = ammendRequest[i-start-1];
		configBodyBytes = bodyConfig.getConfigBodyBytes(bytes,updata);
		CrystalProtocol protocolInfo = new CrystalProtocol();
		LogUtil.d(protocolInfo.getStringFromBytesArray(configBodyBytes));
		byte [] bodyBytes = EncodeUtil.encodeData(bodyConfig.getConfigBodyBytes(bytes,updata),DeviceApplication.getInstantce().key);
		byte[] configSendData = protocolInfo.getEscapedSendData(Constants.Cystal_VERSION,0x00,(short)48,bodyBytes);
		LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,configSendData,false);
	}
	/*	更新蓄电池接收字节流返回结果 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored.
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			// 更新信息成功返回结果
			if (action.equals(".OKNTC.ACTION_COMMEND_CONFIG_RESPONSE")) {
				intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
				intent.getStringExtra(".LeProxy.EXTRA_UUID");
				byte[] data = intent
						.getByteArrayExtra(".LeProxy.EXTRA_DATA");

				CommonResponseBody commonResponseBody = new CommonResponseBody();
				// isSuccess reads the reply bytes using commonResponseBody. Code 0 shows success
				// and closes the screen, code 6 shows error_0006, and any other code is ignored
				// silently.
				int successCode = ResponseUtil.isSuccess(commonResponseBody,
						data);
				if (successCode == 0) {
					// 更新数据成功
					ToastUtil.show(BatteryParamSettingActivity.this, R.string.ammend_suc);
                    exitActivity();
                } else if (successCode == 6) {
					ToastUtil.show(BatteryParamSettingActivity.this, R.string.error_0006);
				} 
			} 
	
		}
	};
	private void exitActivity(){
		// The caller receives RESULT_OK with the last sent value under "upData". ActivityUtil then
		// closes this activity.
		Intent intent = new Intent();
		intent.putExtra("upData",upData);
		setResult(RESULT_OK, intent);
		ActivityUtil.getInstance().exit(this);
	}
}
