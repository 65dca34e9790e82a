/*
 * Runs a firmware update ("burn") over a Bluetooth LE link to one device, whose address arrives in
 * the launching intent. The user picks a package file, and onActivityResult expands it, checks its
 * MD5 and size, and records the result in isRight. doBurnFile sends a start frame, startBurnFile
 * sends 520-byte packs one at a time, and endBurnFile sends an end frame. Device replies come back
 * as local broadcasts, which the receiver turns into Handler messages. handleMessage is the state
 * machine: it uses burnTab, the retry counters and the flags isEndBurnFile, isOver, isInterrupt
 * and isBurnFileSuc to decide whether to send the next pack, resend, restart or stop.
 */
package com.lorritor.develop.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalBodyBurnFile;
import com.lorritor.develop.model.Crystal.CrystalBodyStarendUpdate;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseBodyConnect;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.burn.Firmware;
import com.lorritor.develop.model.burn.PackageData;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.BluetoothUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.FileUtil;
import com.lorritor.develop.util.LZW2;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.MD5ForFile;
import com.lorritor.develop.util.PermissionsCheckerUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

import java.io.File;

public class BurnFileActivity extends BaseActivity {

    /**
     * One shared protocol instance builds every escaped frame and renders bytes as hex for display
     * and for matching sequence numbers.
     */
    CrystalProtocol crystalProtocol = new CrystalProtocol();

    /**
     * Data returned by MD5ForFile.getFileData() for the chosen package; startBurnFile slices packs
     * out of it, starting at offset 256.
     */
    byte[] burnFile;
    private String deviceAddress;

    public final int REQUEST_FILE = 1000;
    public final int PERMISSION_REQUEST_SD = 2000;
    private PermissionsCheckerUtil mPermissionsChecker;
    // 1 固件包有效，负数表示各类校验错误
    private int isRight = -1;

