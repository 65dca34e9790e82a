/*
 * Loads a compressed firmware file, checks it, and streams it to a Bluetooth LE device packet by
 * packet, driven by responses that arrive as local broadcasts. A file picked by the user, or
 * handed over through the application's fromFile, is expanded and checked against its MD5 and its
 * packet count, then held in burnFile. A burn button sends a start command, and the receiver turns
 * each device response into a Handler message. The Handler then sends the next 520-byte packet,
 * resends it, or sends an end command whose own answer decides between finishing, failing and
 * restarting. Each outgoing command records its sequence string, and only a response carrying that
 * sequence is acted on.
 */
package com.lorritor.develop.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lorritor.develop.ui.view.DialogCircleProgress;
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

public class FunctionBurnActivity extends BaseActivity {

    /**
     * Request code for the document picker started in doOpenFile and checked again in
     * onActivityResult.
     */
    public final int REQUEST_FILE = 1000;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    public final int PERMISSION_REQUEST_SD = 101;
    TextView tv_head_base3_title;
    Button bt_functionburn_selectfile;
    Button bt_functionburn_direct;
    Button bt_functionburn_storage;
    LinearLayout ll_functionburn_filename;
    TextView tv_functionburn_filename;
    TextView tv_grandburn_tips;
    TextView tv_functionburn_sate;
    /**
     * Expanded firmware content taken from MD5ForFile.getFileData; startBurnFile copies packets
     * out of it starting at byte offset 256.
     */
    byte[] burnFile;
    private String deviceAddress;
    private DialogCircleProgress dialogCircleProgress;
    private boolean isInterrupt;//烧录中断
    /**
     * Counts consecutive restart cycles after failures. Five restarts are allowed, and the next
     * failure sets isInterrupt instead of restarting.
     */
    private int reBurnedCount;//重发次数
    /**
     * Sequence string of the last command sent. It is cleared once a matching response is
     * accepted, so a second copy of that response fails the comparison and is logged as a
     * duplicate.
     */
    private String sequenceString;
    /**
     * 1 for the direct button and 2 for the storage button; both the start and the end command
     * carry it.
     */
    private Byte burnType;
    /**
     * Number of 520-byte packets, set from mFirmware.getPackCount() only after the file passes
     * every check; it is also the progress dialog's maximum.
     */
    private int packCount;
    private Firmware mFirmware;
    private PermissionsCheckerUtil mPermissionsChecker;
    /**
     * Result of the last file check. 1 means usable, -1 a read failure or exception, -2 a length
     * mismatch, -3 an MD5 mismatch and -4 a failed expansion. doBurnFile refuses to start unless
     * it is 1.
     */
    private int isRight = -1;
    /**
     * Zero-based index of the packet being sent; the device receives burnTab + 1 as the packet
     * number.
     */
    private int burnTab = 0;
    /**
     * Resends of the current packet after a packet-level error; three are tried before a full
     * restart.
     */
    private int againSend = 0;
    /**
     * Set by endBurnFile before the end command goes out, so the next start/end response is read
     * as the answer to an end rather than to a start.
     */
    private boolean isEndBurnFile = false;
    private boolean isBurnFileSuc = false;
    /**
     * Set when a start is sent and cleared by endBurnFile or a failed start send; while it is set,
     * both burn buttons refuse to begin.
     */
    private boolean isBurning = false;
    private boolean isOver = false;//烧录超时
    private boolean isCannelByUser = false;
    /**
     * Credentials typed into the login dialog; dealConnectBroadCast writes them to preferences
     * once a control response reports success.
     */
    private String userName, userPwd;

