/*
 * Shows nine on/off controls of a device reached over Bluetooth and keeps them in step with it
 * through query and control frames. requestQueryStart sends a master query. Its reply arrives as a
 * local broadcast, is posted to mHandler and sets most buttons, then starts a second query whose
 * reply sets the total-drain button. onClick reads the last state recorded in llButton3State,
 * builds a ControlChangeModel describing the target look and sends a control frame whose sequence
 * number keys that model in controlButton3Map. A successful control reply with a known sequence
 * applies the model through changeButtonState, which also records the new state.
 */
package com.lorritor.develop.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalBodyControl;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.EncodeUtil;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.RequestDataModel;
import com.lorritor.develop.myinterface.OnFunctionListener;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 住宅型终端按钮三
 */
public class FunctionHomeButton3Fragment extends BaseFunctionButtonFragment {
    //控件库
    LinearLayout ll_homebutton3_pump_control;
    /**
     * Each control is a group of four views: a clickable container (ll_), its icon (iv_), its
     * label (tv_) and its underline (v_). The container object is the key in llButton3State and
     * the identity checked in ControlChangeModel.
     */
    ImageView iv_homebutton3_pump_control;
    TextView tv_homebutton3_pump_control;
    View v_homebutton3_pump_control;
    LinearLayout ll_homebutton3_pump_in;
    ImageView iv_homebutton3_pump_in;
    TextView tv_homebutton3_pump_in;
    View v_homebutton3_pump_in;
    LinearLayout ll_homebutton3_pump_out;
    ImageView iv_homebutton3_pump_out;
    TextView tv_homebutton3_pump_out;
    View v_homebutton3_pump_out;
    LinearLayout ll_homebutton3_total_drain;
    ImageView iv_homebutton3_total_drain;
    TextView tv_homebutton3_total_drain;
    View v_homebutton3_total_drain;
    LinearLayout ll_homebutton3_drain1;
    ImageView iv_homebutton3_drain1;
    TextView tv_homebutton3_drain1;
    View v_homebutton3_drain1;
    LinearLayout ll_homebutton3_drain2;
    ImageView iv_homebutton3_drain2;
    TextView tv_homebutton3_drain2;
    View v_homebutton3_drain2;
    LinearLayout ll_homebutton3_drain3;
    ImageView iv_homebutton3_drain3;
    TextView tv_homebutton3_drain3;
    View v_homebutton3_drain3;
    LinearLayout ll_homebutton3_manual_mode;
    ImageView iv_homebutton3_manual_mode;
    TextView tv_homebutton3_manual_mode;
    View v_homebutton3_manual_mode;
    LinearLayout ll_homebutton3_tang;
    ImageView iv_homebutton3_tang;
    TextView tv_homebutton3_tang;
    View v_homebutton3_tang;

    //成员变量
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFunctionListener mListener;
    /**
     * Holds the fragment most recently made by newInstance; each call replaces it.
     */
    private static FunctionHomeButton3Fragment instance;
    /**
     * Last known state per button, keyed by its container: 0 off, 1 on, and 3 for manual mode on.
     * A missing key means no reply has set that button yet, which onClick answers with the wait
     * dialog. It is written only by changeButtonState.
     */
    private Map<LinearLayout, Byte> llButton3State;
    /**
     * Null until requestMASTERData or requestLCM15Data has read it from preferences; sendControl
     * uses whatever value was stored last.
     */
    private String deviceAddress;//对端设备的MAC地址
    /**
     * Sequence of the latest frame sent by either query or by sendControl; a query reply is
     * handled only when its sequence equals this value.
     */
    private String sequenceString;//控制后返回提示返回值时请求的序列号
    boolean[] press = new boolean[9];
    /**
     * Shared by both query methods; sendControl builds its own instance instead, so control frames
     * never go through this one.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();//发送查询报文持有

    //用于判断控制时按钮的状态，控制完成返回时更改
    Map<String, ControlChangeModel> controlButton3Map = new HashMap<>();

    //用于判断泵总开关是否关闭
    private boolean isCloseAllPump = true;
    /**
     * isCloseAllPump starts true, so opening the inlet or outlet pump is refused until a master
     * reply or a successful open-all control shows the master pump switch on. isFromPumpOpen marks
     * a pending open-all request; it is checked on whichever control reply next succeeds, without
     * matching the open-all sequence.
     */
    private boolean isFromPumpOpen = false;

