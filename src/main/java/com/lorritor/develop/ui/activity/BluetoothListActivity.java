/*
 * Scans for BLE devices in five-second windows and lists them; tapping one connects to it and runs
 * it through connect, login and an equipment-tree query, then opens FunctionActivity. LeProxy and
 * command-response broadcasts reach mLocalReceiver only between onResume and onPause, and each
 * action starts the next step: services discovered sends the connect request, a successful connect
 * response stores the key and logs in, and a control response goes to dealConnectBroadCast. Query
 * answers go to mHandler as message 301 and are matched against sequenceString, while message 404
 * re-sends the query when no answer arrives within 1500 ms. isDeal, dialogLoad and the tapped
 * device's name and address tie each tap to its five-second close timeout.
 */
package com.lorritor.develop.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseBodyConnect;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.EquipmentModel;
import com.lorritor.develop.model.LeDevice;
import com.lorritor.develop.model.RequestDataModel;
import com.lorritor.develop.service.HeartbeatService;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.adapter.LeDeviceListAdapter;
import com.lorritor.develop.ui.view.DialogLoad;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.BluetoothUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.EquipmentTreeUtil;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;
import com.ble.ble.LeScanRecord;

import java.util.List;

/**
 * 蓝牙连接
 * 
 */
@SuppressWarnings("deprecation")
public class BluetoothListActivity extends BaseActivity{
	
	/**
	 * Package-private so the generated view binder can assign these fields; they are set in
	 * initView before any other use.
	 */
	@Bind(R.id.ll_head_base3_back)
	LinearLayout ll_head_base3_back;
	@Bind(R.id.tv_head_base3_title)
	TextView tv_head_base3_title;