    @Bind(R.id.bt_burn_file_select)
    Button bt_burn_file_select;
    @Bind(R.id.tv_burn_file_name)
    TextView tv_burn_file_name;
    @Bind(R.id.rb_burn_file_direct)
    RadioButton rb_burn_file_direct;
    @Bind(R.id.rb_burn_file_storage)
    RadioButton rb_burn_file_storage;
    @Bind(R.id.bt_burn_file_start)
    Button bt_burn_file_start;
    @Bind(R.id.tv_burn_file_rs)
    TextView tv_burn_file_rs;
    @Bind(R.id.et_burn_file_data)
    EditText et_burn_file_data;
    @Bind(R.id.et_burn_file_data_last)
    EditText et_burn_file_data_last;
    @Bind(R.id.et_burn_file_data_response)
    EditText et_burn_file_data_response;
    @Bind(R.id.et_burn_file_data_response_last)
    EditText et_burn_file_data_response_last;
    @Bind(R.id.tv_burn_file_packId)
    TextView tv_burn_file_packId;
    private Firmware mFirmware;
    /**
     * Assigned only when the start frame's reply arrives, from the firmware header. The data-pack
     * reply handler compares burnTab + 1 against it to detect the last pack.
     */
    private int packCount;
    /**
     * Zero-based index of the pack in flight. It is sent as pack number burnTab + 1 and selects
     * file offset 256 + burnTab * 520.
     */
    private int burnTab = 0;
    /**
     * Count of resends of the current pack after an error reply. It is reset when a pack is
     * accepted or a restart begins.
     */
    private int againSend = 0;
    /**
     * Hex texts of the previous frame and its reply. They are copied from the edit boxes on each
     * matched reply and shown in the "last" boxes when the next frame goes out.
     */
    private String lastSendData;
    private String lastResponseData;
    /**
     * Escaped frame of the most recent data pack, resent as-is by the restart button.
     */
    private byte[] currentBurnData;
    private boolean isEndBurnFile = false;//结束烧录标志位
    private boolean isBurnFileSuc = false;
    private boolean isBurning = false;//烧录进行中
    /**
     * Set when the send-timeout broadcast arrives, so that the reply to the following end frame is
     * reported as a timeout failure.
     */
    private boolean isOver = false;
    /**
     * Number of full restarts after error replies. Once it reaches 5, the next such error
     * interrupts the burn instead.
     */
    private int reBurnedCount;
    /**
     * Hex of bytes 5..8 of the last frame sent. A reply is processed only if the same four bytes
     * match, so stale or duplicate replies are dropped.
     */
    private String sequenceString;
    /**
     * Credentials entered in the login dialog. dealConnectBroadCast saves them to preferences only
     * after a successful control reply.
     */
    private String userName;
    private String userPwd;
    /**
     * Set when the burn must stop rather than restart. It is read when the end frame's reply
     * arrives.
     */
    private boolean isInterrupt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn_file);
        // Target device for every send; null if the launching intent did not carry "address".
        deviceAddress = getIntent().getStringExtra("address");
        mPermissionsChecker = new PermissionsCheckerUtil(this);

        // The receiver only acts on the action strings listed in its switch, and anything else
        // falls to default. Registration pairs with the unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0011").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0071").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0073").getAction());
        intentFilter.addAction(".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE");
        intentFilter.addAction(".OKNTC.ACTION_COMMEND_RESEND_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @OnClick({R.id.bt_burn_file_select, R.id.bt_burn_file_start, R.id.bt_burn_file_restart})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_burn_file_select:
                checkSD();
                break;
            case R.id.bt_burn_file_start:
                // isBurning guards against a second start while a burn is in progress. It is set
                // here before doBurnFile runs, and doBurnFile clears it again on any early return
                // or failed send.
                if (isBurning) {
                    ToastUtil.show(this, R.string.burn_file_ing);
                } else {
                    isBurning = true;
                    doBurnFile();
                }
                break;
            case R.id.bt_burn_file_restart:
                // Resends the last data pack unchanged. Nothing happens until startBurnFile has
                // sent at least one pack.
                if (currentBurnData != null && currentBurnData.length > 0) {
                    String burnData = crystalProtocol.getStringFromBytesArray(currentBurnData);
                    et_burn_file_data.setText(burnData);
                    et_burn_file_data_response.setText("");
                    if (!TextUtils.isEmpty(lastSendData)) {
                        et_burn_file_data_last.setText(lastSendData);
                    }
                    if (!TextUtils.isEmpty(lastResponseData)) {
                        et_burn_file_data_response_last.setText(lastResponseData);
                    }
                    //提取sequence
                    forSequenceString(currentBurnData);
                    boolean isSendSuc = false;
                    try {
                        // An interrupted send leaves isSendSuc false, so the failure toast is
                        // shown.
                        isSendSuc = LeProxy.getInstance().sendBatch(deviceAddress, currentBurnData, false, 10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isSendSuc) {
                        ToastUtil.show(BurnFileActivity.this, R.string.data_send_suc);
                    } else {
                        ToastUtil.show(BurnFileActivity.this, R.string.data_send_error);
                    }
                }
                break;
        }
    }

    /**
     * 开始烧录
     */
    private void doBurnFile() {

        // Every flag and the pack index are reset, so a restart triggered from the end-frame reply
        // begins again at pack 1.
        isOver = false;
        isInterrupt = false;
        isEndBurnFile = false;
        isBurning = true;
        burnTab = 0;
        boolean isSendSuc = false;
        // Both are set by a successful expand and MD5 check in onActivityResult. This check stops
        // a start before any file was chosen.
        if (burnFile == null || mFirmware == null) {
            ToastUtil.show(this, R.string.burn_file_null);
            isBurning = false;
            return;
        }
        // burnFile and mFirmware are also assigned when only the size check failed (isRight -2),
        // so this separate check is needed.
        if (isRight != 1) {
            ToastUtil.show(this, R.string.burn_file_error);
            isBurning = false;
            return;
        }
        // 1 means direct burning and 2 means stored burning; the storage radio button selects 2.
        int burnWay = 1;
        if (rb_burn_file_storage.isChecked()) {
            burnWay = 2;
        }
        // "0070" parsed as hex gives command 0x0070, which the start frame and the end frame
        // share. The first body byte tells them apart: 0x02 here, 0x01 in endBurnFile.
        short commendType = Short.parseShort("0070", 16);
        CrystalBodyStarendUpdate crystalBodyStarendUpdate = new CrystalBodyStarendUpdate();
        byte[] bodyStarendBytes = crystalBodyStarendUpdate.getUpdateBodyStarendBytes((byte) 0x02, (byte) burnWay, BytesUtil.reserveBytes(mFirmware.getPackCount()));
        // The escaped frame is shown in hex, and its sequence is recorded before sending so the
        // reply can be matched.
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commendType, bodyStarendBytes);

        String burnData = crystalProtocol.getStringFromBytesArray(sendData);
        et_burn_file_data.setText(burnData);
        et_burn_file_data_response.setText("");
        if (!TextUtils.isEmpty(lastSendData)) {
            et_burn_file_data_last.setText(lastSendData);
        }
        if (!TextUtils.isEmpty(lastResponseData)) {
            et_burn_file_data_response_last.setText(lastResponseData);
        }
        //提取sequence
        forSequenceString(sendData);
        try {
            // Unlike the data packs, this call passes no timeout argument. Only a failed send
            // clears isBurning; success waits for the reply, which handleMessage case 1 handles.
            isSendSuc = LeProxy.getInstance().sendBatch(deviceAddress, sendData, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isSendSuc) {
            ToastUtil.show(BurnFileActivity.this, R.string.data_send_suc);
        } else {
            ToastUtil.show(BurnFileActivity.this, R.string.data_send_error);
            isBurning = false;
        }
    }

    /**
     * 实际开始烧录
     */
    private void startBurnFile() {
        // Sends pack burnTab + 1. It is called after the start frame's reply, after each accepted
        // pack, and for each resend.
        boolean isSendSuc = false;
        isInterrupt = false;
        isEndBurnFile = false;
        isBurning = true;
        // Each pack occupies 520 bytes of the file after a 256-byte header.
        byte[] onePack = new byte[520];//单包数据

        // For example, burnTab 2 copies bytes 1296 through 1815. burnFile must therefore hold at
        // least 256 + (burnTab + 1) * 520 bytes.
        for (int i = 0, j = 256 + burnTab * 520; i < onePack.length; i++, j++) {
            onePack[i] = burnFile[j];
        }

        LogUtil.d(DataUtil.byteArrayToHex(onePack));
        // The frame carries the payload that PackageData.getRealData() returns for the pack, not
        // the raw 520 bytes.
        PackageData packageData = new PackageData(onePack);
        byte[] onePackData = packageData.getRealData();

        short commendType = Short.parseShort("0072", 16);
        CrystalBodyBurnFile burnFileBody = new CrystalBodyBurnFile();
        // The body carries the one-based pack number, so the first pack sent is number 1.
        byte[] bodyBurnFile = burnFileBody.getBurnFileBodyBytes(BytesUtil.int2bytes(burnTab + 1), onePackData);

        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commendType, bodyBurnFile);
        // Shows the one-based pack number together with the id bytes of the body in hex.
        tv_burn_file_packId.setText((burnTab + 1) + "(  " + crystalProtocol.getStringFromBytesArray(burnFileBody.getId()) + ")");
        String burnData = crystalProtocol.getStringFromBytesArray(sendData);
        et_burn_file_data.setText(burnData);
        et_burn_file_data_response.setText("");
        if (!TextUtils.isEmpty(lastSendData)) {
            et_burn_file_data_last.setText(lastSendData);
        }
        if (!TextUtils.isEmpty(lastResponseData)) {
            et_burn_file_data_response_last.setText(lastResponseData);
        }
        //提取sequence
        forSequenceString(sendData);

        // 记录当前发送的数据，用于重发
        currentBurnData = sendData;
        try {
            // Data packs wait up to 10000 for the send to finish. The next pack is sent only from
            // the reply handler, never from here.
            isSendSuc = LeProxy.getInstance().sendBatch(deviceAddress, sendData, false, 10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isSendSuc) {
            ToastUtil.show(BurnFileActivity.this, R.string.data_send_suc);
        } else {
            ToastUtil.show(BurnFileActivity.this, R.string.data_send_error);
        }

    }

    /**
     * 提取sendDate中的sequence
     *
     * @param sendData
     */
    private void forSequenceString(byte[] sendData) {
        // Bytes 5..8 of the escaped frame hold the sequence. The frame must be at least 9 bytes
        // long, and the handler reads replies at the same offsets.
        byte sequence[] = new byte[4];
        for (int i = 0; i < 4; i++) {
            sequence[i] = sendData[i + 5];
        }
        sequenceString = crystalProtocol.getStringFromBytesArray(sequence);
    }

    /**
     * 结束烧录
     */
    private void endBurnFile() {
        // isEndBurnFile tells handleMessage case 1 that the next start/end reply answers this end
        // frame and not a start frame.
        isEndBurnFile = true;
        boolean isSendSuc = false;
        // The burn counts as not running while the end frame is out. doBurnFile sets it again if
        // the reply leads to a restart.
        isBurning = false;
        int burnWay = 1;//烧录方式，1直接烧录，2存储烧录
        if (rb_burn_file_storage.isChecked()) {
            burnWay = 2;
        }
        short commendType = Short.parseShort("0070", 16);
        CrystalBodyStarendUpdate crystalBodyStarendUpdate = new CrystalBodyStarendUpdate();
        // Same command and layout as the start frame, but the first body byte is 0x01. It reuses
        // mFirmware, so it needs a loaded package.
        byte[] bodyStarendBytes = crystalBodyStarendUpdate.getUpdateBodyStarendBytes((byte) 0x01, (byte) burnWay, BytesUtil.reserveBytes(mFirmware.getPackCount()));
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commendType, bodyStarendBytes);

        String burnData = crystalProtocol.getStringFromBytesArray(sendData);
        et_burn_file_data.setText(burnData);
        et_burn_file_data_response.setText("");
        if (!TextUtils.isEmpty(lastSendData)) {
            et_burn_file_data_last.setText(lastSendData);
        }
        if (!TextUtils.isEmpty(lastResponseData)) {
            et_burn_file_data_response_last.setText(lastResponseData);
        }
        //提取sequence
        forSequenceString(sendData);
        try {
            isSendSuc = LeProxy.getInstance().sendBatch(deviceAddress, sendData, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isSendSuc) {
            ToastUtil.show(BurnFileActivity.this, R.string.data_send_suc);
        } else {
            ToastUtil.show(BurnFileActivity.this, R.string.data_send_error);
        }

    }


    /**
     * 检查SD卡，并获取固件包地址
     */
    private void checkSD() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // If the read permission is missing, the picker opens only after
        // onRequestPermissionsResult sees every result granted.
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_SD);
        } else {
            doOpenFile();
        }
    }

    private void doOpenFile() {
        // Any openable type is accepted. The expand, MD5 and size checks after selection decide
        // whether the file is usable.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_SD) {
            boolean allGranted = true;
            // An empty result array, for example when the request is cancelled, leaves allGranted
            // true, so the picker still opens.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                doOpenFile();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the picker leaves burnFile, mFirmware and isRight as they were from the
        // previous choice.
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            String filePath = FileUtil.getPath(this, uri);
            LogUtil.d("选择后的文件路径为：" + filePath);
            // Drops the directory and the last extension and adds "_des.pac". For example,
            // "/sdcard/fw/app.bin" becomes "app_des.pac", written under the app's external "files"
            // directory.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "") + "_des.pac";
            String desFileUrl = getExternalFilesDir("files").getPath() + "/" + fileName;
            LogUtil.d("desFileUrl  " + desFileUrl);
            File decodeFile = new File(desFileUrl);
            LZW2 lzw = new LZW2();
            try {
                // Expands the selected file into desFileUrl. A false result marks the package
                // invalid before any checksum work.
                boolean hasExpand = lzw.expand(filePath, desFileUrl);
                if (!hasExpand) {
                    LogUtil.e("---------- false -------------");
                    isRight = -4;
                    ToastUtil.show(BurnFileActivity.this, R.string.burn_file_uncode_error);
                    return;
                }
                LogUtil.d("--------write ok -----------");
                MD5ForFile md5ForFile = new MD5ForFile();
                // The digest is taken over the expanded file and compared, ignoring case, with the
                // value md5ForFile reports after md5() has run.
                byte[] md5Data = md5ForFile.md5(desFileUrl);
                String md5Str = BytesUtil.bytesArray2HexString(md5Data, false);
                LogUtil.d("MD5校验码：" + md5Str);
                LogUtil.d("Md5Data" + md5ForFile.getMd5Data());
                if (!md5Str.equalsIgnoreCase(md5ForFile.getMd5Data())) {
                    isRight = -3;
                    ToastUtil.show(BurnFileActivity.this, R.string.burn_file_md5_error);
                    return;
                }
                byte[] linkedData = md5ForFile.getFileData();
                if (linkedData != null) {
                    LogUtil.d("rsData.length  " + linkedData.length);
                    tv_burn_file_name.setText(filePath);
                    // burnFile and mFirmware are assigned before the size check, so a package that
                    // fails it still replaces the previous one, with isRight set to -2.
                    burnFile = linkedData;

                    mFirmware = new Firmware(linkedData);
                    // Expected size is packs * 520 + a 256-byte header + 32 bytes. For example, 10
                    // packs must give 5488 bytes, compared with the expanded file on disk.
                    if ((BytesUtil.byte2Int(mFirmware.getPackCount(), true) * 520 + 256 + 32 != decodeFile.length())) {
                        isRight = -2;
                        ToastUtil.show(BurnFileActivity.this, R.string.burn_file_pack_error);
                    } else {
                        isRight = 1;
                    }
                } else {
                    isRight = -1;
                    ToastUtil.show(this, R.string.burn_file_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isRight = -1;
                ToastUtil.show(this, R.string.burn_file_error);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread through LocalBroadcastManager. Burn replies are passed on as Handler
     * messages: 1 for start/end replies, 2 for data-pack replies and 3 for resend text. Connection
     * steps are handled directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            switch (intent.getAction()) {
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    // Once services are found, the connect request starts the chain: connect
                    // reply, then login with stored credentials.
                    BluetoothUtil.getInstance().sendConnectRequest(BurnFileActivity.this, address, 0);
                    break;
                case ".OKNTC.ACTION_COMMEND_CONNECT_RESPONSE":
                    byte[] connectData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    ResponseBodyConnect connect = new ResponseBodyConnect();
                    // A result of 0 means success. The key from the reply goes into the
                    // application-wide key field before login is attempted.
                    int connectRs = ResponseUtil.isSuccess(connect, connectData);
                    if (connectRs == 0) {
                        //连接成功,保存加密密钥
                        DeviceApplication.getInstantce().key = connect.getEncodeKey();
                        DeviceApplication.getInstantce().getSpUtil();
                        String spUserName = PreferencesUtil.getString(BurnFileActivity.this, "preferences_okntc", "userName");
                        DeviceApplication.getInstantce().getSpUtil();
                        String spUserPwd = PreferencesUtil.getString(BurnFileActivity.this, "preferences_okntc", "userPwd");
                        // Logs in with the name and password saved in preferences by an earlier
                        // successful control reply.
                        BluetoothUtil.getInstance().doLogin(BurnFileActivity.this, address, spUserName, spUserPwd);
                    }
                    break;
                case ".OKNTC.ACTION_COMMEND_STARTEND_UPDATE_RESPONSE":
                    //开始结束包 应答
                    byte[] startEndData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message startEndMsg = new Message();
                    startEndMsg.what = 1;
                    startEndMsg.obj = startEndData;
                    mHandler.sendMessage(startEndMsg);
                    break;

                case ".OKNTC.ACTION_COMMEND_UPDATE_RESPONSE":
                    //数据包 应答
                    byte[] burnData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message burnMsg = new Message();
                    burnMsg.what = 2;
                    burnMsg.obj = burnData;
                    mHandler.sendMessage(burnMsg);
                    break;
                case ".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE":
                    //开屏 应答
                    byte[] controlData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    dealConnectBroadCast(controlData, address);
                    break;


                case ".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE":
                    //广播超时
                    showBurnFailDialog();
                    isOver = true;
                    endBurnFile();
                    break;

                case ".OKNTC.ACTION_COMMEND_RESEND_MESSAGE":
                    // The "msg" text is sent to the Handler, which shows it as a toast.
                    String msg = intent.getStringExtra("msg");
                    Message reSendMsg = new Message();
                    reSendMsg.what = 3;
                    reSendMsg.obj = msg;
                    mHandler.sendMessage(reSendMsg);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Created when the activity is constructed, so it runs on that thread's looper, and all burn
     * state changes happen in order on that one thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            byte[] responseData;
            int responseRs;
            switch (msg.what) {
                case 2://数据包应答处理
                    responseData = (byte[]) msg.obj;
                    // Replies without data are ignored. Otherwise the frame must be at least 9
                    // bytes for the sequence read below.
                    if (responseData == null || responseData.length <= 0) {
                        return;
                    }
                    byte[] sequence = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        sequence[i] = responseData[i + 5];
                    }
                    // A reply whose sequence differs from the last frame sent is logged as a
                    // repeat and dropped without changing any state.
                    if (!crystalProtocol.getStringFromBytesArray(sequence).equals(sequenceString)) {
                        LogUtil.d("发出的是" + crystalProtocol.getSequenceString());
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "错误码未知，收到了重复的应答数据,已过滤本次应答", 3);
                        return;
                    }
                    String burnData = crystalProtocol.getStringFromBytesArray(responseData);
                    et_burn_file_data_response.setText(burnData);
                    // Current frame and reply become the "last" pair, shown with the next frame
                    // sent.
                    lastSendData = et_burn_file_data.getText().toString();
                    lastResponseData = et_burn_file_data_response.getText().toString();
                    CommonResponseBody commonResponseBody = new CommonResponseBody();
                    responseRs = ResponseUtil.isSuccess(commonResponseBody, responseData);

                    // Results 0, 9 and 21 all accept the pack; 9 and 21 are only logged first.
                    if (responseRs == 0 || responseRs==9|| responseRs == 21) {//数据包回复正确，发送下一包或结束烧录
                        if (responseRs != 0) {
                            String Str = "应答类型异常  " + responseRs;
                            if (responseRs == 9) {
                                Str += "  结束固件更新错误";
                            } else if (responseRs == 21) {
                                Str += "  强制停止固件更新";
                            }
                            BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        }
                        // For example, with packCount 3 the reply to burnTab 2 ends the burn as a
                        // success, and any lower index moves on to the next pack.
                        if ((burnTab + 1) == packCount) {//烧录结束,sendEndResult
                            tv_burn_file_rs.setText(R.string.burn_file_suc);
                            tv_burn_file_rs.setTextColor(Color.GREEN);
                            isBurnFileSuc = true;
                            endBurnFile();
                        } else {
                            burnTab++;
                            startBurnFile();
                        }
                        // An accepted pack clears both retry counters, so error limits apply per
                        // pack and per run of consecutive failures.
                        againSend = 0;
                        reBurnedCount = 0;
                    } else if (responseRs == 14 || responseRs == 16 || responseRs == 17 || responseRs == 18 || responseRs == 20 || responseRs == 22) {//烧录中，固件包信息错误
                        //烧录错误,判断以重试次数，如大于三次则结束本次烧录
                        String Str = "应答类型异常  " + responseRs;
                        if (responseRs == 14) {
                            Str += "  MCU类型不匹配";
                        } else if (responseRs == 16) {
                            Str += "  程序ID不匹配";
                        } else if (responseRs == 17) {
                            Str += "  固件包数据序号不匹配";
                        } else if (responseRs == 18) {
                            Str += "  固件包数据错误";
                        } else if (responseRs == 20) {
                            Str += "  固件包处理失败";
                        } else if (responseRs == 22) {
                            Str += "  Flash擦除失败";
                        }
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        // The same pack is resent up to three times (againSend 0, 1 and 2), so a
                        // fourth error escalates to a restart.
                        if (againSend < 3) {
                            againSend++;
                            startBurnFile();//重发一次当前数据包
                        } else {
                            // reBurnedCount goes from 0 to 5 over five restarts. The sixth
                            // escalation sets isInterrupt, and the end reply then shows the
                            // failure dialog.
                            if (reBurnedCount < 5) {
                                //总计发送5次错误直接退出。不管是开始包还是数据包
                                reBurnedCount++;
                                isBurnFileSuc = false;
                            } else {
                                reBurnedCount = 0;
                                isInterrupt = true;//烧录中断
                            }
                            LogUtil.d("重发次数" + reBurnedCount);
                            // The end frame goes out, and its reply in case 1 calls doBurnFile
                            // again unless isInterrupt is set.
                            burnTab = 0;//从第一帧数据重新发送
                            againSend = 0;
                            endBurnFile();
                        }
                    } else if (responseRs == 8) {//开始包错误，重发处理
                        String Str = "应答类型异常  " + responseRs;
                        Str += "  开始固件更新错误";
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        if (reBurnedCount < 5) {
                            reBurnedCount++;
                            isBurnFileSuc = false;
                        } else {
                            reBurnedCount = 0;//错误次数清零
                            isInterrupt = true;//烧录中断
                        }
                        burnTab = 0;//从第一帧数据重新发送
                        againSend = 0;
                        endBurnFile();//发送结束烧录帧，然后退出烧录过程
                    } else if (responseRs == 19) {
                        String Str = "应答类型异常  " + responseRs;
                        Str += "  通讯通道未认证";
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        // Result 19 only asks for credentials, and the burn state is left
                        // unchanged. The entries are saved once dealConnectBroadcast sees a
                        // successful control reply.
                        BluetoothUtil.getInstance().bleLoginDialog(BurnFileActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                            @Override
                            public void getLoginInput(String username, String userPwd) {
                                userName = username;
                                BurnFileActivity.this.userPwd = userPwd;
                            }
                        });
                    } else {//其他错误直接退出烧录
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "其它错误，结束烧录" + "   " + responseRs, 3);
                        // Ends once: when an end frame is already out, only the failure text is
                        // shown.
                        if (!isEndBurnFile) {
                            isInterrupt = true;
                            endBurnFile();
                        }
                        tv_burn_file_rs.setText(R.string.burn_file_fail);
                        tv_burn_file_rs.setTextColor(Color.RED);
                    }
                    break;
                case 1://开始，结束包 应答处理
                    // Same null, length and sequence checks as for data-pack replies.
                    responseData = (byte[]) msg.obj;
                    if (responseData == null || responseData.length <= 0) {
                        return;
                    }
                    byte[] sequenceNumber = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        sequenceNumber[i] = responseData[i + 5];
                    }
                    if (!crystalProtocol.getStringFromBytesArray(sequenceNumber).equals(sequenceString)) {
                        LogUtil.d("发出的是" + crystalProtocol.getSequenceString());
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "错误码未知，收到了重复的应答数据，已过滤本次应答", 3);
                        return;
                    }
                    String responseHex = crystalProtocol.getStringFromBytesArray(responseData);
                    et_burn_file_data_response.setText(responseHex);
                    lastSendData = et_burn_file_data.getText().toString();
                    lastResponseData = et_burn_file_data_response.getText().toString();
                    CommonResponseBody commonRb = new CommonResponseBody();
                    responseRs = ResponseUtil.isSuccess(commonRb, responseData);
                    if (responseRs == 0 || responseRs==9|| responseRs == 21) {//烧录中或烧录结束
                        if (responseRs != 0) {
                            String Str = "应答类型异常  " + responseRs;
                            if (responseRs == 9) {
                                Str += "  结束固件更新错误";
                            } else if (responseRs == 21) {
                                Str += "  强制停止固件更新";
                            }
                            BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        }
                        // isEndBurnFile shows whether this reply answers the end frame from
                        // endBurnFile or the start frame from doBurnFile.
                        if (isEndBurnFile) {//结束包应答处理
                            // Checked in order: timeout, then interrupt, then restart. A
                            // successful burn, with isBurnFileSuc true, matches none of them, so
                            // nothing more is sent.
                            if (isOver) {
                                //等待应答超时，又正确应答信息，退出烧录过程
                                ToastUtil.show(BurnFileActivity.this, R.string.burn_file_timeout_fail);
                                BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "应答超时，结束烧录", 4);
                                showBurnFailDialog();

                            } else if (isInterrupt) {//烧录中断
                                ToastUtil.show(BurnFileActivity.this, R.string.burn_file_fail);
                                BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "烧录中断,结束烧录", 4);
                                showBurnFailDialog();
                            } else if (!isBurnFileSuc) {//烧录未成功，重新烧录
                                BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "重新开始烧录", 4);
                                doBurnFile();
                            }
                        } else {

                            tv_burn_file_rs.setText(R.string.burn_file_ing);
                            tv_burn_file_rs.setTextColor(Color.BLACK);
                            // packCount is read from the firmware header here, just before the
                            // first pack, which burnTab 0 from doBurnFile selects.
                            packCount = BytesUtil.byte2Int(mFirmware.getPackCount(), true);
                            startBurnFile();//发送下一帧数据
                        }
                    } else if (responseRs == 8) {//业务处理失败，开始包错误，重新开始烧录包,下次烧录时需要重新发送开始包
                        String Str = "应答类型异常  " + responseRs;
                        Str += "  开始固件更新错误";
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        // Error code 8 in reply to the end frame is only logged, so an end reply
                        // can never start another restart round.
                        if (!isEndBurnFile) {
                            if (reBurnedCount < 5) {
                                reBurnedCount++;
                                isBurnFileSuc = false;
                            } else {
                                reBurnedCount = 0;//错误次数清零
                                isInterrupt = true;//烧录中断
                            }
                            burnTab = 0;//从第一帧数据重新发送
                            againSend = 0;
                            endBurnFile();
                        }
                    } else if (responseRs == 19) {
                        String Str = "应答类型异常  " + responseRs;
                        Str += "  通讯通道未认证";
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, Str, 3);
                        BluetoothUtil.getInstance().bleLoginDialog(BurnFileActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                            @Override
                            public void getLoginInput(String username, String userPwd) {
                                userName = username;
                                BurnFileActivity.this.userPwd = userPwd;
                            }
                        });
                    } else {//当前错误代码表中没有该错误,或程序异常  Bootloader处于异常状态或监控中心仅存在bootloader
                        BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, "其它错误，结束烧录  " + responseRs, 3);
                        // The ending depends on isEndBurnFile in the same way, and the result line
                        // gets the text for the code from showTextByErrorCode.
                        if (!isEndBurnFile) {
                            isInterrupt = true;
                            endBurnFile();
                        }
                        showTextByErrorCode(responseRs);
                    }
                    break;
                // Shows the resend text from the broadcast as a toast.
                case 3:
                    String responseMsg = (String) msg.obj;
                    ToastUtil.show(BurnFileActivity.this, responseMsg);

                    break;
            }
        }
    };

    /**
     * Maps the codes that handleMessage case 1 does not treat specially to a result text. Codes
     * 11, 13 and 15 share one message, and any other code clears the line.
     */
    public void showTextByErrorCode(int responseRs) {
        switch (responseRs) {
            case 10:
                tv_burn_file_rs.setText("不支持的固件更新方式");
                break;
            case 12:
                tv_burn_file_rs.setText("监控中心仅存在bootloader");
                break;
            case 11:
            case 13:
            case 15:
                tv_burn_file_rs.setText("不支持的固件包");
                break;
            default:
                tv_burn_file_rs.setText("");
                break;
        }
    }

    /**
     * Handles the reply to the screen-control command. On success it saves the credentials and the
     * address, and if a burn was running it sends the end frame so the end reply restarts the
     * burn.
     */
    private void dealConnectBroadCast(byte[] controlData, String address) {
        if (controlData == null || controlData.length <= 0) {
            return;
        }
        CommonResponseBody connect = new CommonResponseBody();
        int connectRs = ResponseUtil.isSuccess(connect, controlData);
        // The credentials are saved only when both were entered through the login dialog. The
        // address is saved on every success.
        if (connectRs == 0) {
            //开屏成功
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
                //保存用户名密码
                DeviceApplication.getInstantce().getSpUtil();
                PreferencesUtil.putString(BurnFileActivity.this, "preferences_okntc", "userName", userName);
                DeviceApplication.getInstantce().getSpUtil();
                PreferencesUtil.putString(BurnFileActivity.this, "preferences_okntc", "userPwd", userPwd);
            }
            //保存蓝牙地址
            DeviceApplication.getInstantce().getSpUtil();
            PreferencesUtil.putString(BurnFileActivity.this, "preferences_okntc", "bluetoothAddress", address);
            // isBurnFileSuc is cleared so the end-frame reply takes the restart branch.
            if (isBurning) {
                isBurnFileSuc = false;
                endBurnFile();//发送结束烧录帧，然后重新开始烧录过程
            }

        } else {
            //开屏失败
            BluetoothUtil.getInstance().bleLoginDialog(BurnFileActivity.this, address, new BluetoothUtil.OnInputContentListener() {
                @Override
                public void getLoginInput(String username, String userPwd) {
                    userName = username;
                    BurnFileActivity.this.userPwd = userPwd;
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so no replies reach this activity
        // after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    /**
     * Shown on timeout or interrupt. It only informs the user, and the ok button just dismisses
     * it.
     */
    private void showBurnFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.burn_file_one_fail);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
