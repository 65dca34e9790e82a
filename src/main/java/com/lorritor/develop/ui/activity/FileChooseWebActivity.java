/*
 * Lets the user pick a firmware file from a server list, download it, verify it and write it to a
 * Bluetooth device packet by packet. initData and the spinner listener load package and firmware
 * lists over HTTP, or from a local cache when offline. The OK button and each row's download icon
 * go through a permission request to requestInternetSuccess, which downloads the file if needed;
 * checkChooseFile then validates it and doBurnFile starts the transfer. From there the device's
 * replies drive everything: receiver turns local broadcasts into mHandler messages, and
 * handleMessage advances burnTab, resends a packet, restarts the round or ends it, using burn
 * fields that all of these methods share.
 */
package com.lorritor.develop.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;

import com.lorritor.develop.R;
import com.lorritor.develop.model.ChooseFile;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalBodyBurnFile;
import com.lorritor.develop.model.Crystal.CrystalBodyStarendUpdate;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseBodyConnect;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.FirmwareInfo;
import com.lorritor.develop.model.burn.Firmware;
import com.lorritor.develop.model.burn.PackageData;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.adapter.FileChooseWebAdapter;
import com.lorritor.develop.ui.adapter.base.BaseAdapter;
import com.lorritor.develop.ui.adapter.base.BaseViewHolder;
import com.lorritor.develop.ui.view.DialogBurnSuc;
import com.lorritor.develop.ui.view.DialogCircleProgress;
import com.lorritor.develop.ui.view.DialogFirmwareInfo;
import com.lorritor.develop.util.BluetoothUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.FirmwareWebCacheUtils;
import com.lorritor.develop.util.JsonParseUtil;
import com.lorritor.develop.util.LZW2;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.MD5ForFile;
import com.lorritor.develop.util.NetWorkUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.lorritor.develop.util.http.HttpCallback;
import com.lorritor.develop.util.http.HttpU;
import com.ble.api.DataUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Request;

import org.json.JSONArray;

public class FileChooseWebActivity extends BaseActivity {

    Context context;
    /**
     * Bluetooth address from the launching intent's "address" extra; every start, packet and end
     * command and the re-login dialog target it.
     */
    private String deviceAddress;
    @Bind(R.id.btn_fileChooseWeb_sure)
    Button btn_fileChooseWeb_sure;
    @Bind(R.id.lv_fileChooseWeb_file)
    ListView lv_fileChooseWeb_file;
    @Bind(R.id.sp_fileChooseWeb_firmware)
    Spinner sp_fileChooseWeb_firmware;
    @Bind(R.id.tv_fileChooseWeb_sate)
    TextView tv_fileChooseWeb_sate;


    /**
     * Adapter for the firmware rows; rebuilt by initFirmwareInfoList each time a package is
     * chosen.
     */
    private FileChooseWebAdapter fileChooseAdapter;
    /**
     * Rows of the chosen package, indexed both by list position and by the keys of
     * FileChooseWebAdapter's isSelected map.
     */
    private List<FirmwareInfo> firmwareInfoList;
    /**
     * Packages shown in the spinner, in spinner order, so a spinner position indexes it directly.
     */
    private List<ChooseFile> chooseFileList;
    /**
     * Set only by a row's download icon; requestInternetSuccess treats non-null as "fetch this row
     * without burning" and clears it when the file is cached.
     */
    private FirmwareInfo downloadFirmwareInfo;
    private BaseAdapter<ChooseFile> firmwareAdapter;

    /**
     * Raw package array from the last parsed list response; being static, it is shared by every
     * instance of this screen.
     */
    private static JSONArray arr;


    @Bind(R.id.tv_head_base3_title)
    TextView tv_head_base3_title;

    // The firmware server: the "serverUrl" setting of preferences_server (kept apart from the device's
    // preferences_okntc, which a new connection clears), read once per screen, or this default.
    private final String SERVER_URL = DeviceApplication.getInstantce().getSharedPreferences("preferences_server", 0).getString("serverUrl", "http://203.0.113.10:8080/tbbmanager2/");
    private final String FIRMWARE_PACKAGE_ARRAY_REQUEST_URL = SERVER_URL + "firmwarePackage/listByEquipmentTypeId";
    private final String FIRMWARE_PACAKAGE_INFO_REQUEST_URL = SERVER_URL + "firmwarePackage/getById";
    /**
     * Completed with the firmware's fileId in requestInternetSuccess to form the download URL.
     */
    private final String FIRMWARE_DOWNLOAD_URL_PREV = SERVER_URL + "firmware/dowonloadFirmware/";

    /**
     * 选中的固件是否为CRYSTAL类型
     */
    private boolean isCrystal = false;


    /**
     * 判断烧录文件是否正确，（-1:失败、1成功
     */
    private int isRight = -10;


    /**
     * 烧录选择的MCU
     */
    private Byte burnType = 0x01;
    /**
     * 烧录的当前包号   第零包、第一包  当前包号的字节数据
     */
    private int burnTab = 0;
    /**
     * 总共的包数(用总的包数据来对照当前烧录包数据，如果相同则结束更新
     */
    private int packCount;
    /**
     * 提示烧录成功的dialog
     */
    private DialogBurnSuc dialogBurnSuc;
    /**
     * 烧录数据非正常应答后重发的次数，最多三次
     */
    private int againSend = 0;
    /**
     * 烧录失败后重新烧录的次数
     */
    private int reBurnedCount = 0;
    /**
     * 是否已结束烧录
     */
    private boolean isEndBurnFile = false;
    /**
     * 烧录是否成功，未成功时再开启一轮烧录
     */
    private boolean isBurnFileSuc = false;

    /**
     * 烧录的文件数据
     */
    byte[] burnFile;
    /**
     * 烧录文件解析后的固件信息
     */
    private Firmware mFirmware;

    /**
     * 最近发出报文的序列号，用于匹配应答
     */
    private String sequenceString;

    /**
     * 是否正在烧录文件
     */
    private boolean isBurning = false;

    /*
     *  显示升级进度的dialog
     */
    private DialogCircleProgress dialogCircleProgress;

    /**
     * ble自动重连 user pwd
     */
    private String userName;
    /**
     * With userName, holds credentials typed into the re-login dialog; dealConnectBroadCast writes
     * them to preferences_okntc only after a successful control reply.
     */
    private String userPwd;


    /*
     *标志位：应答超时
     */
    private boolean isOver = false;


