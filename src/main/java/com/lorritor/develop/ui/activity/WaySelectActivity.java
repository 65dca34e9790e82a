/*
 * Lets the user choose how to reach a device, whether by a saved Bluetooth address, a scanned
 * code, or a Bluetooth or Wi-Fi list, and drives the Bluetooth link through connect, login and an
 * equipment-tree query before opening FunctionActivity. initData binds BleService, and once the
 * binder arrives, Bluetooth mode connects to the saved address on its own. Progress returns as
 * local broadcasts handled by mLocalReceiver: discovered services trigger a connect request, and
 * its reply stores the key and logs in. The control reply goes to dealConnectBroadCast, and a
 * successful login queries the tree, whose reply is parsed in mHandler. The flags isLogin, isScan
 * and isAdmin, shared by these callbacks, pick the path a control reply takes, and the preferences
 * file preferences_okntc keeps the address, name and credentials across runs.
 */
package com.lorritor.develop.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lorritor.develop.util.PermissionsCheckerUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;
import com.ble.ble.BleService;

import java.util.List;

/**
 * 方式选择、连接
 */
public class WaySelectActivity extends BaseActivity {
    //请求sd卡写入权限、扫描权限申请id
    private final int PERMISSION_REQUEST_SCAN = 103;
    //连接标志
    private int type = -1;
    //扫描请求码
    private final int START_REQUEST_QRCODE = 201;
    private PermissionsCheckerUtil mPermissionsChecker; // 权限检测器
    //扫描
    private String scanUrl; //扫描二维码/条形码的  蓝牙mac地址   或 wifi mac地址
    /**
     * 标志
     */
    private boolean isLogin = false;
    /**
     * Set only when a Bluetooth address is saved, and cleared by clearData; it gates
     * doConnectBleStorageAddress, so without a saved device the automatic connect and the plain
     * retry do nothing.
     */
    private boolean isMyLogin = false;
    /**
     * Becomes true once a scanned code has matched a nearby device by name; it makes the retry
     * button reconnect to scanUrl and sends control replies down the scan branch of
     * dealConnectBroadCast.
     */
    private boolean isScan = false;
    /**
     * These view fields are assigned and nulled by the view binder in the same package.
     */
    TextView tv_head_base3_title;
    LinearLayout ll_way_select;
    LinearLayout ll_way_connect;
    TextView tv_way_ble_connecting;
    Button bt_way_again;
    Button bt_way_new;
    /**
     * 连接的信息
     */
    private String storageAddress;//蓝牙连接地址
    /**
     * Loaded from preferences in initData and used for the login that follows a successful connect
     * reply; clearData sets both to null.
     */
    private String userName;//用户名
    private String userPwd;//用户密码
    //用户的超级管理员账号
    private boolean isAdmin = false;
    //登录打卡对话框
    private DialogLoad dialogLoad;
    /**
     * Runs dialogCloseRunnable 5 s after searchBleList starts.
     */
    private Handler dialogHandle = new Handler();
    //临时登录的用户信息
    private String tempUserName;
    /**
     * tempUserName and tempPassword hold what the login dialog returned; they reach preferences
     * only after a later control reply reports success.
     */
    private String tempPassword;
    /**
     * Taken from the launching intent; when true, the service callback skips the automatic connect
     * and initData ends on the selection layout.
     */
    boolean connectOther;
    /**
     * Set by the GATT connected or services discovered broadcast; runableConnect reads it 5 s
     * after an automatic connect to decide whether to give up.
     */
    private boolean isConnect = false;
    //连接蓝牙的名称
    private String connectName = "";
    /**
     * Runs on the main thread and handles two message kinds: 301 carries a query reply forwarded
     * by mLocalReceiver, and 404 is the timeout that queryEquipmentTree posts 1500 ms after each
     * send. mScanRunnable is also posted here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 301:
                    byte[] response = (byte[]) msg.obj;
                    byte[] frameSequence = new byte[4];
                    CrystalProtocol proto = new CrystalProtocol();
                    // The reply is unescaped first; bytes 5 to 8 of the unescaped frame are its
                    // sequence, compared with sequenceString saved when the query was sent, so a
                    // reply to an older query is dropped.
                    byte[] btf = proto.befoeEscape(response, 1, response.length - 1);
                    System.arraycopy(btf, 5, frameSequence, 0, 4);
                    String frameSequenceF = proto.getStringFromBytesArray(frameSequence);
                    if (!frameSequenceF.equals(sequenceString)) {
                        //对应上，否则不处理
                        return;
                    }
                    CommonResponseBody crb = new CommonResponseBody();
                    // isSuccess fills crb from the raw reply; only 0 counts as success, and any
                    // other value sends the query again.
                    int result = ResponseUtil.isSuccess(crb, response);
                    LogUtil.d("响应结果：" + result);
                    if (result == 0) {//如果没有错误
                        byte[] btBody = new CrystalProtocol().parseProtocolBody(btf);
                        EquipmentTreeUtil equipmentTreeUtil = new EquipmentTreeUtil();
                        //去除报文头8个+t1+p1+t2+p2 共计9
                        byte[] btTreeBody = new byte[Math.max(btBody.length - 9, 0)];
                        if (btBody.length >= 9)
                            System.arraycopy(btBody, 9, btTreeBody, 0, btTreeBody.length);
                        List<EquipmentModel> listModels = equipmentTreeUtil.parseEquipmentData(btTreeBody);
                        // A null parse leaves the list held by DeviceApplication as it was, yet
                        // the main screen still opens.
                        if (listModels != null) {
                            DeviceApplication.getInstantce().setEquipmentModels(listModels);
                        }
                        goMainActivity();
                    } else {
                        //重新查询
                        queryEquipmentTree();
                    }
                    break;
                // Fires only if no query reply removed it first; each timeout sends a fresh query,
                // which arms a new timeout in turn.
                case 404://查询设备树超时
                    LogUtil.d("查询设备树超时");
                    queryEquipmentTree();
                    break;

            }
        }
    };
    private String sequenceString;
    Handler handler = new Handler();
    /**
     * Connecting needs the BleService binder inside LeProxy, so the automatic connect waits for
     * this callback rather than running in initData.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only Bluetooth mode (type 0) connects here, and only when connectOther was not
            // passed.
            LeProxy.getInstance().setBleService(iBinder);

            // 自动连接蓝牙
            if (type == 0 && !connectOther) {
                doConnectBleStorageAddress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.e("onServiceDisconnected()");
        }
    };
    /**
     * Armed for 5 s by doConnectBleStorageAddress; if no GATT broadcast has set isConnect by then,
     * it drops the attempt and shows the failure layout with the retry and new buttons.
     */
    Runnable runableConnect = new Runnable() {
        @Override
        public void run() {
            if (isConnect == false) {
                mLeProxy.disconnect(storageAddress);
                setLayoutVisible(3);
            }
        }
    };
    //蓝牙操作代理
    private LeProxy mLeProxy;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts that arrive while another
     * screen covers this one are not handled here. The address and data extras are read up front,
     * and each case that uses the data checks it for null itself.
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("方式选择---收到广播:" + intent.getAction());
            String deviceAddress = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
            switch (intent.getAction()) {
                // The heartbeat service starts as soon as the link is up, before the connect
                // request and login.
                case ".LeProxy.ACTION_GATT_CONNECTED":
                    isConnect = true;
                    //开启心跳服务
                    HeartbeatService.startHeartbeatService(WaySelectActivity.this);
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    break;
                // Once services are discovered the connect request goes out; its reply arrives as
                // the connect response case below.
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    LogUtil.d("WaySelectActivity Broadcast");
                    isConnect = true;
                    BluetoothUtil.getInstance().sendConnectRequest(WaySelectActivity.this, deviceAddress, 1001);
                    break;
                case ".LeProxy.ACTION_CONNECT_ERROR":
                    ToastUtil.showMsg(WaySelectActivity.this, R.string.scan_connection_error, connectName + " ");
                    setLayoutVisible(3);
                    break;
                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    ToastUtil.showMsg(WaySelectActivity.this, R.string.scan_connect_timeout, connectName + " ");
                    setLayoutVisible(3);
                    break;
                // A failed send closes any open dialog and drops the link if it is still up.
                case ".LeProxy.ACTION_MESSAGE_FAIL":
                    ToastUtil.show(WaySelectActivity.this, "信息发送失败的广播");
                    if (dialogLoad != null) {
                        dialogLoad.closeProgress();
                    }
                    if (mLeProxy.isConnected(deviceAddress)) {
                        LogUtil.d("信息发送失败，手动断开");
                        mLeProxy.disconnect(deviceAddress);
                    }
                    break;
                // These OKNTC cases fire only if the actions that makeFilter looks up by command
                // code equal these strings.
                case ".OKNTC.ACTION_COMMEND_CONNECT_RESPONSE":
                    //收到连接后的回复
                    if (value == null || value.length <= 0) return;
                    ResponseBodyConnect resConnect = new ResponseBodyConnect();
                    // On success the encode key from the reply is kept in DeviceApplication, and
                    // login runs with the credentials loaded in initData. On failure the link is
                    // dropped only if it is still connected.
                    if (ResponseUtil.isSuccess(resConnect, value) == 0) {
                        //连接成功
                        byte[] btkey = resConnect.getEncodeKey();
                        DeviceApplication.getInstantce().key = btkey;
                        //登录
                        BluetoothUtil.getInstance().doLogin(WaySelectActivity.this, deviceAddress, userName, userPwd);
                    } else {

                        //连接失败
                        LogUtil.d("连接失败");
                        ToastUtil.show(WaySelectActivity.this, R.string.blue_connect_deny);
                        //断开连接
                        if (LeProxy.getInstance().isConnected(deviceAddress))
                            LeProxy.getInstance().disconnect(deviceAddress);
                    }
                    break;
                case ".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE":
                    dealConnectBroadCast(value, deviceAddress);
                    break;
                // The timeout is removed before the reply is passed on, so it cannot trigger a
                // second query for a reply already received; mHandler then checks the frame
                // sequence.
                case ".OKNTC.ACTION_COMMEND_QUERY_RESPONSE":
                    //查询相应
                    LogUtil.d("查询响应.....");
                    if (mHandler.hasMessages(404)) {//查询设备树超时
                        mHandler.removeMessages(404);
                    }
                    Message msgTree = new Message();
                    msgTree.what = 301;
                    msgTree.obj = value;
                    mHandler.sendMessage(msgTree);
                    break;

                // A resend notice is treated like a connect timeout.
                case ".OKNTC.ACTION_COMMEND_RESEND_MESSAGE":
                    //重发
                    ToastUtil.showMsg(WaySelectActivity.this, R.string.scan_connect_timeout, connectName + " ");
                    setLayoutVisible(3);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_way_select);
        mPermissionsChecker = new PermissionsCheckerUtil(this); // 权限检测器
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        connectOther = intent.getBooleanExtra("connectOther", false);
        initData();
    }

    private void initData() {
        // Service callbacks are delivered on the main thread, so the rest of initData runs before
        // onServiceConnected can start the automatic connect.
        Intent gattServiceIntent = new Intent(this, BleService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        storageAddress = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "bluetoothAddress");
        //如果存在已连接过的设备，则做第一次连接蓝牙操作
        if (!TextUtils.isEmpty(storageAddress)) isMyLogin = true;

        userName = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "userName");
        userPwd = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "userPwd");
        if (!TextUtils.isEmpty(userName)) isLogin = true;
        //初始化蓝牙操作代理
        mLeProxy = LeProxy.getInstance();
        Button bt_way_list = (Button) findViewById(R.id.bt_way_list);
        //wifi还是蓝牙
        if (type == 0) {
            bt_way_list.setText(R.string.list_bluetooth);
        } else if (type == 1) {
            bt_way_list.setText(R.string.list_wifi);
        } else {

            // finish only schedules the close, so the flags and layout below are still set for an
            // unknown type.
            this.finish();
        }
        // A saved address shows the connecting layout right away in expectation of the automatic
        // connect; connectOther then overrides it with the selection layout.
        if (isMyLogin == true) {
            setLayoutVisible(2);
        } else {
            setLayoutVisible(1);
        }

        if (connectOther == true) {
            setLayoutVisible(1);
        }
    }

    //进行蓝牙连接
    private void doConnectBleStorageAddress() {
        // Does nothing without a saved address. The saved device name is read for the error and
        // timeout toasts, and runableConnect is armed to give up after 5 s.
        if (isMyLogin == true) {
            //开始连接
            connectBle(storageAddress);
            connectName = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "bluetoothName");
            handler.postDelayed(runableConnect, 5000L);
        }
    }

    // 过滤蓝牙连接、断开广播
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction(".LeProxy.ACTION_MESSAGE_FAIL");
        // These three actions come from DeviceApplication by command code rather than as fixed
        // strings.
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0011").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        intentFilter.addAction(".OKNTC.ACTION_COMMEND_RESEND_MESSAGE");
        return intentFilter;
    }

    //点击监听
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_base3_back://返回
                onBackPressed();
                break;
            case R.id.bt_way_again://重连
                // A device found by scan is retried directly by the address the search stored,
                // without the 5 s give-up timer; otherwise the saved address is retried, which
                // does nothing after clearData.
                if (isScan && !TextUtils.isEmpty(scanUrl)) {
                    connectBle(scanUrl);
                } else {
                    doConnectBleStorageAddress();
                }
                setLayoutVisible(2);
                break;
            case R.id.bt_way_new://新的连接
                // Shows the selection panel and wipes stored data so the user can start over with
                // a scan or a list.
                setLayoutVisible(1);
                clearData();
                break;
            case R.id.bt_way_scan://扫一扫
                checkScan();
                break;
            case R.id.bt_way_list://列表
                requestList();
                break;
        }
    }

    /**
     * 清除数据
     */
    private void clearData() {
        // Clears the whole preferences file, not just the connection keys, so register_cue resets
        // too and the registration reminder shows again because it defaults to true. With isLogin
        // and isScan false, the next successful control reply takes the default branch.
        DeviceApplication.getInstantce().getSpUtil().getPreferences(this, "preferences_okntc").edit().clear().commit();
        isAdmin = false;
        isScan = false;
        isMyLogin = false;
        isLogin = false;
        tempUserName = null;
        tempPassword = null;
        userName = null;
        userPwd = null;
    }

    //列表bluetooth
    private void requestList() {
        // Any type other than 0 or 1 opens nothing.
        if (type == 0) {
            ActivityUtil.getInstance().start(this, new Intent(this, BluetoothListActivity.class));
        } else if (type == 1) {
            ActivityUtil.getInstance().start(this, new Intent(this, WifiListActivity.class));
        }
    }


    //检查扫一扫
    private void checkScan() {
        // Both camera and storage are needed; if either is missing both are requested, and the
        // scan then starts from onRequestPermissionsResult.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_SCAN);
        } else {
            startScan();
        }
    }

    private void startScan() {
        // 二维码扫码
        ActivityUtil.getInstance().startResult(this, new Intent(this, QRCodeActivity.class), START_REQUEST_QRCODE);
    }


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        super.onPause();
        LogUtil.d("-------------WaySelectActivity onPause-----------------");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("-------------WaySelectActivity onStart-----------------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("-------------WaySelectActivity onStop-----------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
        LogUtil.d("-------------WaySelectActivity onResume-----------------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending tree timeout is removed so no query runs after the screen is gone. The
        // address is re-read from preferences so one saved during this visit is covered, both it
        // and the scanned address are disconnected if still connected, and the service is unbound
        // last.
        mHandler.removeMessages(404);
        storageAddress = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "bluetoothAddress");
        if (storageAddress != null && !storageAddress.equals("")) {//如果不为null就断开连接
            if (mLeProxy.isConnected(storageAddress))
                mLeProxy.disconnect(storageAddress);
        }
        if (scanUrl != null && !scanUrl.equals("")) {//如果不为null就断开连接
            if (mLeProxy.isConnected(scanUrl))
                mLeProxy.disconnect(scanUrl);
        }
        unbindService(serviceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The scan starts only when no result is denied; an empty results array, which Android
        // delivers when the request is interrupted, leaves flag true and also starts it.
        if (requestCode == PERMISSION_REQUEST_SCAN) {
            boolean flag = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                startScan();
            }
        }
    }

    /*************************
     * 扫一扫回调
     *****************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the QR request is handled; cancelling the scanner changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case START_REQUEST_QRCODE:
                    if (data != null) {
                        //返回显示的二维码/条形码属性
                        String msg = data.getStringExtra("QR_MSG");
                        // Without a DECODE_MODE bundle the type stays 10001; a type other than
                        // 10001 or 10002 starts no search.
                        int codeType = 10001;   //默认为一维码
                        Bundle bundle = data.getBundleExtra("DECODE_MODE");
                        if (bundle != null) {
                            codeType = bundle.getInt("DECODE_MODE");    //获取二维码
                        }
                        //显示相应的信息
                        if (codeType == 10002) {//二维码内容
                            LogUtil.d("0.0", "二维码内容：" + msg);
                            searchBleList();
                        } else if (codeType == 10001) {//条码内容
                            LogUtil.d("0.0", "条码内容：" + msg);
                            searchBleList();
                        }
                        // searchBleList has already started before scanUrl is set, which still
                        // works because the name match runs in dialogCloseRunnable 5 s later. An
                        // empty result shows the failure toast and leaves scanUrl as it was.
                        if (TextUtils.isEmpty(msg)) {//如果值为null
                            ToastUtil.show(WaySelectActivity.this, R.string.scan_fail);
                            return;
                        } else {
                            scanUrl = msg;
                        }
                    }
                    break;
            }
        }
    }

    // 蓝牙连接列表
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothAdapter mBluetoothAdapter;


    /**
     * Each call replaces the previous results with a new adapter. The scan stop and
     * dialogCloseRunnable use the same 5 s delay, and the runnable also stops the scan itself.
     */
    private void searchBleList() {
        mLeDeviceListAdapter = new LeDeviceListAdapter(this, null);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        scanLeDevice(true);

        dialogLoad = new DialogLoad(this, getResources().getString(R.string.searching));
        dialogLoad.showProgress();
        dialogHandle.postDelayed(dialogCloseRunnable, 5000L);
    }

    private void connectBle(String adress) {
        LeProxy.getInstance().connect(adress, true);
    }

    /**
     * 处理控制操作
     */
    private void dealConnectBroadCast(byte[] value, String deviceAddress) {
        // Empty or missing data is ignored. On success the branch is picked in order: a login with
        // saved or typed credentials (isLogin), then a scanned device (isScan), then a device
        // reached some other way.
        if (value == null || value.length <= 0) return;
        CommonResponseBody crb = new CommonResponseBody();
        int result = ResponseUtil.isSuccess(crb, value);
        if (result == 0) {
            //成功
            LogUtil.d("rsLogin连接成功");
            if (isLogin == true) {//如果是登录连接
                // Typed credentials are saved only when both are non-empty; a login with
                // credentials already loaded in initData writes nothing new.
                if (!TextUtils.isEmpty(tempUserName) && !TextUtils.isEmpty(tempPassword)) {
                    DeviceApplication.getInstantce().getSpUtil().putString(this, "preferences_okntc", "userName", tempUserName);
                    DeviceApplication.getInstantce().getSpUtil().putString(this, "preferences_okntc", "userPwd", tempPassword);
                }
                LogUtil.d("方式选择----1.登录成功，进行主页");
                // Clearing the reference makes queryEquipmentTree create its own loading dialog
                // instead of reusing an earlier one.
                dialogLoad = null;
                queryEquipmentTree();
                setLayoutVisible(1);
            } else if (isScan == true) {//如果是扫描二维码
                setLayoutVisible(1);
                // isAdmin is set by the failure branch below after it retries with the built-in
                // administrator account, so success here means that fallback worked, and the
                // account is stored for later runs.
                if (isAdmin == true) {
                    DeviceApplication.getInstantce().getSpUtil().putString(this, "preferences_okntc", "userName", "admin");
                    DeviceApplication.getInstantce().getSpUtil().putString(this, "preferences_okntc", "userPwd", "123456");
                    LogUtil.d("方式选择----2.登录成功，进行主页");
                    dialogLoad = null;
                    queryEquipmentTree();
                } else {
                    //进入扫描注册
                    //清除之前的数据
                    DeviceApplication.getInstantce().getSpUtil().getPreferences(this, "preferences_okntc").edit().clear().commit();
                    Intent intent = new Intent(this, RegisterActivity.class)
                            .putExtra("registerAddress", deviceAddress)
                            .putExtra("temConnectName", connectName);
                    ActivityUtil.getInstance().start(this, intent);
                }
                // Written after the clear in the register path, so the device name and address
                // stay saved whichever scan outcome ran.
                DeviceApplication.getInstantce().getSpUtil().putString(this, "preferences_okntc", "bluetoothName", connectName);
                DeviceApplication.getInstantce().getSpUtil().putString(this, "preferences_okntc", "bluetoothAddress", deviceAddress);

            } else {
                setLayoutVisible(1);
                // register_cue defaults to true, so a device reached without a scan or login shows
                // the registration reminder unless it has been turned off.
                if (DeviceApplication.getInstantce().getSpUtil().getBoolean(this, "preferences_okntc", "register_cue", true) == true) {//显示注册提醒
                    BluetoothUtil.getInstance().setTemConnectName(connectName);
                    BluetoothUtil.getInstance().bleRegisterCue(this, deviceAddress);
                } else {//不显示注册提醒
                    LogUtil.d("方式选择----3.登录成功，进行主页");
                    dialogLoad = null;
                    queryEquipmentTree();

                }
            }
        } else {
            //失败
            if (isScan == true) {
                //进行登录操作----进行超级管理员身份进行登录，然后进行注册
                LogUtil.d("进行超级连接");
                // A failed reply for a scanned device is retried with the built-in administrator
                // account; isAdmin then routes the next success to the admin branch above.
                BluetoothUtil.getInstance().doLogin(this, deviceAddress, "admin", "123456");
                setLayoutVisible(2);
                isAdmin = true;
            } else {
                //登录
                setLayoutVisible(3);
                BluetoothUtil.getInstance().bleLoginDialog(this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                    @Override
                    public void getLoginInput(String temUserName, String temPassword) {
                        tempUserName = temUserName;
                        tempPassword = temPassword;
                        isLogin = true;
                    }
                });
            }
        }
    }


    /**
     * 设置布局可变
     *
     * @param type 1 方式选择，2 连接中，3 连接失败
     */
    public void setLayoutVisible(int type) {
        // The parameter shadows the type field. 1 shows only the selection panel, 2 shows the
        // connect panel with the connecting text, and 3 shows the connect panel with the retry and
        // new buttons; any other value changes nothing.
        if (type == 1) {
            ll_way_select.setVisibility(View.VISIBLE);
            ll_way_connect.setVisibility(View.GONE);
        } else if (type == 2) {
            ll_way_select.setVisibility(View.GONE);
            ll_way_connect.setVisibility(View.VISIBLE);
            bt_way_new.setVisibility(View.GONE);
            bt_way_again.setVisibility(View.GONE);
            tv_way_ble_connecting.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            ll_way_select.setVisibility(View.GONE);
            ll_way_connect.setVisibility(View.VISIBLE);
            bt_way_new.setVisibility(View.VISIBLE);
            bt_way_again.setVisibility(View.VISIBLE);
            tv_way_ble_connecting.setVisibility(View.INVISIBLE);
        }
    }

    //追加扫描5秒停止
    private static final long SCAN_PERIOD = 5000;
    private boolean mSearching;
    //扫描停止
    private final Runnable mScanRunnable = new Runnable() {

        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    /**
     * mSearching stops a second scan from starting while one runs; with Bluetooth off only a toast
     * is shown and mSearching stays false. Stopping also removes any pending mScanRunnable so no
     * queued stop runs after an early stop.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {
            if (mBluetoothAdapter.isEnabled()) {
                if (mSearching)
                    return;
                mSearching = true;
                mLeDeviceListAdapter.clear();
                mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                ToastUtil.show(this, R.string.scan_bt_disabled);
            }
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mHandler.removeCallbacks(mScanRunnable);

            mSearching = false;
        }
    }

    // 5秒关闭对话框
    private final Runnable dialogCloseRunnable = new Runnable() {
        @Override
        public void run() {

            // The scanned code is matched against advertised device names, not addresses. Example:
            // with scanUrl equal to name N and a found device named N at address A, scanUrl
            // becomes A, isScan turns true and connecting starts. With no match scanUrl becomes
            // empty, so the retry button falls back to the saved address.
            List<LeDevice> devices = mLeDeviceListAdapter.getList();
            //后台扫描的结果，是否有返回
            int index = -1;
            for (int i = 0; i < devices.size(); i++) {
                LeDevice device = devices.get(i);
                if (scanUrl != null && scanUrl.equals(device.getName())) {
                    //找到idname相同的设备马上连接
                    isScan = true;
                    scanUrl = device.getAddress();
                    connectName = device.getName();
                    connectBle(device.getAddress());
                    index = i;
                    break;
                }
            }
            //没有连接
            if (index == -1) {
                scanUrl = "";
                ToastUtil.show(WaySelectActivity.this, getResources().getString(R.string.searching_no_ble));
            }
            //关闭对话框
            dialogLoad.closeProgress();
            scanLeDevice(false);
        }
    };
    //扫描返回
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The adapter is changed on the UI thread, the same thread dialogCloseRunnable reads
            // it on, so both never touch the list at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLeDeviceListAdapter.addDevice(new LeDevice(device.getName(), device.getAddress(), rssi,
                            scanRecord));
                    mLeDeviceListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public static final int FROM_SCAN = 1001;

    /**
     * 查询设备树
     */
    private void queryEquipmentTree() {
        // An existing dialog is reused; the success paths null it first so a loading dialog is
        // created here.
        if (dialogLoad == null) {
            dialogLoad = new DialogLoad(this, getResources().getString(R.string.loading_data));
            dialogLoad.showProgress(false);
        }

        // The target is the address saved in preferences, not storageAddress or scanUrl.
        String address = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "bluetoothAddress");
        String model = "0200";
        String equipID = "0200";
        // Parsed as hex, so 0050 gives 80.
        short contlID = Short.parseShort("0050", 16);
        RequestDataModel dataModel = new RequestDataModel("FFFF",
                model, equipID);
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,
                0, contlID, DataUtil.hexToByteArray(dataModel.toString()));
        // The sequence of this frame is kept so mHandler can drop replies whose sequence differs.
        sequenceString = crystalProtocol.getSequenceString();//帧序列
        try {
            // If sendBatch is interrupted the exception is only printed and the timeout below is
            // still armed, so the query is sent again after 1500 ms.
            LeProxy.getInstance().sendBatch(address, sendData, false, 3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.what = 404;
        mHandler.sendMessageDelayed(message, 1500);
        LogUtil.d("查询设备树............." + sequenceString);
    }

    /**
     * 去主功能页
     */
    private void goMainActivity() {
        // Any loading dialog is closed before FunctionActivity opens.
        if (dialogLoad != null) {
            dialogLoad.closeProgress();
        }
        Intent intent = new Intent(this, FunctionActivity.class);
        ActivityUtil.getInstance().start(this, intent);
    }


}