    /**
     * Handles connection setup inline and hands update responses to mHandler, so every change to
     * the burn state happens in the Handler and in the methods it calls.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Read before the switch because several branches send their reply to this same
            // address.
            String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            switch (intent.getAction()) {
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    // Discovery of the GATT services is the cue to send a connect request to the
                    // device at that address.
                    BluetoothUtil.getInstance().sendConnectRequest(FunctionBurnActivity.this, address, 0);
                    break;
                case ".OKNTC.ACTION_COMMEND_CONNECT_RESPONSE":
                    byte[] bytes = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    ResponseBodyConnect body = new ResponseBodyConnect();
                    // isSuccess returns an error code, 0 meaning success. Only then is the encode
                    // key read from body into the application, and a login attempted with the user
                    // name and password saved in preferences.
                    int error = ResponseUtil.isSuccess(body, bytes);
                    if (error == 0) {
                        DeviceApplication.getInstantce().key = body.getEncodeKey();
                        DeviceApplication.getInstantce().getSpUtil();
                        String savedName = PreferencesUtil.getString(FunctionBurnActivity.this, "preferences_okntc", "userName");
                        DeviceApplication.getInstantce().getSpUtil();
                        String savedPwd = PreferencesUtil.getString(FunctionBurnActivity.this, "preferences_okntc", "userPwd");

                        BluetoothUtil.getInstance().doLogin(FunctionBurnActivity.this, address, savedName, savedPwd);
                    }

                    break;
                case ".OKNTC.ACTION_COMMEND_STARTEND_UPDATE_RESPONSE":
                    byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message message = new Message();
                    // what 1 sends the start/end update response to the Handler's first case, with
                    // the raw bytes as obj.
                    message.what = 1;
                    message.obj = data;
                    mHandler.sendMessage(message);
                    break;
                case ".OKNTC.ACTION_COMMEND_UPDATE_RESPONSE":
                    byte[] updateData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message updateMessage = new Message();
                    // what 2 carries a data-packet response to the Handler's second case.
                    updateMessage.what = 2;
                    updateMessage.obj = updateData;
                    mHandler.sendMessage(updateMessage);
                    break;
                case ".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE":
                    byte[] controlData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    dealConnectBroadCast(controlData, address);

                    break;
                case ".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE"://发送烧录包返回超时接收不到应答
                    // isOver is set before endBurnFile, so when the end command is answered, case
                    // 1 reports a timeout instead of restarting.
                    showBurnFailDialog();
                    isOver = true;
                    endBurnFile();
                    break;
                case ".OKNTC.ACTION_COMMEND_RESEND_MESSAGE":
                    String msg = intent.getStringExtra("msg");
                    Message resendMessage = new Message();
                    // what 3 carries the resend notice text as obj.
                    resendMessage.what = 3;
                    resendMessage.obj = msg;
                    mHandler.sendMessage(resendMessage);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Drives the burn as a state machine keyed on msg.what: 1 answers a start or end command, 2
     * answers a data packet, 3 carries a resend notice and 4 cancels. Each branch decides whether
     * to send the next packet, resend the same one, send an end command that leads to a restart or
     * a failure, or finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://开始/结束升级响应

                    byte[] data = (byte[]) msg.obj;
                    // A missing or empty payload is dropped without touching any state.
                    if (data == null || data.length <= 0) {
                        return;
                    }
                    byte[] startEndSequence = new byte[4];
                    CrystalProtocol startEndProtocol = new CrystalProtocol();
                    // befoeEscape is given the data from index 1 onward. Bytes 5 to 8 of its
                    // result form the response's sequence, which must equal sequenceString from
                    // the last send.
                    byte[] endUpdateBytes = startEndProtocol.befoeEscape(data, 1, data.length - 1);
                    for (int i = 0; i < 4; i++) {
                        startEndSequence[i] = endUpdateBytes[i + 5];
                    }
                    String seq = startEndProtocol.getStringFromBytesArray(startEndSequence);

                    if (!seq.equals(sequenceString)) {
                        LogUtil.d("发出的是" + startEndProtocol.getSequenceString());
                        BluetoothUtil.getInstance().saveLog(logFile, "错误码未知，收到了重复的应答数据，已过滤本次应答", 3);

                        return;
                    }
                    sequenceString = null;

                    int errStartEndUpdate = ResponseUtil.isSuccess(new CommonResponseBody(), data);
                    // Codes 9 and 21 are logged, but otherwise they lead on exactly as 0 does.
                    if (errStartEndUpdate == 0 || errStartEndUpdate == 9 || errStartEndUpdate == 21) {
                        if (errStartEndUpdate != 0) {
                            String errorMessage = "应答类型异常  " + errStartEndUpdate;
                            switch (errStartEndUpdate) {
                                case 9:
                                    errorMessage += "  结束固件更新错误";
                                    break;
                                case 21:
                                    errorMessage += "  强制停止固件更新";
                                    break;
                            }
                            BluetoothUtil.getInstance().saveLog(logFile, errorMessage, 3);
                        }

                        // isEndBurnFile separates the answer to an end command from the answer to
                        // a start. After a start, the first packet goes out through startBurnFile.
                        if (isEndBurnFile) {
                            //已结束烧录：按结束原因提示，或重新开始烧录
                            if (isCannelByUser) {
                                BluetoothUtil.getInstance().saveLog(logFile, "用户主动取消，结束烧录", 4);
                                showBurnFailDialog();
                                return;
                            }
                            // The checks run in a fixed order: a user cancel wins over a timeout,
                            // and a timeout wins over an interrupt. With none of them set and
                            // isBurnFileSuc false, doBurnFile restarts from packet 0. After a
                            // successful burn nothing further happens.
                            if (isOver) {
                                ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_timeout_fail);
                                BluetoothUtil.getInstance().saveLog(logFile, "应答超时，结束烧录", 4);
                                showBurnFailDialog();
                            } else if (isInterrupt) {
                                ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_fail);
                                BluetoothUtil.getInstance().saveLog(logFile, "烧录中断,结束烧录", 4);
                                showBurnFailDialog();
                            } else if (!isBurnFileSuc) {
                                BluetoothUtil.getInstance().saveLog(logFile, "重新开始烧录", 4);
                                doBurnFile();
                            }
                        } else {
                            startBurnFile();
                        }
                    } else if (errStartEndUpdate == 8) {//开始固件更新错误
                        String errMessage = "应答类型异常  " + errStartEndUpdate;
                        errMessage += "  开始固件更新错误";
                        BluetoothUtil.getInstance().saveLog(logFile, errMessage, 3);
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
                    } else if (errStartEndUpdate == 19) {
                        String errMessage = "应答类型异常  " + errStartEndUpdate;
                        errMessage += "  通讯通道未认证";
                        BluetoothUtil.getInstance().saveLog(logFile, errMessage, 3);
                        BluetoothUtil.getInstance().bleLoginDialog(FunctionBurnActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                            @Override
                            public void getLoginInput(String name, String pwd) {
                                userName = name;
                                userPwd = pwd;
                            }
                        });
                    } else {
                        // Any other code interrupts the burn unless an end is already pending, and
                        // the state line shows a text for the codes showTextByErrorCode knows.
                        BluetoothUtil.getInstance().saveLog(logFile, "其它错误，结束烧录  " + errStartEndUpdate, 3);
                        if (!isEndBurnFile) {
                            isInterrupt = true;
                            endBurnFile();
                        }
                        showTextByErrorCode(errStartEndUpdate);
                    }

                    break;
                case 2://烧录返回

                    // Once the user has cancelled, late packet responses are ignored.
                    if (isCannelByUser) {
                        return;
                    }
                    byte[] updateData = (byte[]) msg.obj;
                    if (updateData == null || updateData.length <= 0) {
                        return;
                    }

                    byte[] sequence = new byte[4];
                    CrystalProtocol protocol = new CrystalProtocol();
                    byte[] updateBytes = protocol.befoeEscape(updateData, 1, updateData.length - 1);
                    for (int i = 0; i < 4; i++) {
                        sequence[i] = updateBytes[i + 5];
                    }
                    String updateSeq = protocol.getStringFromBytesArray(sequence);
                    if (!updateSeq.equals(sequenceString)) {
                        LogUtil.d("发出的是" + protocol.getSequenceString());
                        BluetoothUtil.getInstance().saveLog(logFile, "错误码未知，收到了重复的应答数据,已过滤本次应答", 3);
                        return;
                    }
                    sequenceString = null;//验证一次就破坏，不能再验证

                    LogUtil.d("burnTab   " + burnTab);
                    LogUtil.d("packCount    " + packCount);
                    int errData = ResponseUtil.isSuccess(new CommonResponseBody(), updateData);
                    if (errData == 0 || errData == 9 || errData == 21) {

                        if (errData != 0) {
                            String errorMessage = "应答类型异常  " + errData;
                            switch (errData) {
                                case 9:
                                    errorMessage += "  结束固件更新错误";
                                    break;
                                case 21:
                                    errorMessage += "  强制停止固件更新";
                                    break;
                            }
                            BluetoothUtil.getInstance().saveLog(logFile, errorMessage, 3);
                        }
                        // The ack for the last packet ends the burn: with packCount 10, the ack
                        // for burnTab 9 does it. isBurnFileSuc is set before the end command, so
                        // its answer in case 1 does not restart.
                        if (burnTab + 1 == packCount) {
                            dialogCircleProgress.setCircleTitle("√");
                            dialogCircleProgress.setSweepValue(packCount);
                            dialogCircleProgress.dismiss();
                            tv_functionburn_sate.setText(R.string.burn_file_suc);
                            showBurnSucDialog();
                            isBurnFileSuc = true;

                            DeviceApplication.getInstantce().fromFile = null;//避免自动默认选择
                            endBurnFile();
                        } else {
                            // Progress uses the packet just acknowledged, in integer math. With
                            // burnTab 3 and packCount 10 the title shows 30%, then burnTab becomes
                            // 4 and that packet goes out as number 5.
                            dialogCircleProgress.setCircleTitle(((burnTab * 100) / packCount) + "%");
                            dialogCircleProgress.setSweepValue(burnTab);
                            burnTab++;
                            startBurnFile();
                        }
                        // Every accepted ack resets both counters, so the resend and restart
                        // limits count only consecutive failures.
                        againSend = 0;
                        reBurnedCount = 0;

                    } else if (errData == 8) {//开始固件更新错误
                        // Same five-restart rule as in case 1. burnTab and againSend go back to 0
                        // and an end command is sent; its answer either restarts the burn or, once
                        // isInterrupt is set, shows the failure.
                        String errorMessage = "应答类型异常  " + errData;
                        errorMessage += "  开始固件更新错误";
                        BluetoothUtil.getInstance().saveLog(logFile, errorMessage, 3);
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
                        //发结束
                    } else if (errData == 19) {//未登录，显示重新登录界面
                        String errorMessage = "应答类型异常  " + errData;
                        errorMessage += "  通讯通道未认证";
                        BluetoothUtil.getInstance().saveLog(logFile, errorMessage, 3);
                        BluetoothUtil.getInstance().bleLoginDialog(FunctionBurnActivity.this, deviceAddress, new BluetoothUtil.OnInputContentListener() {
                            @Override
                            public void getLoginInput(String name, String pwd) {
                                userName = name;
                                userPwd = pwd;
                            }
                        });
                    } else if (errData == 14 || errData == 16 || errData == 17 || errData == 18 || errData == 20 || errData == 22) {
                        String errorMessage = "应答类型异常  " + errData;
                        switch (errData) {
                            case 14:
                                errorMessage += "  MCU类型不匹配";
                                break;
                            case 16:
                                errorMessage += "  程序ID不匹配";
                                break;
                            case 17:
                                errorMessage += "  固件包数据序号不匹配";
                                break;
                            case 18:
                                errorMessage += "  固件包数据错误";
                                break;
                            case 20:
                                errorMessage += "  固件包处理失败";
                                break;
                            case 22:
                                errorMessage += "  Flash擦除失败";
                                break;
                        }
                        BluetoothUtil.getInstance().saveLog(logFile, errorMessage, 3);

                        if (againSend < 3) {
                            againSend++;
                            startBurnFile();
                        } else {
                            if (reBurnedCount < 5) {
                                reBurnedCount++;
                                isBurnFileSuc = false;
                            } else {
                                reBurnedCount = 0;
                                isInterrupt = true;
                            }
                            LogUtil.d("重发次数" + reBurnedCount);
                            burnTab = 0;
                            againSend = 0;
                            endBurnFile();
                        }
                    } else {
                        // Any other code sets isInterrupt if no end is pending; the failure dialog
                        // appears when case 1 handles the answer to that end.
                        BluetoothUtil.getInstance().saveLog(logFile, "其它错误，结束烧录   " + errData, 3);
                        if (!isEndBurnFile) {
                            isInterrupt = true;
                            endBurnFile();
                        }
                    }

                    break;
                case 3:
                    String sequenceEye = (String) msg.obj;
                    break;
                case 4:
                    // The progress dialog is built with this Handler and can post this message.
                    // Counters are reset and an end command is sent, and because isCannelByUser is
                    // set, case 1 answers it with the failure dialog.
                    isCannelByUser = true;
                    burnTab = 0;
                    againSend = 0;
                    reBurnedCount = 0;
                    endBurnFile();
                    break;
            }

        }
    };

    /**
     * Reads the target address from the "address" extra and registers the receiver with
     * LocalBroadcastManager, which delivers only broadcasts sent within this app. If the
     * application already holds a path in fromFile, that file is checked and loaded right away,
     * after initView has set up the views it updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_burn);
        Intent intent = getIntent();
        deviceAddress = intent.getStringExtra("address");
        mPermissionsChecker = new PermissionsCheckerUtil(FunctionBurnActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        // Four of the actions come from the application's command table, looked up by type code
        // rather than written out.
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0011").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0071").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0073").getAction());
        filter.addAction(".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE");
        filter.addAction(".OKNTC.ACTION_COMMEND_RESEND_MESSAGE");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        initView();
        if (!TextUtils.isEmpty(DeviceApplication.getInstantce().fromFile)) {
            checkChooseFile(DeviceApplication.getInstantce().fromFile);
        }
    }

    /**
     * Hides the filename row and the state line until a file is loaded or a burn starts.
     * FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible.
     */
    private void initView() {
        ll_functionburn_filename.setVisibility(View.GONE);
        tv_functionburn_sate.setVisibility(View.GONE);

        tv_head_base3_title.setText(R.string.function_burn);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Click handler shared by the views bound in the view binder. Both burn buttons need a loaded
     * file and no burn in progress, and they differ only in burnType.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_functionburn_selectfile:
                checkSD();
                break;
            case R.id.bt_functionburn_direct://直接烧录
                if (burnFile == null || mFirmware == null) {
                    ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_null);
                    return;
                }
                if (isBurning) {
                    ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_ing);
                    return;
                }
                burnType = (byte) 1;
                doBurnFile();
                break;
            case R.id.bt_functionburn_storage://存入监控设备中心
                if (burnFile == null || mFirmware == null) {
                    ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_null);
                    return;
                }
                if (isBurning) {
                    ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_ing);
                    return;
                }
                burnType = (byte) 2;
                doBurnFile();
                break;
            case R.id.ll_head_base3_back:
                onBackPressed();
                break;
        }
    }

    private void showBurnSucDialog() {

        // After showing the message, the progress dialog reference is dropped, so the next
        // doBurnFile builds a new one, and the application-wide burning flag is cleared.
        AlertDialog.Builder builder = new AlertDialog.Builder(FunctionBurnActivity.this);
        builder.setMessage(R.string.burn_file_suc);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        dialogCircleProgress = null;
        DeviceApplication.getInstantce().setBurning(false);
    }

    /**
     * Marks the progress dialog with × at the packet reached, dismisses it and shows the failure
     * message; with no progress dialog, only the message is shown. Like the success path, it drops
     * the dialog reference and clears the burning flag.
     */
    private void showBurnFailDialog() {
        if (dialogCircleProgress != null) {
            dialogCircleProgress.setCancelVisible(false);
            dialogCircleProgress.setCircleTitle("×");

            dialogCircleProgress.setSweepValue(burnTab);
            tv_functionburn_sate.setText(R.string.burn_file_fail);
            dialogCircleProgress.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FunctionBurnActivity.this);
        builder.setMessage(R.string.burn_file_one_fail);


        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        dialogCircleProgress = null;
        DeviceApplication.getInstantce().setBurning(false);
    }

    /**
     * The maximum is packCount, matching the packet indexes later passed to setSweepValue; the
     * dialog also receives mHandler.
     */
    private void showCircleProgressDialog() {
        dialogCircleProgress = new DialogCircleProgress(FunctionBurnActivity.this, mHandler);
        dialogCircleProgress.setCircleTitle("0");
        dialogCircleProgress.setMaxLength(packCount);
        dialogCircleProgress.setSweepValue(0.0F);
        dialogCircleProgress.setCancelVisible(true);
    }

    /**
     * Starts or restarts a burn. All end-reason flags and burnTab are reset first, so each start
     * begins at packet 0.
     */
    private void doBurnFile() {
        isCannelByUser = false;
        isOver = false;
        isInterrupt = false;
        isEndBurnFile = false;
        burnTab = 0;
        if (burnFile != null && mFirmware != null) {
            // A file that failed checkChooseFile is refused here even though burnFile and
            // mFirmware may both be set.
            if (isRight != 1) {
                ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_error);
                return;
            }
            DeviceApplication.getInstantce().setBurning(true);

            if (dialogCircleProgress != null) {
                dialogCircleProgress.setMaxLength(packCount);
                dialogCircleProgress.setCircleTitle("0");
                dialogCircleProgress.setSweepValue(0.0F);
                dialogCircleProgress.setCancelVisible(true);
            } else {
                showCircleProgressDialog();
            }
            isBurning = true;
            tv_functionburn_sate.setVisibility(View.VISIBLE);
            tv_functionburn_sate.setText(R.string.burn_file_ing);

            // Start command 0x0070 (112) with update type 2, the chosen burnType, and the
            // firmware's pack count passed through BytesUtil.reserveBytes.
            int command = Integer.parseInt("0070", 16);
            CrystalBodyStarendUpdate body = new CrystalBodyStarendUpdate();
            int updateType = 2;
            byte[] endUpdateBytes = body.getUpdateBodyStarendBytes((byte) updateType, this.burnType, BytesUtil.reserveBytes(mFirmware.getPackCount()));
            CrystalProtocol protocol = new CrystalProtocol();
            byte[] sendData = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) command, endUpdateBytes);

            // The sequence is recorded before sending so that case 1 can match the start response
            // against it.
            forSequenceString(protocol);


            boolean result = false;
            try {
                result = LeProxy.getInstance().sendBatch(deviceAddress, sendData, false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // On a failed send only isBurning is cleared; the application-wide burning flag and
            // the progress dialog stay as set above.
            if (!result) {
                ToastUtil.show(FunctionBurnActivity.this, R.string.data_send_error);
                isBurning = false;
            }
        } else {
            ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_null);
            return;
        }
    }

    /**
     * Sends the packet at index burnTab: 520 bytes copied from offset 256 + burnTab * 520, so
     * burnTab 2 reads bytes 1296 to 1815. isEndBurnFile is cleared, so the next start/end answer
     * is again taken as a start.
     */
    private void startBurnFile() {
        isInterrupt = false;
        isEndBurnFile = false;
        isBurning = true;

        byte[] rawData = new byte[520];

        int from = 256 + burnTab * 520;
        int j = 0;
        for (int i = 0; i < rawData.length; i++) {
            rawData[i] = burnFile[from + j];
            j++;
        }
        LogUtil.d(DataUtil.byteArrayToHex(rawData));


        PackageData mPackageData = new PackageData(rawData);
        byte[] realData = mPackageData.getRealData();


        // Packet command 0x0072 (114). The body carries burnTab + 1 as the packet number, so the
        // device sees packets numbered from 1.
        int command = Integer.parseInt("0072", 16);

        CrystalBodyBurnFile body = new CrystalBodyBurnFile();
        byte[] updateBytes = body.getBurnFileBodyBytes(BytesUtil.int2bytes(burnTab + 1), realData);
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] sendData = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) command, updateBytes);

        forSequenceString(protocol);

        boolean result = false;

        try {
            // Packet sends pass 10000 as the extra sendBatch argument; the start and end commands
            // use the overload without it.
            result = LeProxy.getInstance().sendBatch(deviceAddress, sendData, false, 10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtil.show(FunctionBurnActivity.this, R.string.data_send_error);
        }
    }

    /**
     * doBurnFile, startBurnFile and endBurnFile all call this after building their frame, so
     * sequenceString always names the latest command sent.
     */
    private void forSequenceString(CrystalProtocol protocol) {
        sequenceString = protocol.getSequenceString();
    }

    /**
     * Sends the end command, 0x0070 with update type 1. isEndBurnFile is set first so that case 1
     * reads the answer as the end of a cycle and chooses the outcome from isCannelByUser, isOver,
     * isInterrupt and isBurnFileSuc.
     */
    private void endBurnFile() {
        isEndBurnFile = true;

        isBurning = false;
        int command = Integer.parseInt("0070", 16);
        CrystalBodyStarendUpdate body = new CrystalBodyStarendUpdate();
        int updateType = 1;//客户端发送固定 1
        byte[] endUpdateBytes = body.getUpdateBodyStarendBytes((byte) updateType, this.burnType, BytesUtil.reserveBytes(mFirmware.getPackCount()));
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] sendData = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) command, endUpdateBytes);

        forSequenceString(protocol);
        boolean result = false;
        try {
            result = LeProxy.getInstance().sendBatch(deviceAddress, sendData, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtil.show(FunctionBurnActivity.this, R.string.data_send_error);
        }
    }

    /**
     * Requests read access to external storage when it is missing, and the picker then opens from
     * onRequestPermissionsResult; with access already granted, it opens directly.
     */
    private void checkSD() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};// 需要的权限
        if (mPermissionsChecker.lacksPermissions(permissions)) {// 权限没有打开
            ActivityCompat.requestPermissions(FunctionBurnActivity.this, permissions, PERMISSION_REQUEST_SD);
        } else {// 已经有权限
            doOpenFile();
        }
    }

    /**
     * Lets the user pick any openable document; the result comes back to onActivityResult with
     * REQUEST_FILE.
     */
    private void doOpenFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，任意类型，任意后缀
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILE);
    }

    /**
     * Handles the control response; an empty payload is ignored. On success it saves the
     * credentials typed into the login dialog, if both are non-empty, and the device address. If a
     * burn was running and not cancelled, it then sends an end command, and with no timeout or
     * interrupt flagged, case 1 answers it with a restart from packet 0. On failure the login
     * dialog is shown again.
     */
    private void dealConnectBroadCast(byte[] bytes, String address) {
        if (bytes != null && bytes.length > 0) {
            int error = ResponseUtil.isSuccess(new CommonResponseBody(), bytes);
            if (error == 0) {
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
                    DeviceApplication.getInstantce().getSpUtil();
                    PreferencesUtil.putString(FunctionBurnActivity.this, "preferences_okntc", "userName", userName);
                    DeviceApplication.getInstantce().getSpUtil();
                    PreferencesUtil.putString(FunctionBurnActivity.this, "preferences_okntc", "userPwd", userPwd);
                }


                DeviceApplication.getInstantce().getSpUtil();
                PreferencesUtil.putString(FunctionBurnActivity.this, "preferences_okntc", "bluetoothAddress", address);
                if (isBurning && !isCannelByUser) {
                    isBurnFileSuc = false;
                    endBurnFile();
                }
            } else {//连接失败
                BluetoothUtil.getInstance().bleLoginDialog(FunctionBurnActivity.this, address, new BluetoothUtil.OnInputContentListener() {
                    @Override
                    public void getLoginInput(String name, String pwd) {
                        userName = name;
                        userPwd = pwd;
                    }
                });
            }
        }
    }

    /**
     * Shows a text for codes 10, 11, 12, 13 and 15; any other code clears the state line.
     */
    public void showTextByErrorCode(int errorCode) {
        switch (errorCode) {
            case 10:
                tv_functionburn_sate.setText("不支持的固件更新方式");
                break;
            case 11:
            case 13:
            case 15:
                tv_functionburn_sate.setText("不支持的固件包");
                break;
            case 12:
                tv_functionburn_sate.setText("监控中心仅存在bootloader");
                break;
            default:
                tv_functionburn_sate.setText("");
                break;
        }
    }

    /**
     * Clears fromFile so that opening the screen again does not load the same file automatically.
     */
    @Override
    public void onBackPressed() {
        DeviceApplication.getInstantce().fromFile = null;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the receiver registered in onCreate, so no more responses reach mHandler through
        // it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for REQUEST_FILE is processed. A null intent or URI ends it
        // silently, and an unresolved path ends it with an error toast; super is called for every
        // result.
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
            if (data == null) return;

            //获取选择器返回的数据
            Uri selectedFile = data.getData();
            if (null != selectedFile) {
                LogUtil.d("选择后携带的uri为：" + selectedFile.toString());
            } else {
                return;
            }
            String file_path = FileUtil.getPath(FunctionBurnActivity.this, selectedFile);
            if (file_path == null || "".equals(file_path)) {
                ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_error);
                return;
            }
            LogUtil.d("选择后的文件路径为：" + file_path);

            checkChooseFile(file_path);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expands the chosen file, checks it, and on success sets burnFile, mFirmware, packCount and
     * isRight to 1; each failure sets isRight to its own negative code and shows a toast.
     */
    private void checkChooseFile(String file_path) {
        // The expanded copy is named from the file name without its last extension, plus
        // "_des.pac": /sdcard/fw/app.bin becomes app_des.pac in the app's external "files"
        // directory.
        String shortName = file_path.substring(file_path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "") + "_des.pac";
        String desFileUrl = getExternalFilesDir("files").getPath() + "/" + shortName;

        LogUtil.d("desFileUrl  " + desFileUrl);
        File desFile = new File(desFileUrl);

        LZW2 lzw2 = new LZW2();
        try {
            boolean flag = lzw2.expand(file_path, desFileUrl);
            if (flag) {
                LogUtil.d("--------write ok -----------");
                MD5ForFile mFileMd5 = new MD5ForFile();
                byte[] md5 = mFileMd5.md5(desFileUrl);
                String myCheckSum = BytesUtil.bytesArray2HexString(md5, false);
                LogUtil.d("MD5校验码：" + myCheckSum);

                LogUtil.d("Md5Data" + mFileMd5.getMd5Data());

                // The MD5 of the expanded file must equal, ignoring case, the value MD5ForFile
                // reports through getMd5Data; otherwise isRight becomes -3 and nothing is loaded.
                if (!myCheckSum.equalsIgnoreCase(mFileMd5.getMd5Data())) {
                    isRight = -3;
                    ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_md5_error);
                    return;
                }

                byte[] rsData = mFileMd5.getFileData();


                if (rsData != null) {
                    LogUtil.d("rsData.length  " + rsData.length);
                    tv_functionburn_filename.setText(file_path.substring(file_path.lastIndexOf("/") + 1, file_path.length()));
                    ll_functionburn_filename.setVisibility(View.VISIBLE);

                    burnFile = rsData;
                    mFirmware = new Firmware(burnFile);

                    // The expanded file must be packCount * 520 + 256 + 32 bytes long, so 10
                    // packets need 5488 bytes. On a mismatch isRight is -2, though burnFile and
                    // mFirmware have already been replaced.
                    if (BytesUtil.byte2Int(mFirmware.getPackCount(), true) * 520 + 256 + 32 != desFile.length()) {
                        isRight = -2;
                        ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_pack_error);
                        return;
                    }

                    // An asFlag of 1 shows the extra tips line; any other value hides it.
                    byte asFlag = mFirmware.getAsFlag();
                    if (asFlag == 1) {
                        tv_grandburn_tips.setVisibility(View.VISIBLE);
                    } else {
                        tv_grandburn_tips.setVisibility(View.GONE);
                    }

                    isRight = 1;
                    // packCount is updated only here, after every check has passed.
                    packCount = BytesUtil.byte2Int(mFirmware.getPackCount(), true);

                } else {
                    isRight = -1;
                    ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_error);
                }


            } else {
                LogUtil.e("---------- false -------------");
                isRight = -4;
                ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_uncode_error);
            }

        } catch (Exception e) {
            // Any exception from expanding, hashing or parsing sets isRight to -1 and shows an
            // error toast.
            e.printStackTrace();
            isRight = -1;
            ToastUtil.show(FunctionBurnActivity.this, R.string.burn_file_error);
        }
    }

    /**
     * Opens the picker when the storage request comes back with no denied entry in grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_SD: {
                // If request is cancelled, the result arrays are empty.
                boolean allGoodToGo = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGoodToGo = false;
                        break;
                    }
                }
                if (allGoodToGo) {
                    doOpenFile();

                }
                return;

            }

        }
    }
}