    /**
     * Set by handler message 4. While it is true, packet replies (message 2) are ignored and the
     * end reply shows the failure dialog instead of restarting.
     */
    private boolean isCannelByUser = false;//用户是否主动取消
    /**
     * Marks a round as given up, after too many restarts or an unlisted error code; the end reply
     * then shows failure. startBurnFile and doBurnFile clear it.
     */
    private boolean isInterrupt;
    public final int PERMISSION_REQUEST_INTERNET = 101;



    /**
     * Runs when PermissionGen reports the permissions granted, and serves two callers. With
     * downloadFirmwareInfo set, it only fetches that row's file. Otherwise it takes the selected
     * row and also validates and burns it. An already cached file skips the HTTP download in both
     * cases.
     */
    @PermissionSuccess(requestCode = 101)//拥有读写和网络访问权限
    private void requestInternetSuccess() {
        FirmwareInfo firmwareInfo = downloadFirmwareInfo;
        if (firmwareInfo == null) {
            // Repeats the OK button's first-selected lookup, because the permission callback
            // receives no row.
            for (Map.Entry<Integer, Boolean> entry : FileChooseWebAdapter.getIsSelected().entrySet()) {
                if (entry.getValue()) {
                    firmwareInfo = firmwareInfoList.get(entry.getKey());
                    isCrystal = (firmwareInfo.getDeviceTypeName() != null)
                            && ("CRYSTAL".equalsIgnoreCase(firmwareInfo.getDeviceTypeName()));
                    LogUtil.d("isCrystal=" + isCrystal);
                    break;
                }
            }
        }
        // No selection and no icon request: nothing to download or burn.
        if (firmwareInfo == null) {
            return;
        }
        //若已下载
        if (firmwareInfo.getFileCached()) {
            if (downloadFirmwareInfo != null) {
                downloadFirmwareInfo.setFileCached(true);
                downloadFirmwareInfo = null;
                mHandler.sendEmptyMessage(10089);
            } else {
                // A cached file is read from the location FirmwareWebCacheUtils gives for its
                // fileMd. Checking must come before burning, since doBurnFile refuses to start
                // unless checkChooseFile set isRight to 1.
                checkChooseFile(FirmwareWebCacheUtils.getFirmwareFileUri(context, firmwareInfo.getFileMd()));
                doBurnFile();
            }
            return;
        }
        //若没下载
        LogUtil.d("llk","授权进行下一步");
        String url = FIRMWARE_DOWNLOAD_URL_PREV + firmwareInfo.getFileId();
        // Captured into finals because the callbacks run later, when another icon tap may already
        // have replaced downloadFirmwareInfo.
        final FirmwareInfo finalFirmwareInfo = firmwareInfo;
        // The row whose icon asked for this download, or null when it is the one to burn.
        final FirmwareInfo iconFirmwareInfo = downloadFirmwareInfo;
        // Passes the firmware's fileMd, the same value this screen's cache lookups are keyed by.
        HttpU.getInstantce().download(this, url, firmwareInfo.getFileMd(), new HttpCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(Request request, String errorMsg) {
                // A failed download drops the progress dialog, so the next attempt creates a fresh
                // one.
                ToastUtil.show(context, errorMsg);
                if (dialogCircleProgress != null) {
                    dialogCircleProgress.dismiss();
                    dialogCircleProgress = null;
                }
            }

            @Override
            public void inProgress(float percent) {
                // Progress is shown only for a download that will be burned; an icon download runs
                // without a dialog. The first callback only creates the dialog at 0%, and later
                // callbacks draw the percentage.
                if (iconFirmwareInfo == null) {
                    if (dialogCircleProgress != null) {
                        dialogCircleProgress.setCancelVisible(false);
                        dialogCircleProgress.setCircleTitle((int) percent + "%");
                        dialogCircleProgress.setSweepValue((int) percent);
                    } else {
                        showCircleProgressDialog();
                    }
                }
                LogUtil.d(percent + "%");
            }

            @Override
            public void downloadSuccess(String filePath) {
                // Icon download: mark the row cached and refresh the list through message 10089,
                // without burning.
                if (iconFirmwareInfo != null) {
                    iconFirmwareInfo.setFileCached(true);
                    downloadFirmwareInfo = null;
                    mHandler.sendEmptyMessage(10089);
                } else {
                    if (dialogCircleProgress != null) {
                        tv_fileChooseWeb_sate.setText(R.string.firmware_down_success);
                        dialogCircleProgress.setCircleTitle("√");
                        dialogCircleProgress.setSweepValue(100);
                        dialogCircleProgress.dismiss();

                    } else {
                        // Makes sure a dialog exists, so the dismiss and null-out that follow have
                        // something to act on.
                        showCircleProgressDialog();
                    }
                    dialogCircleProgress.dismiss();
                    dialogCircleProgress = null;
                    // The row is marked cached before checking, so a later attempt takes the
                    // cached branch even if this file then fails validation.
                    finalFirmwareInfo.setFileCached(true);
                    mHandler.sendEmptyMessage(10089);
                    // filePath is the compressed download, which checkChooseFile expands and
                    // validates before doBurnFile reads the result.
                    checkChooseFile(filePath);
                    doBurnFile();
                }
            }
        });

    }

    /**
     * Called instead when any requested permission is refused; no download or burn starts.
     */
    @PermissionFail(requestCode = 101)//没有拥有读写权限或网络权限
    public void requestInternetFail() {
        LogUtil.d("llk","用户拒绝授权");
        ToastUtil.show(this,getResources().getString(R.string.permission_fail));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the results to PermissionGen so that it can dispatch to the methods annotated
        // with request code 101.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shown after the last packet's reply succeeds. The text depends on isCrystal, the OK button
     * is disabled so the burn cannot be started again from this screen, and the application-wide
     * burning flag is cleared.
     */
    private void showBurnSucDialog() {
        dialogBurnSuc = new DialogBurnSuc(FileChooseWebActivity.this);
        dialogBurnSuc.setContent(getResources().getString((isCrystal) ? (R.string.burn_suc_content_cystal) : (R.string.burn_suc_content_nocystal)));
        dialogBurnSuc.show();
        if (btn_fileChooseWeb_sure != null) {
            btn_fileChooseWeb_sure.setEnabled(false);

        }
        // Only the reference is dropped; the caller has already dismissed the dialog.
        dialogCircleProgress = null;
        DeviceApplication.getInstantce().setBurning(false);//改变应用状态
    }

    /**
     * TimerTask that posts message 10086 with the seconds left on each run. It counts N, N-1, … 0
     * and cancels itself right after posting 0; it does nothing if mHandler is null.
     */
    private class CountdownTask extends TimerTask {

        private int mCountDownTime;

        CountdownTask(int countDownTime) {
            this.mCountDownTime = countDownTime;
        }

        @Override
        public void run() {
            Message m = new Message();
            m.what = 10086;
            m.obj = mCountDownTime;
            if (mHandler != null)
                mHandler.sendMessage(m);

            mCountDownTime--;
            if (mCountDownTime < 0) {
                cancel();
            }
        }
    }




    /**
     * Common failure ending for cancel, timeout, interrupt and a missing reply. It marks the
     * progress dialog with a cross, closes it, shows an alert and clears the application burning
     * flag.
     */
    private void showBurnFailDialog() {
        if (dialogCircleProgress != null) {
            dialogCircleProgress.setCancelVisible(false);
            dialogCircleProgress.setCircleTitle("×");
            // The dialog's maximum is packCount, so the ring stops at the number of packets
            // already accepted.
            dialogCircleProgress.setSweepValue(burnTab);
            tv_fileChooseWeb_sate.setText(R.string.burn_file_fail);
            dialogCircleProgress.dismiss();
        }
        //烧录失败，弹出提示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.burn_file_one_fail);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        // Cleared so the next doBurnFile builds a new dialog.
        dialogCircleProgress = null;
        DeviceApplication.getInstantce().setBurning(false);//改变应用状态
    }

    /**
     * Registers the local receiver for GATT discovery, device replies and send notices before the
     * views load, plus a system receiver for connectivity changes; onDestroy unregisters both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_choose_web);
        context = this;
        deviceAddress = getIntent().getStringExtra("address");
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        // These four actions come from DeviceApplication's mapping of command types, while
        // receiver's switch compares literal action strings, so the mapping must yield exactly
        // those strings.
        mIntentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0011").getAction());
        mIntentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        mIntentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0071").getAction());
        mIntentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0073").getAction());
        mIntentFilter.addAction(".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE");
        mIntentFilter.addAction(".OKNTC.ACTION_COMMEND_RESEND_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, mIntentFilter);
        // initEvent runs before initData because the list load ends in setSelection, which relies
        // on the spinner listener already being attached, at least when initData reads the cache
        // at once.
        initView();
        initEvent();
        initData();
        IntentFilter netStatusFilter = new IntentFilter();
        netStatusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStatusReceiver, netStatusFilter);
    }

    /**
     * Reloads the package list whenever an active network becomes available. This rebuilds the
     * spinner and resets it to the first package.
     */
    private BroadcastReceiver netStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    return;
                }
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    initData();
                }
            }
        }
    };

    /**
     * Bound by the ViewBinder to the back header only; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_base3_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean checkNet() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters the two receivers from onCreate, each through the same manager that registered
     * it: LocalBroadcastManager for the device receiver, the activity for the network one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(netStatusReceiver);
    }

    /**
     * Routes device broadcasts. Connect and control replies are handled here directly, while
     * update and start/end replies become mHandler messages 2 and 1, so the burn logic runs in
     * handleMessage.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            switch (action) {
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    // Once GATT services are found, the connect request starts the
                    // connect-then-login sequence.
                    BluetoothUtil.getInstance().sendConnectRequest(FileChooseWebActivity.this, address, 0);
                    break;
                case ".OKNTC.ACTION_COMMEND_CONNECT_RESPONSE":
                    byte[] responseData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    ResponseBodyConnect responseBodyConnect = new ResponseBodyConnect();
                    int ret = ResponseUtil.isSuccess(responseBodyConnect, responseData);
                    // Only a connect reply with code 0 continues: the device's encode key is
                    // stored on the application, then login uses the credentials saved in
                    // preferences_okntc.
                    if (ret == 0) {
                        //连接成功后保存加密密钥
                        DeviceApplication.getInstantce().key = responseBodyConnect.getEncodeKey();
                        DeviceApplication.getInstantce().getSpUtil();
                        String userName = PreferencesUtil.getString(FileChooseWebActivity.this, "preferences_okntc", "userName");
                        DeviceApplication.getInstantce().getSpUtil();
                        String userPwd = PreferencesUtil.getString(FileChooseWebActivity.this, "preferences_okntc", "userPwd");
                        BluetoothUtil.getInstance().doLogin(FileChooseWebActivity.this, address, userName, userPwd);
                    }
                    break;
                case ".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE":
                    responseData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    dealConnectBroadCast(responseData, address);
                    break;

                case ".OKNTC.ACTION_COMMEND_UPDATE_RESPONSE":
                    responseData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message message = new Message();
                    message.what = 2;
                    message.obj = responseData;
                    mHandler.sendMessage(message);
                    break;
                case ".OKNTC.ACTION_COMMEND_STARTEND_UPDATE_RESPONSE":
                    responseData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    message = new Message();
                    message.what = 1;
                    message.obj = responseData;
                    mHandler.sendMessage(message);
                    break;
                case ".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE":
                    String commendType=intent.getStringExtra("commendType");
               // A send notice for command 0071 or 0073 is treated as a reply timeout. isOver
               // stays set until the next doBurnFile and makes the end reply report a timeout.
               if("0073".equals(commendType)||"0071".equals(commendType))
               {
                   isOver=true;
                   // mFirmware must be loaded because endBurnFile reads its pack count.
                   if(burnType!=null&&mFirmware!=null)
                   {
                       BluetoothUtil.getInstance().saveLog(logFile,"调试信息："+ "重发五次还是未应答",99);
                       endBurnFile();
                       showBurnFailDialog();
                   }
               }
                   break;
                case ".OKNTC.ACTION_COMMEND_RESEND_MESSAGE":
                    String msg=intent.getStringExtra("msg");
                    Message resendMessage=new Message();
                    resendMessage.what=3;
                    resendMessage.obj=msg;
                    mHandler.sendMessage(resendMessage);
                    break;
            }
        }
    };

    /**
     * Created with the activity, so it runs on the main looper. It handles 10086 countdown text,
     * 10089 list refresh, 4 user cancel, 2 packet replies and 1 start/end replies.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10086:
                    if (dialogBurnSuc != null && msg.obj != null){
                        String leftTime;
                        // Formats seconds as minutes and seconds; for example, 75 gives "01:15"
                        // and 65 gives "01:05". At 0, the button reads "ok" and becomes enabled.
                        int countTime = (int)msg.obj;
                        if (countTime <= 0){
                            leftTime = "ok";
                            dialogBurnSuc.setOKBtnText(leftTime);
                            dialogBurnSuc.setOKBtnEnable(true);
                        }else {
                            int second = countTime%60;
                            if (second < 10)
                                leftTime = "0"+(countTime/60)+":0"+second;
                            else
                                leftTime = "0"+(countTime/60)+":"+second;
                            dialogBurnSuc.setOKBtnText(leftTime );
                        }
                    }
                    break;
                case 10089:
                    // Posted after cache flags change, including from CheckFirmwareCachedThread,
                    // so the list is redrawn on the main thread.
                    if (fileChooseAdapter != null) {
                        fileChooseAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    String ss = (String) msg.obj;
                    break;
                case 4:
                    // User cancel: the counters are reset so a later doBurnFile starts clean, and
                    // the end command is sent. Its reply is then handled under case 1 with
                    // isCannelByUser set.
                    isCannelByUser = true;
                    burnTab = 0;
                    againSend =0;
                    reBurnedCount = 0;
                    endBurnFile();
                    break;
                case 2:{
                    // After a cancel, late packet replies are dropped so they cannot send another
                    // packet.
                    if (isCannelByUser)
                        return;
                    byte[] data = (byte[]) msg.obj;
                    if (data == null || data.length <= 0)
                        return;
                    CrystalProtocol protocol = new CrystalProtocol();
                    byte[] realByte;
                    // After befoeEscape, bytes 5 to 8 of the reply hold its sequence number, which
                    // is compared with the one recorded by the last send.
                    realByte = protocol.befoeEscape(data,1,data.length - 1);
                    byte[] seqNumber = new byte[4];
                    for (int i= 0;i<seqNumber.length;i++){
                        seqNumber[i] = realByte[i+5];
                    }
                    String seq = protocol.getStringFromBytesArray(seqNumber);
                    // A reply to anything but the most recent frame is logged and dropped, and so
                    // is a second copy of a reply already accepted.
                    if (!seq.equals(sequenceString)){
                        LogUtil.d("发出的是"+protocol.getSequenceString());
                        BluetoothUtil.getInstance().saveLog(FileChooseWebActivity.logFile,"错误码未知，收到了重复的应答数据,已过滤本次应答",3);
                        return;
                    }
                    // Cleared so that only the first copy of this reply is acted on.
                    sequenceString = null;
                    LogUtil.d("burnTab   "+burnTab);
                    LogUtil.d("packCount    "+packCount);
                    CommonResponseBody commonResponseBody = new CommonResponseBody();
                    int responseCode = ResponseUtil.isSuccess(commonResponseBody,data);

                    switch (responseCode){
                        case 0:           // 成功

                        case 9:           //  结束固件更新错误
                        case 21:          //  强制停止固件更新
                            if (responseCode != 0) {
                                String errorCodeInfo = "应答类型异常  " + responseCode;
                                if (responseCode == 9) {
                                    errorCodeInfo += "  结束固件更新错误";
                                } else if (responseCode == 21){
                                    errorCodeInfo += "  强制停止固件更新";
                                }
                                LogUtil.d("web_firmware_update", errorCodeInfo + " 4");
                                BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            }
                            // Last-packet check: with packCount 10, the reply for burnTab 9
                            // finishes the burn. isBurnFileSuc is set before endBurnFile, so the
                            // end reply does not restart, and the dialog is updated before
                            // showBurnSucDialog drops its reference.
                            if (burnTab + 1 == packCount) {
                                //最后一包烧录完成
                                dialogCircleProgress.setCircleTitle("√");
                                dialogCircleProgress.setSweepValue(packCount);
                                dialogCircleProgress.dismiss();
                                tv_fileChooseWeb_sate.setText(R.string.burn_file_suc);//升级成功
                                showBurnSucDialog();
                                isBurnFileSuc = true;
                                endBurnFile();
                            } else {
                                // Progress uses the index before the increment; for example,
                                // burnTab 4 of 10 shows 40%. The next packet is then sent.
                                int progress = burnTab * 100 / packCount;
                                dialogCircleProgress.setCircleTitle(progress + "%");
                                dialogCircleProgress.setSweepValue(burnTab);
                                burnTab++;
                                startBurnFile();
                            }
                            // Any accepted packet resets both retry counters, so the limits count
                            // only failures since the last accepted packet.
                            againSend = 0;
                            reBurnedCount =0;
                            break;
                        case 14:          //  MCU 类型不匹配
                        case 16:          //  程序ID 不匹配
                        case 17:          //  固件包数据序号不匹配
                        case 18:          //  固件包数据错误
                        case 20:          //  固件包处理失败
                        case 22:          //  Flash擦除失败
                            String errorCodeInfo = "应答类型异常  " + responseCode;
                            if (responseCode == 14) {
                                errorCodeInfo += "  MCU类型不匹配";
                            } else if (responseCode == 16) {
                                errorCodeInfo += "  程序ID不匹配";
                            } else if (responseCode == 17) {
                                errorCodeInfo += "  固件包数据序号不匹配";
                            } else if (responseCode == 18) {
                                errorCodeInfo += "  固件包数据错误";
                            } else if (responseCode == 20) {
                                errorCodeInfo += "  固件包处理失败";
                            } else if (responseCode == 22) {
                                errorCodeInfo += "  Flash擦除失败";
                            }
                            LogUtil.d("web_firmware_update", errorCodeInfo + " 5");
                            BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            // The same packet (burnTab unchanged) is resent up to three times; the
                            // fourth error in a row ends the round. reBurnedCount then decides the
                            // end reply's outcome: restart for counts 1 to 5, or failure through
                            // isInterrupt, with the count reset to 0.
                            if (againSend < 3) {
                                againSend++;
                                startBurnFile();
                            }
                            else {
                                if(reBurnedCount<5)
                                {
                                    reBurnedCount++;
                                    isBurnFileSuc = false;
                                }
                                else
                                {
                                    reBurnedCount=0;
                                    isInterrupt=true;
                                }
                                LogUtil.d("重发次数"+reBurnedCount);
                                burnTab = 0;
                                againSend = 0;
                                endBurnFile();
                            }
                            break;

                        case 8:           //  开始固件更新错误
                            errorCodeInfo = "应答类型异常  " + responseCode;
                            errorCodeInfo += "  开始固件更新错误";
                            LogUtil.d("web_firmware_update", errorCodeInfo + " 6");
                            BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            // A start error inside a packet reply is handled like exhausted
                            // retries: the round ends and is restarted or abandoned according to
                            // reBurnedCount.
                            if((reBurnedCount<5))
                            {
                                reBurnedCount++;
                                isBurnFileSuc = false;
                            }
                            else
                            {
                                reBurnedCount=0;
                                isInterrupt=true;
                            }
                            burnTab = 0;
                            againSend = 0;
                            endBurnFile();
                            break;
                        // Opens the login dialog and keeps the typed name and password, so
                        // dealConnectBroadCast can save them and restart the round after a
                        // successful control reply.
                        case 19:          //  通讯通道未认证
                            errorCodeInfo = "应答类型异常  " + responseCode;
                            errorCodeInfo += "  通讯通道未认证";
                            LogUtil.d("web_firmware_update", errorCodeInfo + " 7");
                            BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            //重登录 重连
                            BluetoothUtil.getInstance().bleLoginDialog(FileChooseWebActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                                @Override
                                public void getLoginInput(String userName, String userPwd) {
                                    FileChooseWebActivity.this.userName = userName;
                                    FileChooseWebActivity.this.userPwd = userPwd;
                                }
                            });
                            break;
                        default:
                            // Unlisted codes abandon the burn; the isEndBurnFile check keeps a
                            // second end command from being sent.
                            BluetoothUtil.getInstance().saveLog(logFile, "其它错误，结束烧录   " + responseCode, 3);
                            if (!isEndBurnFile) {
                                isInterrupt = true;
                                endBurnFile();
                            }
                            break;
                    }
                    break;
                }
                case 1:           // 开始/结束固件更新的应答
                {
                    // Same sequence check as case 2, but not gated by isCannelByUser, because a
                    // cancel still needs its end reply handled.
                    byte[] data = (byte[]) msg.obj;
                    if (data == null || data.length <= 0)
                        return;
                    byte[] seqNumber = new byte[4];
                    CrystalProtocol protocol = new CrystalProtocol();
                    byte[] realByte = protocol.befoeEscape(data,1,data.length - 1);
                    for (int i= 0;i<seqNumber.length;i++){
                        seqNumber[i] = realByte[i+5];
                    }

                    String seq = protocol.getStringFromBytesArray(seqNumber);
                    if (!seq.equals(sequenceString)){
                        LogUtil.d("发出的是"+protocol.getSequenceString());
                        BluetoothUtil.getInstance().saveLog(FileChooseWebActivity.logFile,"错误码未知，收到了重复的应答数据，已过滤本次应答",3);
                        return;
                    }

                    sequenceString = null;
                    CommonResponseBody commonResponseBody = new CommonResponseBody();
                    int responseCode = ResponseUtil.isSuccess(commonResponseBody,data);
                    switch (responseCode){
                        case 0:           // 成功
                        case 9:           //  结束固件更新错误
                        case 21:          //  强制停止固件更新
                            if (responseCode != 0) {
                                String errorCodeInfo = "应答类型异常  " + responseCode;
                                if (responseCode == 9) {
                                    errorCodeInfo += "  结束固件更新错误";
                                }else if (responseCode == 21){
                                    errorCodeInfo += "  强制停止固件更新";
                                }
                                LogUtil.d("web_firmware_update", errorCodeInfo + " 1");
                                BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            }
                            // With isEndBurnFile false, this answers doBurnFile's start command,
                            // and the first packet (burnTab 0) goes out. Otherwise it answers
                            // endBurnFile, and the branches choose in order: cancel, timeout,
                            // interrupt, restart. A successful burn passes through all of them,
                            // because showBurnSucDialog has already run.
                            if (isEndBurnFile) {
                                //结束
                                if (isCannelByUser) {
                                    //不开启重烧
                                    BluetoothUtil.getInstance().saveLog(logFile, "用户主动取消，结束烧录", 4);
                                    showBurnFailDialog();
                                } else if(isOver)
                                {
                                    ToastUtil.show(FileChooseWebActivity.this, R.string.burn_file_timeout_fail);
                                    BluetoothUtil.getInstance().saveLog(logFile, "应答超时，结束烧录", 4);
                                    showBurnFailDialog();
                                }
                                else {
                                    if (isInterrupt) {
                                        ToastUtil.show(FileChooseWebActivity.this, R.string.burn_file_fail);
                                        BluetoothUtil.getInstance().saveLog(logFile, "烧录中断,结束烧录", 4);
                                        showBurnFailDialog();
                                    } else if (isBurnFileSuc == false) {
                                        //开启下次重烧
                                        BluetoothUtil.getInstance().saveLog(logFile, "重新开始烧录", 4);
                                        // Restarts from packet 0. doBurnFile leaves reBurnedCount
                                        // alone, and that count bounds these restarts.
                                        doBurnFile();
                                    }
                                }
                            } else {
                                //开启下包
                                startBurnFile();
                            }
                            break;
                        case 8:           //  开始固件更新错误
                            String errorCodeInfo = "应答类型异常  " + responseCode;
                            errorCodeInfo += "  开始固件更新错误";
                            LogUtil.d("web_firmware_update", errorCodeInfo + " 2");
                            BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            // Acts only while a round is open; a start error arriving after the
                            // end command is only logged.
                            if (!isEndBurnFile) {
                                if (reBurnedCount < 5) {
                                    reBurnedCount++;
                                    isBurnFileSuc = false;
                                } else {
                                    reBurnedCount = 0;
                                    isInterrupt = true;
                                }
                                burnTab = 0;
                                againSend = 0;
                                endBurnFile();
                            }
                            break;
                        case 19:          //  通讯通道未认证
                            errorCodeInfo = "应答类型异常  " + responseCode;
                            errorCodeInfo += "  通讯通道未认证";
                            LogUtil.d("web_firmware_update", errorCodeInfo + " 3");
                            BluetoothUtil.getInstance().saveLog(logFile, errorCodeInfo, 3);
                            BluetoothUtil.getInstance().bleLoginDialog(FileChooseWebActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                                @Override
                                public void getLoginInput(String userName, String userPwd) {
                                    FileChooseWebActivity.this.userName = userName;
                                    FileChooseWebActivity.this.userPwd = userPwd;
                                }
                            });
                            break;
                        default:
                            BluetoothUtil.getInstance().saveLog(logFile, "其它错误，结束烧录  " + responseCode, 3);
                            if (!isEndBurnFile) {
                                isInterrupt = true;
                                endBurnFile();
                            }
                            // Also clears the status text, except for the codes
                            // showTextByErrorCode leaves alone.
                            showTextByErrorCode(responseCode);
                            break;
                    }
                    break;
                }

            }
        }
    };

    /**
     * 开始烧录数据
     */
    private void doBurnFile() {
        // Per-round flags are cleared first, so the next start/end reply is read as a fresh start.
        // reBurnedCount is not reset here, so restarts add up until a packet succeeds.
        isCannelByUser = false;
        isOver = false;
        isInterrupt = false;
        isEndBurnFile = false;
        burnTab = 0;
        // Requires a checked file. checkChooseFile fills burnFile and mFirmware, and sets isRight
        // to 1 only when expansion, MD5 and length all pass.
        if (burnFile == null || mFirmware == null) {
            ToastUtil.show(this, R.string.burn_file_null);
            return;
        }
        LogUtil.d("isRight:" + isRight);
        if (isRight != 1) {
            ToastUtil.show(this, R.string.burn_file_error);
            return;
        }
        DeviceApplication.getInstantce().setBurning(true);//改变应用状态

        // A dialog left from the previous round is reset to 0% with its cancel button shown; a
        // first round creates one without the cancel button. Either way, the maximum becomes
        // packCount.
        if (dialogCircleProgress != null) {
            dialogCircleProgress.setMaxLength(packCount);
            dialogCircleProgress.setCircleTitle("0%");
            dialogCircleProgress.setSweepValue(0);
            dialogCircleProgress.setCancelVisible(true);
        } else {
            tv_fileChooseWeb_sate.setVisibility(View.VISIBLE);
            dialogCircleProgress = new DialogCircleProgress(this,mHandler);

            dialogCircleProgress.setCircleTitle("0%");
            dialogCircleProgress.setMaxLength(packCount);//烧录包数
            dialogCircleProgress.setSweepValue(0);
            dialogCircleProgress.setCancelVisible(false);
        }
        isBurning = true;
        tv_fileChooseWeb_sate.setVisibility(View.VISIBLE);
        tv_fileChooseWeb_sate.setText(R.string.burn_file_ing);//升级中......
        String burnCommandType = "0070";
        // Command types are written as hex strings and parsed to a short; for example, "0070"
        // becomes 112.
        short commandType = Short.parseShort(burnCommandType, 16);
        // The start body holds 0x02, the MCU byte and the header's pack count with its bytes
        // reversed by reserveBytes; endBurnFile sends the same body with 0x01.
        CrystalBodyStarendUpdate crystalBodyStarEndUpdate = new CrystalBodyStarendUpdate();
        //packCount 还需要调换顺序
        byte[] bodyDatas = crystalBodyStarEndUpdate.getUpdateBodyStarendBytes((byte) 0x02, burnType, BytesUtil.reserveBytes(mFirmware.getPackCount()));
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] data = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType, bodyDatas);
        boolean result = false;
        // The sequence is recorded before sending, so a quick reply can already match it.
        forSequenceString(protocol);
        try {
            result = LeProxy.getInstance().sendBatch(deviceAddress, data, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtil.show(this, R.string.data_send_error);
            isBurning = false;
        }
    }

    /**
     * 开始烧录文件数据  每包烧录的数据部分
     */
    private void startBurnFile() {
        // Each packet is 520 bytes copied from offset burnTab*520+256 of burnFile; for example,
        // burnTab 2 reads bytes 1296 to 1815. The packet is sent as command 0x0072 with number
        // burnTab+1, and its reply comes back as message 2.
        boolean result = false;
        isInterrupt = false;
        isEndBurnFile = false;
        isBurning = true;
        byte[] burn = new byte[520];
        int tempIndex = burnTab * 520 + 256;
        for (int i = 0; i < burn.length; i++) {
            burn[i] = burnFile[tempIndex];
            tempIndex++;
        }
        String burnSectionFile = DataUtil.byteArrayToHex(burn);
        LogUtil.d(burnSectionFile);
        PackageData single = new PackageData(burn);
        // Only PackageData's real data goes into the body; the hex dump above logs the raw 520
        // bytes.
        byte[] realData = single.getRealData();
        //0x0072: 固件包数据
        String burnCommandType = "0072";
        short commandType = Short.parseShort(burnCommandType, 16);
        CrystalBodyBurnFile crystalBodyBurnFile = new CrystalBodyBurnFile();
        //序号从1开始  realData只包含数据内容的整个数据
        byte[] bodyDatas = crystalBodyBurnFile.getBurnFileBodyBytes(BytesUtil.int2bytes(burnTab + 1), realData);
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] data = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType, bodyDatas);
        forSequenceString(protocol);
        try {
            result = LeProxy.getInstance().sendBatch(deviceAddress, data, false, 10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtil.show(this, R.string.data_send_error);
        }
    }

    /**
     * Every send goes through here, so a reply is matched against the most recent frame only.
     */
    private void forSequenceString(CrystalProtocol protocol){
        this.sequenceString = protocol.getSequenceString();
    }

    /**
     * 结束烧录
     */
    private void endBurnFile() {
        // The flags are set before sending, so the end reply is recognised as such in case 1
        // whenever it arrives. This method reads mFirmware's pack count, so a checked firmware
        // must already be loaded.
        isEndBurnFile = true;
        isBurning = false;
        boolean result = false;
        //0x0070: 固件更新(开始/结束)
        String burnCommandType = "0070";
        short commandType = Short.parseShort(burnCommandType, 16);
        CrystalBodyStarendUpdate crystalBodyStarEndUpdate = new CrystalBodyStarendUpdate();
        //packCount 还需要调换顺序
        byte[] bodyDatas = crystalBodyStarEndUpdate.getUpdateBodyStarendBytes((byte) 0x01, burnType, BytesUtil.reserveBytes(mFirmware.getPackCount()));
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] data = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType, bodyDatas);
        forSequenceString(protocol);
        try {
            result = LeProxy.getInstance().sendBatch(deviceAddress, data, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtil.show(this, R.string.data_send_error);
        }
    }

    /**
     * 显示下载进度
     */
    private void showCircleProgressDialog() {
        // Download progress dialog scaled 0 to 100, unlike the burn dialog, whose maximum is
        // packCount; doBurnFile resets the maximum when it reuses this dialog.
        tv_fileChooseWeb_sate.setVisibility(View.VISIBLE);
        dialogCircleProgress = new DialogCircleProgress(this,mHandler);

        dialogCircleProgress.setCircleTitle("0%");
        dialogCircleProgress.setMaxLength(100);
        dialogCircleProgress.setSweepValue(0);
        dialogCircleProgress.setCancelVisible(false);
    }

    /**
     * 解压并校验选择的烧录文件
     *
     * @param newPath LZW压缩文件路径
     */
    private void checkChooseFile(String newPath) {
        // The expanded copy keeps the downloaded file's name but lives in the app's external
        // "files" directory.
        String fileName = newPath.substring(newPath.lastIndexOf("/") + 1);// 文件名
        String desFileUrl = getExternalFilesDir("files").getPath() + "/" + fileName;
        LogUtil.d("desFileUrl  " + desFileUrl);
        File desFile = new File(desFileUrl);
        LZW2 myExpand = new LZW2();
        try {
            // Expansion or MD5 failures return before burnFile and mFirmware are replaced. A
            // length mismatch returns after replacing them, and isRight -2 then keeps doBurnFile
            // from using them.
            boolean lzwResult = myExpand.expand(newPath, desFileUrl);
            if (!lzwResult) {
                LogUtil.e("---------- false -------------");
                isRight = -4;
                ToastUtil.show(this, R.string.burn_file_uncode_error);
                return;
            } 
            LogUtil.d("--------write ok -----------");
            MD5ForFile md5 = new MD5ForFile();

            byte[] md5Bytes = md5.md5(desFileUrl);
            String checkSum = BytesUtil.bytesArray2HexString(md5Bytes,false);
            LogUtil.d("MD5校验码："+checkSum);
            LogUtil.d("Md5Data"+md5.getMd5Data());
            // The expanded file's MD5, written as hex, must equal the value MD5ForFile reports
            // from getMd5Data, compared without regard to case.
            if (!checkSum.equalsIgnoreCase(md5.getMd5Data())){
                isRight = -3;
                ToastUtil.show(this, R.string.burn_file_md5_error);
                return;
            }

            boolean isFill = false;
            byte[] rsData = md5.getFileData();
            if (rsData != null) {
                LogUtil.d("rsData.length  " + rsData.length);
                burnFile = rsData;
                mFirmware = new Firmware(rsData);
                int packCount = BytesUtil.byte2Int(mFirmware.getPackCount(), true);//包数
                // The expanded file must be exactly packCount*520+256+32 bytes; for example, 100
                // packets need 52288 bytes.
                if (((packCount * 520 + 256 + 32)) != desFile.length()) {
                    isRight = -2;
                    ToastUtil.show(this, R.string.burn_file_pack_error);
                    return;
                }
                mFirmware.getAsFlag();
                isFill = true;
                isRight = 1;
            }
            if (!isFill) {
                isRight = -1;
                ToastUtil.show(this, R.string.burn_file_error);
                return;
            } else {
                // The field is set only after every check passes; the local variable of the same
                // name above serves only the length test.
                this.packCount = BytesUtil.byte2Int(mFirmware.getPackCount(), true);
            }

        } catch (Exception e) {
            // Any exception thrown while expanding, hashing or parsing ends as isRight -1.
            e.printStackTrace();
            LogUtil.d(Log.getStackTraceString(e));
            isRight = -1;
            ToastUtil.show(this, R.string.burn_file_error);
        }
    }

    /**
     * Handles the control reply. Code 0 saves the typed credentials and the device address, and if
     * a burn was running without a cancel, ends the round with isBurnFileSuc false so its end
     * reply restarts it. Any other code reopens the login dialog.
     */
    private void dealConnectBroadCast(byte[] responseData, String address) {
        if (responseData == null || responseData.length <= 0) {
            return;
        }
        CommonResponseBody commonResponseBody = new CommonResponseBody();
        int ret = ResponseUtil.isSuccess(commonResponseBody, responseData);
        // Credentials are saved only when both came from the dialog; a login that reused the
        // stored values leaves preferences_okntc's name and password as they were.
        if (ret == 0) {
            //保存信息
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
                DeviceApplication.getInstantce().getSpUtil();
                PreferencesUtil.putString(FileChooseWebActivity.this, "preferences_okntc", "userName", userName);
                DeviceApplication.getInstantce().getSpUtil();
                PreferencesUtil.putString(FileChooseWebActivity.this, "preferences_okntc", "userPwd", userPwd);
            }
            DeviceApplication.getInstantce().getSpUtil();
            PreferencesUtil.putString(FileChooseWebActivity.this, "preferences_okntc", "bluetoothAddress", address);
            //自动重连后结束本轮烧录，再重新烧录
            if (isBurning && !isCannelByUser) {
                // isBurning is true from doBurnFile or startBurnFile until endBurnFile, so only a
                // round actually in progress is ended here.
                isBurnFileSuc = false;
                endBurnFile();
            }
        } else {
            //重新输入
            BluetoothUtil.getInstance().bleLoginDialog(FileChooseWebActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                @Override
                public void getLoginInput(String userName, String userPwd) {
                    FileChooseWebActivity.this.userName = userName;
                    FileChooseWebActivity.this.userPwd = userPwd;
                }
            });
        }
    }

    private void initView() {
        tv_head_base3_title.setText(R.string.function_burn);
    }

    /**
     * Offline, the cached package list is shown. Online, the list is fetched, cached and shown.
     */
    private void initData() {
        if (!checkNet()) {
            initFirmwarePackageList(FirmwareWebCacheUtils.getFirmwarePackageArrayCache(context));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The equipment type id is fixed, so only that type's packages are listed.
        params.put("equipmentTypeId", 84);
        HttpU.getInstantce().post(context, FIRMWARE_PACKAGE_ARRAY_REQUEST_URL, params,context, new HttpCallback() {

            @Override
            public void onResponse(String response) {
                LogUtil.d("firmwarePackage", response);
                FirmwareWebCacheUtils.cacheFirmwarePackageArray(context, response);
                initFirmwarePackageList(response);
            }
        });
    }

    /**
     * Rebuilds the spinner from the response's firmwarePackageArray; an empty or unsuccessful
     * response changes nothing.
     */
    private void initFirmwarePackageList(String resultJson) {
        try {
            if (!TextUtils.isEmpty(resultJson) && JsonParseUtil.isSuccessResponse(resultJson)) {
                arr = JsonParseUtil.getJSONArray(resultJson, "firmwarePackageArray");
                chooseFileList = new ArrayList<ChooseFile>();
                for (int i = 0; i < arr.length(); i++) {
                    ChooseFile mfile = new ChooseFile(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i).getString("name"));
                    chooseFileList.add(mfile);
                }
                firmwareAdapter = new BaseAdapter<ChooseFile>(this, chooseFileList) {
                    @Override
                    public int getLayoutId() {
                        return R.layout.item_text;
                    }

                    @Override
                    public void convert(BaseViewHolder holder, int position, ChooseFile item) {
                        holder.setText(R.id.item_text, item.getFileName());
                    }
                };
                sp_fileChooseWeb_firmware.setAdapter(firmwareAdapter);
                // Selecting position 0 runs the spinner listener, which loads that package's
                // firmware list.
                sp_fileChooseWeb_firmware.setSelection(0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        // Loads the firmware rows of the chosen package: online from the server, caching the reply
        // under the package id, and offline from that cache.
        sp_fileChooseWeb_firmware.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                final String packageId=String.valueOf(chooseFileList.get(position).getId());
                if (checkNet()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("firmwarePackageId", chooseFileList.get(position).getId());
                    HttpU.getInstantce().post(context, FIRMWARE_PACAKAGE_INFO_REQUEST_URL, params,context, new HttpCallback() {

                        @Override
                        public void onResponse(String response) {
                            LogUtil.d("firmwarePackageID", response);
                            // The cache is keyed by the package id, the same key the offline
                            // branch below reads.
                            FirmwareWebCacheUtils.cacheFirmwarePackageInfo(context, packageId, response);
                            initFirmwareInfoList(response);
                        }
                    });
                } else {
                    initFirmwareInfoList(FirmwareWebCacheUtils.getFirmwarePackageInfoCache(context, packageId));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Single selection: both the rows' click flags and the adapter's static isSelected map end
        // up with only this position set.
        lv_fileChooseWeb_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (FirmwareInfo info : firmwareInfoList) {
                    info.setClick(false);
                }
                firmwareInfoList.get(position).setClick(true);
                FileChooseWebAdapter.isSelected.clear();
                FileChooseWebAdapter.getIsSelected().put(position, true);
                fileChooseAdapter.notifyDataSetChanged();
            }

        });

        // Asks for confirmation, then finds the selected row and requests permissions;
        // requestInternetSuccess continues once they are granted. A cached file needs only storage
        // permissions, so it can be burned without a network.
        btn_fileChooseWeb_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FileChooseWebActivity.this);
                builder.setMessage(R.string.burn_prev_tips);
                builder.setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FirmwareInfo firmwareInfo = null;
                        for (Map.Entry<Integer, Boolean> entry : FileChooseWebAdapter.getIsSelected().entrySet()) {
                            if (entry.getValue()) {
                                firmwareInfo = firmwareInfoList.get(entry.getKey());
                                isCrystal = (firmwareInfo.getDeviceTypeName() != null)
                                        && ("CRYSTAL".equalsIgnoreCase(firmwareInfo.getDeviceTypeName()));
                                LogUtil.d("isCrystal=" + isCrystal);
                                break;
                            }
                        }
                        if (firmwareInfo == null) {
                            ToastUtil.show(FileChooseWebActivity.this, R.string.burn_file_null);
                        } else {
                            if (firmwareInfo.getFileCached()) {
                                PermissionGen.with(FileChooseWebActivity.this)
                                        .addRequestCode(PERMISSION_REQUEST_INTERNET)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .request();
                            } else {
                                if (checkNet()) {
                                    PermissionGen.with(FileChooseWebActivity.this)
                                            .addRequestCode(PERMISSION_REQUEST_INTERNET)
                                            .permissions(
                                                    Manifest.permission.INTERNET,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .request();
                                } else {
                                    ToastUtil.show(FileChooseWebActivity.this, R.string.tip_no_network); }
                            }

                        }

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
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
     * Parses firmwarePackage.firmwareArray into FirmwareInfo rows, or an empty list when the
     * response fails, then builds the list adapter and checks file caching on a background thread.
     * Row views carry their position as the tag, which the icon callbacks use to pick a row.
     */
    private void initFirmwareInfoList(String resultJson) {
        try {
            if (!TextUtils.isEmpty(resultJson) && JsonParseUtil.isSuccessResponse(resultJson)) {
                String packageJson = JsonParseUtil.getStringValue(resultJson, "firmwarePackage");
                firmwareInfoList = new Gson().fromJson(JsonParseUtil.getStringValue(packageJson, "firmwareArray")
                        , new TypeToken<List<FirmwareInfo>>() {
                        }.getType());
            } else {
                firmwareInfoList = new ArrayList<>();
            }
            fileChooseAdapter = new FileChooseWebAdapter(context, firmwareInfoList, new FileChooseWebAdapter.MyCallback() {

                @Override
                public void onInfoIconClick(View v) {
                    // The info icon only shows the row's details; it changes no state.
                    new DialogFirmwareInfo(FileChooseWebActivity.this, (firmwareInfoList.get((Integer) v.getTag())));
                }

                @Override
                public void onDownloadIconClick(View v) {
                    if (checkNet()) {
                        // Marks this as an icon download, so requestInternetSuccess only fetches
                        // the file.
                        downloadFirmwareInfo = firmwareInfoList.get((Integer) v.getTag());
                        PermissionGen.with(FileChooseWebActivity.this)
                                .addRequestCode(PERMISSION_REQUEST_INTERNET)
                                .permissions(
                                        Manifest.permission.INTERNET,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .request();
                    } else {
                        ToastUtil.show(FileChooseWebActivity.this, R.string.tip_no_network);
                    }
                }
            });
            lv_fileChooseWeb_file.setAdapter(fileChooseAdapter);
            // Each new list gets its own check; the thread updates these FirmwareInfo objects and
            // then posts 10089 for the redraw.
            new CheckFirmwareCachedThread(context, firmwareInfoList).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Off the main thread, checks whether each row's file already exists locally, keyed by its
     * fileMd, and stores the answer on the row.
     */
    private class CheckFirmwareCachedThread extends Thread {
        private Context mContext;
        private List<FirmwareInfo> mFirmwareInfoList;

        public CheckFirmwareCachedThread(Context context, List<FirmwareInfo> list) {
            this.mContext = context;
            this.mFirmwareInfoList = list;
        }

        @Override
        public void run() {
            if (mFirmwareInfoList != null) {
                for (int i = 0; i < mFirmwareInfoList.size(); i++) {
                    FirmwareInfo info = mFirmwareInfoList.get(i);
                    info.setFileCached(FirmwareWebCacheUtils.isFirmwareFileExist(mContext, info.getFileMd()));
                }
            }
            // Posted even for a null list, so the list is redrawn in every case.
            mHandler.sendEmptyMessage(10089);
        }
    }

    /**
     * Codes 10 to 13 and 15 leave the status text as it is; every other code clears it.
     */
    public void showTextByErrorCode(int errorCode) {
        switch (errorCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
                break;
            default:
                tv_fileChooseWeb_sate.setText("");
                break;
        }

    }

}