    //用于判断是否需要关闭导气阀（该布尔值用于判断点击总导气阀的打开状态）
    private boolean isCloseAllDrain = true;
    private boolean isFromDrainOpen = false;
    private boolean isNotOpenAllDrain = false;

    //总模式状态值的保存
    private byte totalModel = 0;

    //定时查询主报文的周期
    private static final long REFRESH_PERIOD = 1600;

    /**
     *查询指令发送的阶段值，用于标记第几次查询结束
     */
    private int requestPoint = 0;

    /**
     * Use this factory method to create a new instance of this fragment using the
     * provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FunctionHomeButton3Fragment.
     */
    public static FunctionHomeButton3Fragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can hand them back when it recreates the
        // fragment; onCreate reads them again.
        instance = new FunctionHomeButton3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    /**
     * An empty public constructor is needed because the framework recreates fragments through it.
     */
    public FunctionHomeButton3Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without arguments; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // mListener is set only when the host implements OnFunctionListener; handleMessage
            // calls it without a null check, so the host must implement it.
            if (context instanceof OnFunctionListener) {
                mListener = (OnFunctionListener) context;
                LogUtil.d("");
            }
            this.mContext = context;
            // The cast throws ClassCastException if the host activity is not a BaseActivity.
            this.mActivity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once it is detached.
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made when the view is set up.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause   执行");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("button3 onResume   执行");
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        //广播接收器注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        // Paired with the unregister in onDestroyView; onReceive acts only on the two action
        // strings it compares against. llButton3State starts empty below, so every button shows
        // the wait dialog until a query reply records its state.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        //创建按钮控制状态保存存储表，用于存储各个按钮的状态属性
        //第一个属性值的保存，主要用于控制回复成功后更改相应的按钮状态
        llButton3State = new HashMap<>();
    }

    /**
     * 按钮的点击事件
     * @param v
     */
    public void onClick(View v) {
        // Every case follows one rule: a missing state shows the wait dialog, and a known state
        // picks the opposite target state, sent as the value byte and kept in the model. Any other
        // recorded value also shows the dialog. The button's look changes only when a successful
        // reply comes back, not here.
        switch (v.getId()) {
            case R.id.ll_homebutton3_drain1:
                // A missing entry means no query reply has set this valve yet; the return here has
                // the same effect as the break below.
                if(llButton3State.get(ll_homebutton3_drain1) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_drain1) == (byte)1) {
                    /**发送控制关闭导气阀1请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_drain1,
                            tv_homebutton3_drain1, iv_homebutton3_drain1, v_homebutton3_drain1,
                            R.mipmap.drainage_valve_close, (byte)0);
                    // Sends value 0 with an empty data part; the model's state 0 and close icon
                    // take effect only if the reply succeeds.
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_drain1) == (byte)0) {
                    /**发送控制打开导气阀1请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_drain1,
                            tv_homebutton3_drain1, iv_homebutton3_drain1, v_homebutton3_drain1,
                            R.mipmap.drainage_valve_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_drain2:
                if(llButton3State.get(ll_homebutton3_drain2) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_drain2) == (byte)1) {
                    /**发送控制关闭导气阀2请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_drain2,
                            tv_homebutton3_drain2, iv_homebutton3_drain2, v_homebutton3_drain2,
                            R.mipmap.drainage_valve_close, (byte)0);
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_drain2) == (byte)0) {
                    /**发送控制打开导气阀2请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_drain2,
                            tv_homebutton3_drain2, iv_homebutton3_drain2, v_homebutton3_drain2,
                            R.mipmap.drainage_valve_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_drain3:
                if(llButton3State.get(ll_homebutton3_drain3) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_drain3) == (byte)1) {
                    /**发送控制关闭导气阀3请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_drain3,
                            tv_homebutton3_drain3, iv_homebutton3_drain3, v_homebutton3_drain3,
                            R.mipmap.drainage_valve_close, (byte)0);
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_drain3) == (byte)0) {
                    /**发送控制打开导气阀3请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_drain3,
                            tv_homebutton3_drain3, iv_homebutton3_drain3, v_homebutton3_drain3,
                            R.mipmap.drainage_valve_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_manual_mode:
                if(llButton3State.get(ll_homebutton3_manual_mode) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_manual_mode) == (byte)3) {
                    /**发送控制退出手动请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_manual_mode,
                            tv_homebutton3_manual_mode, iv_homebutton3_manual_mode, v_homebutton3_manual_mode,
                            R.mipmap.watertank_close, (byte)0);
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_manual_mode) == (byte)0) {
                    /**发送控制进入手动请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_manual_mode,
                            tv_homebutton3_manual_mode, iv_homebutton3_manual_mode, v_homebutton3_manual_mode,
                            R.mipmap.watertank_open, (byte)3);
                    sendControl("", new byte[]{}, new byte[]{3}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_pump_control:
                if(llButton3State.get(ll_homebutton3_pump_control) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_pump_control) == (byte)1) {
                    /**发送控制全部关闭泵请求*/
                    isCloseAllPump = true;
                     requestCloseAllPump();
                }
                else if(llButton3State.get(ll_homebutton3_pump_control) == (byte)0) {
                    // Lets the next successful control reply clear isCloseAllPump so single pumps
                    // can be opened.
                    isFromPumpOpen = true;
                    /**发送控制全部打开泵请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_pump_control,
                            tv_homebutton3_pump_control, iv_homebutton3_pump_control, v_homebutton3_pump_control,
                            R.mipmap.waterpump_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_pump_in:
                if(llButton3State.get(ll_homebutton3_pump_in) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_pump_in) == (byte)1) {
                    /**发送控制关闭进水泵请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_pump_in,
                            tv_homebutton3_pump_in, iv_homebutton3_pump_in, v_homebutton3_pump_in,
                            R.mipmap.waterpump_close, (byte)0);
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_pump_in) == (byte)0) {
                    // Opening a single pump is refused while the master pump switch is known to be
                    // off; closing is allowed either way.
                    if(isCloseAllPump){
                        ToastUtil.show(mContext, R.string.function_open_pump);
                        return;
                    }
                    /**发送控制打开进水泵请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_pump_in,
                            tv_homebutton3_pump_in, iv_homebutton3_pump_in, v_homebutton3_pump_in,
                            R.mipmap.waterpump_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_pump_out:
                if(llButton3State.get(ll_homebutton3_pump_out) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_pump_out) == (byte)1) {
                    /**发送控制关闭出水泵请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_pump_out,
                            tv_homebutton3_pump_out, iv_homebutton3_pump_out, v_homebutton3_pump_out,
                            R.mipmap.waterpump_close, (byte)0);
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_pump_out) == (byte)0) {
                    if(isCloseAllPump){
                        ToastUtil.show(mContext, R.string.function_open_pump);
                        return;
                    }
                    /**发送控制打开出水泵请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_pump_out,
                            tv_homebutton3_pump_out, iv_homebutton3_pump_out, v_homebutton3_pump_out,
                            R.mipmap.waterpump_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_tang:
                if(llButton3State.get(ll_homebutton3_tang) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_tang) == (byte)1) {
                    /**发送控制关闭灌请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_tang,
                            tv_homebutton3_tang, iv_homebutton3_tang, v_homebutton3_tang,
                            R.mipmap.tang_close, (byte)0);
                    sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
                }
                else if(llButton3State.get(ll_homebutton3_tang) == (byte)0) {
                    /**发送控制打开灌请求*/
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_tang,
                            tv_homebutton3_tang, iv_homebutton3_tang, v_homebutton3_tang,
                            R.mipmap.tang_open, (byte)1);
                    sendControl("", new byte[]{}, new byte[]{1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_total_drain:
                if(llButton3State.get(ll_homebutton3_total_drain) == null) {
                    this.showWaitQueryDialog();
                    return;
                }
                else if(llButton3State.get(ll_homebutton3_total_drain) == (byte)1) {
                    /**发送控制关闭总导气阀请求*/
                    isCloseAllDrain = true;
                    requestCloseAllDrain();
                }
                else if(llButton3State.get(ll_homebutton3_total_drain) == (byte)0) {
                    /**发送控制打开总导气阀请求*/
                    isFromDrainOpen = true;
                    // Unlike the single valves, the total valve sends a two-byte data part {1,1}
                    // and a two-byte value: {0,1} to open here, {0,0} to close in
                    // requestCloseAllDrain.
                    isNotOpenAllDrain = true;
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_total_drain,
                            tv_homebutton3_total_drain, iv_homebutton3_total_drain, v_homebutton3_total_drain,
                            R.mipmap.drainage_valve_open, (byte)1);
                    sendControl("", new byte[]{1,1}, new byte[]{0,1}, controlChangeModel);
                }
                else {
                    this.showWaitQueryDialog();
                }
                break;
        }
    }

    /**********************************消息广播接收器获取返回数据*****************************************/
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored; the two branches differ only in the what code, 1 for a
            // query reply and 2 for a control reply.
            if(intent == null) {
                return;
            }
            if(intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) {//如果是查询返回报文广播
                final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                final String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                final byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                // Only the payload bytes are handed to mHandler, which does all parsing and UI
                // work.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
            else if(intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) {//如果是控制返回报文广播
                final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                final String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                final byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created during field initialization, so it runs on the looper of the thread that constructs
     * the fragment; obj always carries the raw reply bytes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://查询返回
                    final byte[] data = (byte[]) msg.obj;
                    byte[] respSequenceBytes = new byte[4];
                    CrystalProtocol crystalProtocol = new CrystalProtocol();
                    // Unescapes everything but the first and last byte of the frame; bytes 5 to 8
                    // of the result are the sequence number, turned into a string for comparison.
                    byte[] befoeEscape = crystalProtocol.befoeEscape(data, 1, data.length - 1);
                    for (int i = 0; i < 4; i++) {
                        respSequenceBytes[i] = befoeEscape[i + 5];
                    }
                    CrystalProtocol recvCrystalProtocolBD = new CrystalProtocol();
                    String respSequenceString = recvCrystalProtocolBD.getStringFromBytesArray(respSequenceBytes);
                    // Any reply not answering the latest sent frame is dropped. Because
                    // sendControl also replaces sequenceString, a query reply arriving after a
                    // control send is dropped too.
                    if (!respSequenceString.equals(sequenceString)) {//若主动查询状态的序列号与当前返回报文的序列号不匹配，返回
                        return;
                    }
                    CommonResponseBody commonResponseBody = new CommonResponseBody();
                    // 0 means success; the body is then parsed from the unescaped frame, not from
                    // the raw data.
                    int successValue = ResponseUtil.isSuccess(commonResponseBody, data);
                    if (successValue == 0) {
                        byte[] initialBytes = new CrystalProtocol().parseProtocolBody(befoeEscape);
                        // requestPoint tells which query this reply answers: 1 for the master
                        // query, 2 for the follow-up one.
                        if (requestPoint == 1) {//若是第一次查询状态，更新状态
                            // For each valve and pump byte, 0, 4 or 5 shows the button off and 1,
                            // 2 or 3 shows it on; any other value leaves the button and its
                            // recorded state unchanged. Bytes 9, 10 and 11 drive the three valves,
                            // and 13 and 14 the inlet and outlet pumps.
                            if (initialBytes[9] == 0x00 || initialBytes[9] == 0x04 || initialBytes[9] == 0x05) {
                                changeButtonState(ll_homebutton3_drain1, iv_homebutton3_drain1,
                                        tv_homebutton3_drain1, v_homebutton3_drain1,
                                        R.mipmap.drainage_valve_close, (byte) 0);
                            } else if (initialBytes[9] == 0x01 || initialBytes[9] == 0x02 || initialBytes[9] == 0x03) {
                                changeButtonState(ll_homebutton3_drain1, iv_homebutton3_drain1,
                                        tv_homebutton3_drain1, v_homebutton3_drain1,
                                        R.mipmap.drainage_valve_open, (byte) 1);
                            }
                            if (initialBytes[10] == 0x00 || initialBytes[10] == 0x04 || initialBytes[10] == 0x05) {
                                changeButtonState(ll_homebutton3_drain2, iv_homebutton3_drain2,
                                        tv_homebutton3_drain2, v_homebutton3_drain2,
                                        R.mipmap.drainage_valve_close, (byte) 0);
                            } else if (initialBytes[10] == 0x01 || initialBytes[10] == 0x02 || initialBytes[10] == 0x03) {
                                changeButtonState(ll_homebutton3_drain2, iv_homebutton3_drain2,
                                        tv_homebutton3_drain2, v_homebutton3_drain2,
                                        R.mipmap.drainage_valve_open, (byte) 1);
                            }
                            if (initialBytes[11] == 0x00 || initialBytes[11] == 0x04 || initialBytes[11] == 0x05) {
                                changeButtonState(ll_homebutton3_drain3, iv_homebutton3_drain3,
                                        tv_homebutton3_drain3, v_homebutton3_drain3,
                                        R.mipmap.drainage_valve_close, (byte) 0);
                            } else if (initialBytes[11] == 0x01 || initialBytes[11] == 0x02 || initialBytes[11] == 0x03) {
                                changeButtonState(ll_homebutton3_drain3, iv_homebutton3_drain3,
                                        tv_homebutton3_drain3, v_homebutton3_drain3,
                                        R.mipmap.drainage_valve_open, (byte) 1);
                            }
                            if (initialBytes[13] == 0x00 || initialBytes[13] == 0x04 || initialBytes[13] == 0x05) {
                                changeButtonState(ll_homebutton3_pump_in, iv_homebutton3_pump_in,
                                        tv_homebutton3_pump_in, v_homebutton3_pump_in,
                                        R.mipmap.waterpump_close, (byte) 0);
                            } else if (initialBytes[13] == 0x01 || initialBytes[13] == 0x02 || initialBytes[13] == 0x03) {
                                changeButtonState(ll_homebutton3_pump_in, iv_homebutton3_pump_in,
                                        tv_homebutton3_pump_in, v_homebutton3_pump_in,
                                        R.mipmap.waterpump_open, (byte) 1);
                            }
                            if (initialBytes[14] == 0x00 || initialBytes[14] == 0x04 || initialBytes[14] == 0x05) {
                                changeButtonState(ll_homebutton3_pump_out, iv_homebutton3_pump_out,
                                        tv_homebutton3_pump_out, v_homebutton3_pump_out,
                                        R.mipmap.waterpump_close, (byte) 0);
                            } else if (initialBytes[14] == 0x01 || initialBytes[14] == 0x02 || initialBytes[14] == 0x03) {
                                changeButtonState(ll_homebutton3_pump_out, iv_homebutton3_pump_out,
                                        tv_homebutton3_pump_out, v_homebutton3_pump_out,
                                        R.mipmap.waterpump_open, (byte) 1);
                            }
                            // These bytes are read from the end, so they hold for any body length:
                            // length-7 for the mode, length-3 for the pump switch, length-1 for
                            // the tang button. For a 20-byte body that is bytes 13, 17 and 19.
                            // Mode 0, 1 or 2 shows manual off and tells the listener to hide the
                            // last button fragment; 3 shows it.
                            if (initialBytes[initialBytes.length-7] == 0x00 || initialBytes[initialBytes.length-7] == 0x01
                                    || initialBytes[initialBytes.length-7] == 0x02) {
                                changeButtonState(ll_homebutton3_manual_mode, iv_homebutton3_manual_mode,
                                        tv_homebutton3_manual_mode, v_homebutton3_manual_mode,
                                        R.mipmap.watertank_close, (byte) 0);
                                //刷新时非手动模式的情况，手动模式按钮隐藏
                                mListener.isShowLastButtonFragment(false);
                            } else if (initialBytes[initialBytes.length-7] == 0x03) {
                                changeButtonState(ll_homebutton3_manual_mode, iv_homebutton3_manual_mode,
                                        tv_homebutton3_manual_mode, v_homebutton3_manual_mode,
                                        R.mipmap.watertank_open, (byte) 3);
                                //刷新时处于手动模式下，手动状态按钮显示
                                mListener.isShowLastButtonFragment(true);
                            }
                            // Keeps the raw mode byte even when it is none of 0 to 3.
                            totalModel = initialBytes[initialBytes.length-7];
                            if (initialBytes[initialBytes.length-3] == 0x00) {
                                changeButtonState(ll_homebutton3_pump_control, iv_homebutton3_pump_control,
                                        tv_homebutton3_pump_control, v_homebutton3_pump_control,
                                        R.mipmap.waterpump_close, (byte) 0);
                                // Keeps the single-pump lock in step with the reported master pump
                                // switch.
                                isCloseAllPump = true;
                            } else if (initialBytes[initialBytes.length-3] == 0x01) {
                                changeButtonState(ll_homebutton3_pump_control, iv_homebutton3_pump_control,
                                        tv_homebutton3_pump_control, v_homebutton3_pump_control,
                                        R.mipmap.waterpump_open, (byte) 1);
                                isCloseAllPump = false;
                            }
                            if (initialBytes[initialBytes.length-1] == 0x00) {
                                changeButtonState(ll_homebutton3_tang, iv_homebutton3_tang,
                                        tv_homebutton3_tang, v_homebutton3_tang,
                                        R.mipmap.tang_close, (byte) 0);
                                isCloseAllDrain = true;
                            } else if (initialBytes[initialBytes.length-1] == 0x01) {
                                changeButtonState(ll_homebutton3_tang, iv_homebutton3_tang,
                                        tv_homebutton3_tang, v_homebutton3_tang,
                                        R.mipmap.tang_open, (byte) 1);
                                isCloseAllDrain = false;
                            }
                            // Starts the second query only after this reply is handled;
                            // requestLCM15Data replaces sequenceString, so starting it earlier
                            // would make this reply fail the sequence match.
                            requestLCM15Data();
                        }
                        else if (requestPoint == 2) {
                            // Bytes 9 and 10 form one value via BytesUtil.byte2short; only 0 and 1
                            // change the total-drain button, and that value is also the recorded
                            // state.
                            byte[] valueBytes = new byte[2];
                            valueBytes[0] = initialBytes[9];
                            valueBytes[1] = initialBytes[10];
                            short valueShort = BytesUtil.byte2short(valueBytes);
                            if(valueShort == 0x0000) {
                                changeButtonState(ll_homebutton3_total_drain, iv_homebutton3_total_drain,
                                        tv_homebutton3_total_drain, v_homebutton3_total_drain,
                                        R.mipmap.drainage_valve_close, (byte) valueShort);
                                isCloseAllDrain = true;
                            }else if(valueShort == 0x0001) {
                                changeButtonState(ll_homebutton3_total_drain, iv_homebutton3_total_drain,
                                        tv_homebutton3_total_drain, v_homebutton3_total_drain,
                                        R.mipmap.drainage_valve_open, (byte) valueShort);
                                isCloseAllDrain = false;
                            }
                        }
                    }
                    else {
                        // A failed master reply still moves on to the second query, so the
                        // total-drain button can still be set.
                        if(requestPoint == 1) {//第一次查询失败则继续查询LCM15报文
                            requestLCM15Data();
                        }else if(requestPoint == 2) {//第二次查询失败

                        }
                    }
                    break;
                case 2://控制返回
                    LogUtil.d("");
                    final byte[] data1 = (byte[]) msg.obj;
                    byte[] respSequenceBytes1 = new byte[4];
                    // Same sequence extraction as for query replies: unescape all but the outer
                    // bytes, then take bytes 5 to 8.
                    byte[] befoeEscape1 = new CrystalProtocol().befoeEscape(data1, 1, data1.length - 1);
                    for (int i = 0; i < 4; i++) {
                        respSequenceBytes1[i] = befoeEscape1[i + 5];
                    }
                    CrystalProtocol recvCrystalProtocolCT = new CrystalProtocol();
                    String respSequenceString1 = recvCrystalProtocolCT.getStringFromBytesArray(respSequenceBytes1);
                    //存放控制序列号的map存在此次序列号，才进行后续操作，否则不处理
                    if(controlButton3Map.containsKey(respSequenceString1)) {
                        final CommonResponseBody commonResponseBody1 = new CommonResponseBody();
                        final int successValue1 = ResponseUtil.isSuccess(commonResponseBody1, data1);
                        if (successValue1 == 0) {
                            //更改按钮状态
                            ControlChangeModel controlChangeModel = controlButton3Map.get(respSequenceString1);
                            LogUtil.d("");
                            // The look comes from the model built at click time, not from the
                            // reply body.
                            changeButtonState(controlChangeModel.linearLayout, controlChangeModel.imageView,
                                    controlChangeModel.textView, controlChangeModel.view_line,
                                    controlChangeModel.imageId, controlChangeModel.state);
                            // A reference comparison, which holds because the model stores the
                            // same container object held in the field.
                            if(controlChangeModel.linearLayout == ll_homebutton3_manual_mode) {
                                //处于非手动模式的情况，手动模式按钮隐藏
                                if(controlChangeModel.state == (byte)0) {
                                    mListener.isShowLastButtonFragment(false);
                                }else if(controlChangeModel.state == (byte)3) {//处于手动模式下，手动状态按钮显示
                                    mListener.isShowLastButtonFragment(true);
                                }
                            }
                            //控制成功后删除该序列号
                            controlButton3Map.remove(respSequenceString1);
                            if(isFromPumpOpen) {//若是需要打开所有泵
                                isCloseAllPump = false;
                                isFromPumpOpen = false;
                            }
                        }
                        else if(successValue1 == 7) {//错误码0007时返回错误提示
                            // Error 7 only shows a message; the button keeps its look and the map
                            // entry is kept.
                            ToastUtil.show(mContext, R.string.error_0007);
                        }
                    }
                    else {//若不存在，不处理
                        LogUtil.d(respSequenceString1);
                    }
                    break;
            }
        }
    };

    /************************************主报文查询与控制****************************************/
    /**
     * 查询最开始的主报文状态
     */
    private void requestMASTERData() {
        // Set before sending so the reply goes to the master branch of handleMessage.
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        // Read from preferences on every query, so a changed device address takes effect on the
        // next query.
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        //获取主报文查询特性值
        short cmd = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "", "5105");
        // RequestDataModel's string form is turned into bytes as hex for the frame body.
        byte[] hexToByteArray = DataUtil.hexToByteArray(model.toString());
        byte[] sends = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0x00, cmd, hexToByteArray);
        //保存本次查询的序列号
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sends, false);
    }

    /**
     * 查询LCM15公共控制报文
     */
    private void requestLCM15Data() {
        // Same framing as the master query with different RequestDataModel fields; requestPoint 2
        // sends its reply to the total-drain branch.
        requestPoint = 2;
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        //获取查询特性值
        short cmd = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "0101", "0101");
        byte[] hexToByteArray = DataUtil.hexToByteArray(model.toString());
        byte[] sends = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0x00, cmd, hexToByteArray);
        //保存本次查询的序列号
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sends, false);
    }

    /**
     * Stores and returns the protocol's sequence string; both queries and sendControl go through
     * here, so sequenceString always matches the latest frame of either kind.
     */
    private String forSequenceString(CrystalProtocol crystalProtocol) {
        sequenceString = crystalProtocol.getSequenceString();
        return sequenceString;
    }
    /**
     * 根据返回状态改变按钮属性
     * @param linearLayout
     * @param imageView
     * @param textView
     * @param view_line
     * @param imageId
     * @param state
     */
    private void changeButtonState(LinearLayout linearLayout, ImageView imageView,  TextView textView , View view_line,
                                   int imageId, byte state) {
        // Only 0 gives the released look; any other value, including 3 for manual mode, gives the
        // pressed look, and the given value is what llButton3State records.
        if(state == 0) {
            linearLayout.setBackgroundResource(R.drawable.bt_function_unpress);
            textView.setTextColor(getResources().getColor(R.color.colorBlack_five));
            view_line.setBackgroundResource(R.drawable.line_unpress);
            imageView.setAlpha(0.3f);
            llButton3State.put(linearLayout, state);
        }else {
            linearLayout.setBackgroundResource(R.drawable.bt_function_press);
            textView.setTextColor(getResources().getColor(R.color.colorWhite));
            view_line.setBackgroundResource(R.drawable.line_press);
            imageView.setAlpha(1.0f);
            llButton3State.put(linearLayout, state);
        }
        // The icon is set whatever the state, so the caller chooses the open or close image.
        imageView.setImageResource(imageId);
    }

    /**
     * 通过LCM15报文下控制按钮
     * @param fun12Num  功能号
     * @param dataBody  数据部分
     * @param byteArray 报文内容
     * @param controlChangeModel    控制成功后更改按钮UI的对象
     */
    private void sendControl(String fun12Num, byte[] dataBody, byte[] byteArray, ControlChangeModel controlChangeModel) {
        //先转换成通用的控制码的数据：功能号 + 0x00 + 数据部分
        byte[] temp = DataUtil.hexToByteArray(fun12Num);
        // data is temp, then one 0x00 byte, then dataBody. If temp has t bytes and dataBody is
        // {1,1}, data has t+3 bytes: temp at 0 to t-1, 0x00 at t, and 1, 1 at t+1 and t+2.
        byte[] data = new byte[temp.length + dataBody.length+1];
        for(int i=0;i<temp.length;i++){
            data[i] = temp[i];
        }
        data[temp.length] = (byte) 0x00;
        for(int i=temp.length+1;i<data.length;i++){
            data[i] = dataBody[i-temp.length-1];
        }
        CrystalBodyControl crystalBodyControl = new CrystalBodyControl();
        // byteArray carries the value to set, such as {1} to switch a button on, and
        // CrystalBodyControl combines it with data.
        byte[] controlBodyBytes = crystalBodyControl.getControlBodyBytes(data, byteArray);
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        // The control body is encoded with the application's key before framing, which the query
        // frames skip; a fresh CrystalProtocol leaves the shared query instance untouched.
        byte[] sendCommandData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0x00, (short) 0x0040, EncodeUtil.encodeData(controlBodyBytes, DeviceApplication.getInstantce().key));
        String controlSequenceString = forSequenceString(crystalProtocol);
        //因为存放的键为序列号，返回数据时对比序列号是否存在，只有存在的时候进行处理，不存在不处理
        controlButton3Map.put(controlSequenceString, controlChangeModel);
        // Sent to whatever deviceAddress the last query stored.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendCommandData, false);
    }

    /**
     * 开始查询按钮状态
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("");
        // Starts the two-step query chain; requestLCM15Data follows from the master reply.
        requestMASTERData();
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home_button3;
    }

    /**
     * Tells the user the button state is still unknown; it starts no query.
     */
    private void showWaitQueryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.function_query_cue);
        //确定
        builder.setPositiveButton(R.string.ble_operation_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 关闭所有导气阀
     */
    private void requestCloseAllDrain() {
        // Unboxes the recorded state, so an entry must exist, which onClick checks first. Nothing
        // is sent unless the total valve is recorded as on.
        if(llButton3State.get(ll_homebutton3_total_drain) == (byte)1){
            ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_total_drain,
                    tv_homebutton3_total_drain, iv_homebutton3_total_drain, v_homebutton3_total_drain,
                    R.mipmap.drainage_valve_close, (byte)0);
            sendControl("", new byte[]{1,1}, new byte[]{0,0}, controlChangeModel);
        }
    }
    /**
     * 关闭所有泵
     */
    private void requestCloseAllPump() {
        // Same guard as requestCloseAllDrain: nothing is sent unless the pump switch is recorded
        // as on, and an entry must exist for the unboxing.
        if(llButton3State.get(ll_homebutton3_pump_control) == (byte)1){
            ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton3_pump_control,
                    tv_homebutton3_pump_control, iv_homebutton3_pump_control, v_homebutton3_pump_control,
                    R.mipmap.waterpump_close, (byte)0);
            sendControl("", new byte[]{}, new byte[]{0}, controlChangeModel);
        }
    }

    /**
     * One button's four views plus the icon and state to apply if its control succeeds; it stays
     * in controlButton3Map until then.
     */
    class ControlChangeModel{
        LinearLayout linearLayout;//控制成功返回需要改变的布局
        TextView textView;//控制成功返回需要改变的文字
        ImageView imageView;
        View view_line;
        Integer imageId;//需要更换的图片ID
        byte state;//需要将控制按钮变成的状态,是否变亮的状态

        public ControlChangeModel(LinearLayout linearLayout, TextView textView, ImageView imageView,
                                  View view_line, int imageId, byte state) {
            this.linearLayout = linearLayout;
            this.textView = textView;
            this.imageView = imageView;
            this.view_line = view_line;
            this.imageId = imageId;
            this.state = state;
        }
    }
}