	@Bind(R.id.srl_bts)
	SwipeRefreshLayout srlBTs;
	@Bind(R.id.lv_bts)
	ListView lvBTs;
	
 
	/**
	 * Set in initData and used for connect, connection checks and disconnect.
	 */
	private LeProxy mLeProxy;
	//用户名密码登录
	private boolean isLogin = false;
	/**
	 * Filled by the login dialog callback together with isLogin, and saved to preferences only
	 * when a later control response succeeds.
	 */
	private String mUserName;
	private String mPassword;
	//是否已处理连接结果
	private boolean isDeal;
	/**
	 * Read only in onDestroy, to find the device to disconnect.
	 */
	private String storageAddress;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Stays true from the start of a scan until scanLeDevice(false), so a refresh during a scan
	 * does not start a second one.
	 */
	private boolean mScanning;
	/**
	 * Runs on the main thread and handles two message codes: 301 carries a query response, and 404
	 * is the delayed retry posted by queryEquipmentTree.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301:
				byte[] responseData = (byte[]) msg.obj;
				byte[] sequence = new byte[4];
				CrystalProtocol crystalProtocol = new CrystalProtocol();
				byte[] unescapedData = crystalProtocol.befoeEscape(responseData, 1, responseData.length - 1);
				// Four bytes at offset 5 of the unescaped frame form the response sequence; an
				// answer whose sequence is not the last one sent is dropped, so replies to earlier
				// retries are ignored.
				System.arraycopy(unescapedData, 5, sequence, 0, 4);
				String responseSequence = crystalProtocol.getStringFromBytesArray(sequence);
				if(!responseSequence.equals(sequenceString)){
					return;
				}
				CommonResponseBody realData = new CommonResponseBody();
				int resultCode = ResponseUtil.isSuccess(realData, responseData);
				LogUtil.d("\u54cd\u5e94\u7ed3\u679c\uff1a"+resultCode);
				// Zero means success; any other code sends the query again, with a new sequence
				// number.
				if(resultCode == 0){
					byte[] bodyData = new CrystalProtocol().parseProtocolBody(unescapedData);
					EquipmentTreeUtil mEquipmentTreeUtil = new EquipmentTreeUtil();
					// Only the body bytes after the first nine are parsed, and Math.max keeps the
					// size from going negative: a 20-byte body gives 11 bytes copied from index 9,
					// while a 5-byte body gives an empty array.
					byte[] parseBytes = new byte[Math.max(bodyData.length - 9, 0)];
					if(bodyData.length >= 9){
						System.arraycopy(bodyData, 9, parseBytes, 0, parseBytes.length);
						
					}
					List<EquipmentModel> equipmentModelList = mEquipmentTreeUtil.parseEquipmentData(parseBytes);
					// A null parse result keeps the models already stored, but navigation to the
					// main screen still happens.
					if(null != equipmentModelList){
						DeviceApplication.getInstantce().setEquipmentModels(equipmentModelList);
					}
					goMainActivity();
				}else{
					//重新发送请求查询网关
					queryEquipmentTree();
				}
				break;
			// 404 arrives only if no query response removed it first, so the query repeats every
			// 1500 ms until an answer with a matching sequence number succeeds.
			case 404:
				//超时，重新发送网关查询的请求
				LogUtil.d("\u67e5\u8be2\u8bbe\u5907\u6811\u8d85\u65f6");
				queryEquipmentTree();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by each queryEquipmentTree call and compared in the 301 case.
	 */
	private String sequenceString;
	/**
	 * Name of the tapped device, used in toasts and saved under bluetoothName.
	 */
	private String temConnectName = "";
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action uses this address for its connection checks and replies.
			String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
			switch (intent.getAction()) {
			case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
				// FROM_BLUETOOTH_LIST tells BluetoothUtil which screen made the request.
				BluetoothUtil.getInstance().sendConnectRequest(BluetoothListActivity.this, address, FROM_BLUETOOTH_LIST);
				break;
			case ".LeProxy.ACTION_GATT_CONNECTED":
				HeartbeatService.startHeartbeatService(BluetoothListActivity.this);
				break;
			case ".LeProxy.ACTION_CONNECT_TIMEOUT":
				//连接超时，提示
				ToastUtil.showMsg(BluetoothListActivity.this, R.string.scan_connect_timeout, temConnectName + " ");
				// Marks the attempt as handled, so mCloseRunnable does not close the dialog or
				// disconnect again.
				isDeal = true;
				if(dialogLoad != null){
					dialogLoad.closeProgress();
				}
				break;
			case ".LeProxy.ACTION_CONNECT_ERROR":
				ToastUtil.showMsg(BluetoothListActivity.this, R.string.scan_connection_error, temConnectName + " ");
				isDeal = true;
				if(dialogLoad != null){
					dialogLoad.closeProgress();
				}
				break;
			case ".LeProxy.ACTION_GATT_DISCONNECTED":
				
				break;
			case ".OKNTC.ACTION_COMMEND_CONNECT_RESPONSE":
				byte[] connectData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
				// An empty payload is ignored, and the dialog then waits for the close timeout.
				if(connectData == null || connectData.length <= 0){
					return;
				}
				ResponseBodyConnect realDataConnect = new ResponseBodyConnect();
				int resultCodeConnect = ResponseUtil.isSuccess(realDataConnect, connectData);
				if(resultCodeConnect == 0){
					byte[] encodeKey = realDataConnect.getEncodeKey();
					// The key is stored before doLogin, which runs immediately after.
					DeviceApplication.getInstantce().key = encodeKey;
					//连接成功之后，用登录账号登录
					BluetoothUtil.getInstance().doLogin(BluetoothListActivity.this,address, null, null);
				}else{
					ToastUtil.show(BluetoothListActivity.this, R.string.blue_connect_deny);
					LogUtil.d("\u8fde\u63a5\u5931\u8d25");
					isDeal = true;
					if(dialogLoad != null){
						dialogLoad.closeProgress();
					}
					
					//连接失败，断开连接
					if(mLeProxy.isConnected(address)){
						LeProxy.getInstance().disconnect(address);
					}
				}
				break;
			case ".LeProxy.ACTION_MESSAGE_FAIL":
				ToastUtil.show(BluetoothListActivity.this, "\u4fe1\u606f\u53d1\u9001\u5931\u8d25\u7684\u5e7f\u64ad");
				if(dialogLoad != null){
					dialogLoad.closeProgress();
				}
				// Closes the dialog and disconnects if the link is still up.
				if(mLeProxy.isConnected(address)){
					LogUtil.d("\u4fe1\u606f\u53d1\u9001\u5931\u8d25\uff0c\u624b\u52a8\u65ad\u5f00");
					mLeProxy.disconnect(address);
				}
				break;
			case ".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE":
				isDeal = true;
				if(dialogLoad != null){
					dialogLoad.closeProgress();
				}
				byte[] connectByteData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
				dealConnectBroadCast(connectByteData, address);
				break;
			case ".OKNTC.ACTION_COMMEND_QUERY_RESPONSE":
				LogUtil.d("\u67e5\u8be2\u54cd\u5e94.....");
				// Cancels the pending retry before the response is handed to the handler, which
				// decodes it as message 301.
				if(mHandler.hasMessages(404)){
					mHandler.removeMessages(404);
				}
				Message msg = new Message();
				msg.what = 301;
				msg.obj = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	};
	private DialogLoad dialogLoad;
	/**
	 * Length of one scan window, in milliseconds.
	 */
	private static final long SCAN_PERIOD = 5000;
	/**
	 * A new handler is created on each tap to post that tap's close timeout.
	 */
	private Handler mCloseHandler;
	private String temConnectAddress;
	/**
	 * Posted on mHandler when a scan starts, to stop it after SCAN_PERIOD.
	 */
	private final Runnable mScanRunnable = new Runnable() {

		@Override
		public void run() {
			scanLeDevice(false);
		}
	};
	/**
	 * Runs five seconds after a tap; if no broadcast has set isDeal, it closes the dialog and
	 * drops the connection to the tapped address.
	 */
	private final Runnable mCloseRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isDeal) {
				if (dialogLoad != null) {
					dialogLoad.closeProgress();
				}
				if (mLeProxy.isConnected(temConnectAddress)) {
					mLeProxy.disconnect(temConnectAddress);
				}
				LogUtil.d("\u6ca1\u6709\u5904\u7406");
			}
			mCloseHandler.removeCallbacks(mCloseRunnable);
			LogUtil.d("\u79fb\u9664");
		}
	};
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			isLogin = false;
			// The scan is stopped before connecting, and this also hides the refresh indicator.
			scanLeDevice(false);
			LeDevice device = mLeDeviceListAdapter.getItem(position);
			isLogin = false;
			temConnectName = device.getName();
			mLeProxy.connect(device.getAddress(), true);
			showDialogLoad();
			mCloseHandler = new Handler();
			mCloseHandler.postDelayed(mCloseRunnable, 5000);
			// isDeal is cleared after the timeout is posted; this is safe because the runnable
			// runs on the main thread only after this method returns.
			isDeal = false;
			temConnectAddress = device.getAddress();
		}
	};
	private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			LeDevice device = mLeDeviceListAdapter.getItem(position);
			showAdvDetailsDialog(device);
			return true;
		}
	};
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// The adapter is changed on the UI thread because the scan callback is not guaranteed
			// to arrive there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLeDeviceListAdapter.addDevice(new LeDevice(device.getName(), device
							.getAddress(), rssi, scanRecord));
					mLeDeviceListAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	public static final int FROM_BLUETOOTH_LIST = 1002;
	

	public BluetoothListActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_list);
		initView();
		initData();
	}

	private void initView() {
		ButterKnife.bind(this);

		// Pull-to-refresh starts a new scan, or does nothing while one is still running.
		srlBTs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				scanLeDevice(true);
			}
		});
	}

	private void initData() {
		mLeProxy = LeProxy.getInstance();
		mLeDeviceListAdapter = new LeDeviceListAdapter(this, null);

		lvBTs.setAdapter(mLeDeviceListAdapter);
		lvBTs.setOnItemClickListener(mOnItemClickListener);
		lvBTs.setOnItemLongClickListener(mOnItemLongClickListener);

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// The indicator is shown here and hidden when scanLeDevice(false) runs after SCAN_PERIOD.
		srlBTs.setRefreshing(true);
		this.scanLeDevice(true);
		
		tv_head_base3_title.setText(R.string.head_ble_list);
		ll_head_base3_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * true checks the adapter, skips if a scan is already running, clears the list, schedules the
	 * stop and starts scanning; false stops the scan, hides the indicator and cancels the
	 * scheduled stop.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			if (!mBluetoothAdapter.isEnabled()) {
				ToastUtil.show(this, R.string.scan_bt_disabled);
				return;
			} else {
				if(mScanning){
					return;
				}
			}

			// Stops scanning after a pre-defined mScanning period.
			mScanning = true;
			// Clearing first means the list shows only devices seen in the current window.
			mLeDeviceListAdapter.clear();
			mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);

			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			srlBTs.setRefreshing(false);
			mHandler.removeCallbacks(mScanRunnable);
			mScanning = false;
		}
	}
	
	/**
	 * Six LeProxy actions plus three command actions looked up by type code; the receiver's three
	 * .OKNTC cases only fire if these lookups return those action strings.
	 */
	private IntentFilter makeFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
		intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
		intentFilter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");//超时链接广播
		
		intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
		//信息发送失败的广播
		intentFilter.addAction(".LeProxy.ACTION_MESSAGE_FAIL");
		intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0011").getAction());
		intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
		intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
		return intentFilter;
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so broadcasts sent while the screen is paused
		// are not received.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
		super.onPause();
		LogUtil.d("-------------BluetoothListActivity onPause-----------------");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d("-------------BluetoothListActivity onStart-----------------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d("-------------BluetoothListActivity onStop-----------------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
		LogUtil.d("-------------BluetoothListActivity onResume-----------------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending retry so no query is sent after the screen is gone, then disconnects
		// the device saved in preferences if it is still connected.
		mHandler.removeMessages(404);
		DeviceApplication.getInstantce().getSpUtil();
		storageAddress = PreferencesUtil.getString(this,
				"preferences_okntc", "bluetoothAddress");
		if(!TextUtils.isEmpty(storageAddress)){
			if(mLeProxy.isConnected(storageAddress)){
				mLeProxy.disconnect(storageAddress);
			}
		}
	}

	/**
	 * Shows the address, the raw scan record as hex in brackets, and the record's own text form in
	 * a plain dialog titled with the device name.
	 */
	private void showAdvDetailsDialog(LeDevice device) {
		LeScanRecord record = device.getLeScanRecord();
		String messageText = device.getAddress() + "\n\n";

		messageText += "[";
		messageText += DataUtil.byteArrayToHex(record.getBytes());
		messageText += "]\n\n";

		messageText += record.toString();

		TextView textView = new TextView(this);
		textView.setPadding(32, 32, 32, 32);
		textView.setText(messageText);

		Dialog dialog = new Dialog(this);
		dialog.setTitle(device.getName());
		dialog.setContentView(textView);
		dialog.show();
	}
	
	/**
	 * An empty payload does nothing. On success, the isLogin path saves the credentials when both
	 * are non-empty, drops the dialog reference so queryEquipmentTree opens a fresh loading
	 * dialog, and queries the tree; otherwise preferences are cleared and the registration prompt
	 * is shown. Both paths then save the device name and address. On failure, the login dialog's
	 * callback sets the credentials and isLogin for the next response.
	 */
	private void dealConnectBroadCast(byte[] connectByteData, String address) {
		if(connectByteData != null && connectByteData.length > 0){
			CommonResponseBody realData = new CommonResponseBody();
			int resultCode = ResponseUtil.isSuccess(realData, connectByteData);
			if(resultCode == 0){
				//判断是否登录
				if(isLogin){
					//密码登陆的，将用户输入的账号密码保存到sp中
					if(!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mPassword)){
						DeviceApplication.getInstantce().getSpUtil();
						PreferencesUtil.putString(BluetoothListActivity.this, "preferences_okntc",
								"userName", mUserName);
						DeviceApplication.getInstantce().getSpUtil();
						PreferencesUtil.putString(BluetoothListActivity.this, "preferences_okntc",
								"userPwd", mPassword);
					}

					//进行主页
					this.dialogLoad = null;
					LogUtil.d("\u84dd\u7259\u5217\u8868----\u767b\u5f55\u6210\u529f\uff0c\u8fdb\u884c\u4e3b\u9875");
					//成功操作
					queryEquipmentTree();
				}else{
					//清除之前的密码
					DeviceApplication.getInstantce().getSpUtil();
					// clear() wipes the whole preferences_okntc file, including saved credentials
					// and address, which is why the name and address are written again below.
					PreferencesUtil.getPreferences(this, "preferences_okntc").edit().clear().commit();
					BluetoothUtil.getInstance().setTemConnectName(temConnectName);
					//未登录的
					BluetoothUtil.getInstance().bleRegisterCue(this, address);
				}

				/**--------------储存当前蓝牙的名称和蓝牙的地址----------------**/
				DeviceApplication.getInstantce().getSpUtil();
				// queryEquipmentTree and onDestroy read bluetoothAddress back from this file.
				PreferencesUtil.putString(this, "preferences_okntc",
						"bluetoothName", temConnectName);
				DeviceApplication.getInstantce().getSpUtil();
				PreferencesUtil.putString(this, "preferences_okntc",
						"bluetoothAddress", address);
			}else{
				//出现登录框
				BluetoothUtil.getInstance().bleLoginDialog(BluetoothListActivity.this, address,
						new BluetoothUtil.OnInputContentListener() {
					@Override
					public void getLoginInput(String userName,
							String password) {
						//将把数据传回去
						mUserName = userName;
						mPassword = password;
						isLogin = true;
					}
				});
			}
		}
	}
	
	/**
	 * Reuses an existing dialog, so its text stays whatever it was created with.
	 */
	private void showDialogLoad() {
		if(dialogLoad == null){
			dialogLoad = new DialogLoad(BluetoothListActivity.this, getResources()
					.getString(R.string.ble_connecting));
		}
		dialogLoad.showProgress(false);
	}
	
	/**
	 * Builds an escaped request frame for command code 0050 parsed as hex (80), records its
	 * sequence string for matching, sends it, and posts the 404 retry 1500 ms later.
	 */
	private void queryEquipmentTree(){
		// A loading dialog is created and shown only when none exists; an existing dialog is left
		// as it is.
		if(dialogLoad == null){
			dialogLoad = new DialogLoad(BluetoothListActivity.this, getResources()
					.getString(R.string.loading_data));
			dialogLoad.showProgress(false);
		}
		DeviceApplication.getInstantce().getSpUtil();
		String connectingAddress = PreferencesUtil.getString(BluetoothListActivity.this,
				"preferences_okntc", "bluetoothAddress");
		short shortCommend = Short.parseShort("0050", 16);
		RequestDataModel queryDataModel = new RequestDataModel("FFFF", "0200", "0200");
		CrystalProtocol mProtocol = new CrystalProtocol();
		byte[] sendData = mProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, shortCommend, DataUtil.hexToByteArray(queryDataModel.toString()));
		sequenceString = mProtocol.getSequenceString();
		try {
			LeProxy.getInstance().sendBatch(connectingAddress, sendData, false ,3000);
		} catch (InterruptedException e) {
			// If the send is interrupted, the retry below is still posted, so the query is
			// attempted again.
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 404;
		mHandler.sendMessageDelayed(msg, 1500);
		LogUtil.d("\u67e5\u8be2\u8bbe\u5907\u6811............."+sequenceString);
	}

	/**
	 * 跳转主页
	 */
	private void goMainActivity() {
		// Closes any progress dialog before starting FunctionActivity through ActivityUtil; this
		// screen is not finished here.
		if(dialogLoad != null){
			dialogLoad.closeProgress();
		}
		 Intent intent=new Intent(BluetoothListActivity.this, FunctionActivity.class);
		 ActivityUtil.getInstance().start(BluetoothListActivity.this, intent);
	}
}
