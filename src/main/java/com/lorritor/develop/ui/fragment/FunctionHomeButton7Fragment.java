/*
 * Shows nine toggle rows for a Bluetooth LE device, reads their current states from the device and
 * sends on/off commands when a row is tapped. requestQueryStart begins a four-step query chain,
 * and mHandler sends each next step when the reply whose sequence matches sequenceString arrives,
 * decoding the body into row states through changeButtonState. Replies reach the fragment as local
 * broadcasts that the receiver forwards to mHandler. changeButtonState records each row's state in
 * llButton3State; onClick reads it to choose the opposite command, checks the power and pump
 * flags, and calls sendControl, which keeps a ControlChangeModel under the command's sequence so
 * the row changes only after a successful reply. The receiver lives from initAllMembersView to
 * onDestroyView, and mDestoryViewed stops handler work once the views are gone.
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
 * Extends BaseFunctionButtonFragment, which supplies mContext and mActivity and the
 * initAllMembersView, getContentViewId and requestQueryStart hooks overridden here.
 */
public class FunctionHomeButton7Fragment extends BaseFunctionButtonFragment {


    /**
     * Each row has four views filled by the view binder: the clickable container, which is also
     * the key in llButton3State, the icon, the label, and an underline view restyled by
     * changeButtonState.
     */
    LinearLayout ll_homebutton3_pump_control;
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

    LinearLayout ll_homebutton3_manual_mode;
    ImageView iv_homebutton3_manual_mode;
    TextView tv_homebutton3_manual_mode;
    View v_homebutton3_manual_mode;

    LinearLayout ll_homebutton3_tang;
    ImageView iv_homebutton3_tang;
    TextView tv_homebutton3_tang;
    View v_homebutton3_tang;

    LinearLayout ll_homebutton3_gating_linkage;
    ImageView iv_homebutton3_gating_linkage;
    TextView tv_homebutton3_gating_linkage;
    View v_homebutton3_gating_linkage;

    LinearLayout ll_homebutton3_drain_all;
    ImageView iv_homebutton3_drain_all;
    TextView tv_homebutton3_drain_all;
    View v_homebutton3_drain_all;

    LinearLayout ll_homebutton3_power;
    ImageView iv_homebutton3_power;
    TextView tv_homebutton3_power;
    View v_homebutton3_power;



    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFunctionListener mListener;

    /**
     * Last known state per row container: absent until a query or control reply has set it, 0x00
     * for off, otherwise the state byte passed to changeButtonState (0x01, or 0x03 for manual
     * mode). onClick reads it to pick the command that flips the row.
     */
    private Map<LinearLayout, Byte> llButton3State;
    boolean press[] = new boolean[9];
    /**
     * Holds the fragment most recently built by newInstance; each call replaces it.
     */
    private static FunctionHomeButton7Fragment instance;
    /**
     * Shared by all four query requests, and its sequence after each build is copied to
     * sequenceString; control commands use a new CrystalProtocol each time instead.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();
    /**
     * Read from preferences by the first three query steps and reused as is by requestRS32Data and
     * sendControl.
     */
    private String deviceAddress;
    /**
     * Pending control commands keyed by sequence string: sendControl adds an entry and the handler
     * removes it only when a success reply with the same sequence arrives.
     */
    Map<String, ControlChangeModel> controlButton3Map = new HashMap<>();

    /**
     * Builds the fragment with both strings in its arguments and records it in the static instance
     * field.
     */
    public static FunctionHomeButton7Fragment newInstance(String param1, String param2) {
        instance = new FunctionHomeButton7Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Arguments exist only when the fragment was made through newInstance; otherwise mParam1 and
     * mParam2 stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * mListener is set only when the host implements OnFunctionListener, yet the handler calls it
     * directly when the manual-mode state changes. mActivity is a cast to BaseActivity, so any
     * other host type throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            if (context instanceof OnFunctionListener) {
                mListener = (OnFunctionListener) context;
                LogUtil.d("");
            }
            mContext = context;
            mActivity = ((BaseActivity) getActivity());
        }
    }

    /**
     * Drops the references to the host so a detached fragment no longer keeps the activity or its
     * listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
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

    /**
     * Called by the base class while the view is set up: it clears mDestoryViewed so mHandler
     * handles replies again, subscribes the receiver, and starts llButton3State empty, so every
     * row counts as unqueried until the query chain answers.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        mDestoryViewed = false;


        // add the action
        IntentFilter filter = new IntentFilter();
        // Both actions come from DeviceApplication by type code; the receiver then tells replies
        // apart by comparing the action with fixed strings.
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());

        // Registered through mContext, set in onAttach; onDestroyView unregisters through the same
        // manager, so registration is paired with each view lifetime.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

        // 初始化按钮状态
        llButton3State = new HashMap<>();
    }

    /**
     * The flag is set before unregistering so any message already queued on mHandler is ignored
     * rather than touching views being torn down.
     */
    @Override
    public void onDestroyView() {
        mDestoryViewed = true;

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);

        super.onDestroyView();
    }



    /**
     * Describes the display change to apply to one row once the device confirms a control command:
     * the row's four views plus the icon and state byte later passed to changeButtonState.
     */
    class ControlChangeModel{
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        Integer imageId;
        /**
         * 0x00 makes the row look off; any other value makes it look pressed and is stored
         * unchanged in llButton3State.
         */
        byte state;
        public ControlChangeModel(LinearLayout linearLayout, TextView textView, ImageView imageView, View view_line, int imageId, byte state) {
            this.linearLayout = linearLayout;
            this.textView = textView;
            this.imageView = imageView;
            this.view_line = view_line;
            this.imageId = imageId;
            this.state = state;
        }
    }

    private static final long REFRESH_PERIOD = 1600;
    /**
     * Sequence of the most recent request that went through forSequenceString, whether query or
     * control; a query reply with any other sequence is dropped.
     */
    private String sequenceString;
    /**
     * The query step waiting for its reply: 1 requestSystemData, 2 requestMASTERData, 3
     * requestLCM15Data, 4 requestRS32Data. The handler uses it to decide how to read the reply
     * body and which step to send next.
     */
    private int requestPoint = 0;

    /**
     * True between onDestroyView and the next initAllMembersView; while set, handleMessage returns
     * at once.
     */
    private boolean mDestoryViewed = false;

    /**
     * Only forwards the raw reply bytes to mHandler, with what = 1 for query replies and 2 for
     * control replies; all parsing and view changes happen in handleMessage.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent carries nothing to forward.
            if(intent == null) return;
            if(intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")){
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                // The byte array travels in msg.obj and is cast back to byte[] in handleMessage.
                Message  msg = new Message();
                msg.what = 1;
                msg.obj = data;
                mHandler.sendMessage(msg);

            }else if(intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")){
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                Message  msg = new Message();
                msg.what = 2;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that constructs the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the views were destroyed are discarded, because every
            // branch below restyles views.
            if (mDestoryViewed) { return; }
            switch (msg.what) {
                case 1:
                    // -----------------------------得到查询请求---------------------------------
                    byte[] data = (byte[]) msg.obj;
                    // Holds the four sequence bytes copied out of the reply frame.
                    byte[] seq = new byte[4];
                    byte[] before;
                    // A separate protocol object used only for parsing, so the shared
                    // crystalProtocol used for sending is left alone.
                    CrystalProtocol crystalProtocol1 = new CrystalProtocol();

                    // 得到发送的数据
                    before = crystalProtocol1.befoeEscape(data, 1, data.length - 1);
                    // The sequence occupies the four bytes at indexes 5 to 8 of the unescaped
                    // frame; it is turned into a string so it can be compared with sequenceString.
                    for (int i = 0; i < 4; i++) {
                        // 从数据中得到流水号
                        seq[i] = before[i + 5];
                    }
                    // 当前请求数据的流水号
                    String sequence = crystalProtocol1.getStringFromBytesArray(seq);

                    // 取出监听的流水号和请求数据的流水号比较，不相等直接抛弃，相等继续执行
                    if(!sequence.equals(sequenceString)) return;

                    // 解析返回的数据得到响应消息体
                    CommonResponseBody bodyResponse = new CommonResponseBody();
                    // isSuccess reads the raw reply bytes and returns 0 on success. For steps 1 to
                    // 3 any other result still moves on to the next step, so one failed query does
                    // not stop the chain; a failed step 4 simply ends it.
                    int result = ResponseUtil.isSuccess(bodyResponse, data);

                    // 如果响应成功
                    if(result == 0){
                        
                        // 将得到的数据解析得到body
                        byte[] body = crystalProtocol1.parseProtocolBody(before);

                        // 得到系统设置的状态
                        if(requestPoint == 1) {
                            // Step 1: the bytes at indexes 9 and 10 form the power value, 0x0000
                            // for off and 0x0001 for on, and isCloseAll follows it because onClick
                            // refuses most opening commands while it is true. Any other value
                            // leaves the power row and isCloseAll unchanged.
                            short systemState = BytesUtil.byte2short(new byte[]{body[9], body[10]});
                            LogUtil.d(crystalProtocol1.getStringFromBytesArray(body));

                            if(systemState == 0x0000){
                                isCloseAll = true;
                                changeButtonState(ll_homebutton3_power,iv_homebutton3_power,tv_homebutton3_power,v_homebutton3_power, R.mipmap.switch_close, (byte) systemState);
                            }else if(systemState == 0x0001){
                                isCloseAll = false;
                                changeButtonState(ll_homebutton3_power,iv_homebutton3_power,tv_homebutton3_power,v_homebutton3_power, R.mipmap.switch_open, (byte) systemState);
                            }

                            // Sent only after the power row is updated, so requestPoint becomes 2
                            // once step 1 is fully handled.
                            requestMASTERData();

                        }else if(requestPoint == 2){
                            // 得到模块的状态 并设置相应的按钮状态
                            byte model = (byte) (0xFF & body[body.length - 7]);

                            // Step 2 reads its fields from the end of the body: mode 7 bytes from
                            // the end, pump 3, drain 2 and tang 1. Modes 0x00 to 0x02 all display
                            // and store the mode row as 0x00, so onClick will later send 0x03;
                            // only 0x03 shows it on.
                            if(model==(byte)0x00 || model==(byte)0x01 || model==(byte)0x02){
                                changeButtonState(ll_homebutton3_manual_mode,iv_homebutton3_manual_mode,tv_homebutton3_manual_mode,v_homebutton3_manual_mode, R.mipmap.watertank_close, (byte) 0x00);
                                // Tells the host to hide its last button fragment; the 0x03 branch
                                // asks it to show it.
                                mListener.isShowLastButtonFragment(false);
                            }else if(model==(byte)0x03){
                                changeButtonState(ll_homebutton3_manual_mode,iv_homebutton3_manual_mode,tv_homebutton3_manual_mode,v_homebutton3_manual_mode, R.mipmap.watertank_open, model);
                                mListener.isShowLastButtonFragment(true);
                            }
                            // Stores the mode byte even when it matched neither branch above.
                            totalModel = model;

                            // 得到水泵和排水阀的状态
                            byte pumpState = (byte) (0xFF & body[body.length - 3]);

                            // 0x00 also sets isCloseAllPump, which blocks opening pump_in and
                            // pump_out; other values than 0x00 and 0x01 leave the row and the flag
                            // as they were.
                            if(pumpState==(byte) 0x00){
                                changeButtonState(ll_homebutton3_pump_control,iv_homebutton3_pump_control,tv_homebutton3_pump_control,v_homebutton3_pump_control, R.mipmap.waterpump_close, pumpState);
                                isCloseAllPump = true;
                            }else if(pumpState==(byte) 0x01){
                                changeButtonState(ll_homebutton3_pump_control,iv_homebutton3_pump_control,tv_homebutton3_pump_control,v_homebutton3_pump_control, R.mipmap.waterpump_open, pumpState);
                                isCloseAllPump = false;
                            }

                            byte drainState = (byte) (0xFF & body[body.length - 2]);

                            // Drain values fold into two display states: 0x00, 0x04 and 0x05
                            // become off, 0x01 to 0x03 become on and are stored as 0x01 so onClick
                            // sees a plain on/off value. For example 0x02 shows the open valve
                            // icon and stores 0x01.
                            if(drainState==(byte) 0x00 || drainState==(byte) 0x04 || drainState==(byte) 0x05){
                                changeButtonState(ll_homebutton3_drain_all,iv_homebutton3_drain_all,tv_homebutton3_drain_all,v_homebutton3_drain_all, R.mipmap.drainage_valve_close, (byte) 0x00);
                            }else if(drainState==(byte) 0x01 || drainState==(byte) 0x02 || drainState==(byte) 0x03){
                                changeButtonState(ll_homebutton3_drain_all,iv_homebutton3_drain_all,tv_homebutton3_drain_all,v_homebutton3_drain_all, R.mipmap.drainage_valve_open, (byte) 0x01);
                            }

                            byte tang = (byte) (0xFF & body[body.length - 1]);

                            // Only 0x00 and 0x01 change the tang row; any other value leaves it as
                            // it was.
                            if(tang == (byte) 0x00){
                                changeButtonState(ll_homebutton3_tang,iv_homebutton3_tang,tv_homebutton3_tang,v_homebutton3_tang, R.mipmap.tang_close, tang);
                            }else if(tang == (byte) 0x01){
                                changeButtonState(ll_homebutton3_tang,iv_homebutton3_tang,tv_homebutton3_tang,v_homebutton3_tang, R.mipmap.tang_open, tang);
                            }

                            // Continues the chain with step 3.
                            requestLCM15Data();

                        }else if(requestPoint == 3){
                            // 得到继电器的状态  并设置相应按钮的状态
                            short device = BytesUtil.byte2short(new byte[]{body[9], body[10]});
                            // Step 3: the bytes at indexes 9 and 10 set the total_drain row, whose
                            // open command in onClick uses type bytes 0x01 0x01.
                            if(device==0x0000){
                                changeButtonState(ll_homebutton3_total_drain,iv_homebutton3_total_drain,tv_homebutton3_total_drain,v_homebutton3_total_drain, R.mipmap.inverter_close, (byte) device);
                            }else if(device==0x0001){
                                changeButtonState(ll_homebutton3_total_drain,iv_homebutton3_total_drain,tv_homebutton3_total_drain,v_homebutton3_total_drain, R.mipmap.inverter_open, (byte) device);
                            }

                            // The gating value is read only when the body is longer than 10 bytes,
                            // from its last two bytes; a 13-byte body, for instance, uses indexes
                            // 11 and 12. A shorter body leaves the gating row unchanged, and
                            // possibly still unqueried.
                            if(body.length>10) {
                                short gating = BytesUtil.byte2short(new byte[]{body[body.length - 2], body[body.length - 1]});
                                if(gating==0x0000){
                                    changeButtonState(ll_homebutton3_gating_linkage,iv_homebutton3_gating_linkage,tv_homebutton3_gating_linkage,v_homebutton3_gating_linkage, R.mipmap.door_close, (byte) gating);
                                }else if(gating==0x0001){
                                    changeButtonState(ll_homebutton3_gating_linkage,iv_homebutton3_gating_linkage,tv_homebutton3_gating_linkage,v_homebutton3_gating_linkage, R.mipmap.door_open, (byte) gating);
                                }
                            }

                            // Continues the chain with step 4.
                            requestRS32Data();

                        }else if(requestPoint == 4){
                            // Step 4, the last: bytes 9 and 10 give the pump_in value and bytes 11
                            // and 12 the pump_out value, each folded like the drain value (0, 4, 5
                            // off; 1, 2, 3 on). No further request follows.
                            short pump = BytesUtil.byte2short(new byte[]{body[9],body[10]});
                            if(pump==(short) 0x00 || pump==(short) 0x04 || pump==(short) 0x05){
                                changeButtonState(ll_homebutton3_pump_in,iv_homebutton3_pump_in,tv_homebutton3_pump_in,v_homebutton3_pump_in, R.mipmap.waterpump_close, (byte) 0x00);
                            }else if(pump==(short) 0x01 || pump==(short) 0x02 || pump==(short) 0x03){
                                changeButtonState(ll_homebutton3_pump_in,iv_homebutton3_pump_in,tv_homebutton3_pump_in,v_homebutton3_pump_in, R.mipmap.waterpump_open, (byte) 0x01);
                            }

                            pump = BytesUtil.byte2short(new byte[]{body[11],body[12]});
                            if(pump==(short) 0x00 || pump==(short) 0x04 || pump==(short) 0x05){
                                changeButtonState(ll_homebutton3_pump_out,iv_homebutton3_pump_out,tv_homebutton3_pump_out,v_homebutton3_pump_out, R.mipmap.waterpump_close, (byte) 0x00);
                            }else if(pump==(short) 0x01 || pump==(short) 0x02 || pump==(short) 0x03){
                                changeButtonState(ll_homebutton3_pump_out,iv_homebutton3_pump_out,tv_homebutton3_pump_out,v_homebutton3_pump_out, R.mipmap.waterpump_open, (byte) 0x01);
                            }
                        }
                    }else if(requestPoint == 1){
                        // 查询失败时继续查询下一项
                        requestMASTERData();
                    }else if(requestPoint == 2){
                        requestLCM15Data();
                    }else if(requestPoint == 3){
                        // A failed step 3 still asks for step 4; a failed step 4 matches none of
                        // these branches, so nothing more is sent.
                        requestRS32Data();
                    }

                    // Without this break the query reply would fall into the control-reply branch
                    // below.
                    break;
                case 2:
                    // ---------------------------------得到控制消息---------------------------------
                    LogUtil.d("");
                    byte[] unescapedControl;
                    byte[] seq1;
                    // Control replies use the same framing as query replies: unescape from the
                    // second byte on and read the sequence from bytes 5 to 8.
                    byte[] byte_data = (byte[]) msg.obj;
                    seq1 = new byte[4];
                    CrystalProtocol crystalProtocol2 = new CrystalProtocol();

                    // 解析数据得到报文体
                    unescapedControl = crystalProtocol2.befoeEscape(byte_data, 1, byte_data.length - 1);
                    for (int i = 0; i < 4; i++) {
                        seq1[i] = unescapedControl[i + 5];
                    }

                    // 得到返回的数据的流水号
                    String controlSequence = crystalProtocol2.getStringFromBytesArray(seq1);
                    // Only replies to commands sent by sendControl have an entry; any other
                    // sequence is logged and ignored.
                    if(!controlButton3Map.containsKey(controlSequence)) {
                        LogUtil.d(controlSequence);
                        return;
                    }
                    // 解析报文得到返回消息的结果
                    CommonResponseBody commonControlResponse1 = new CommonResponseBody();
                    // Result 0 applies the stored change and result 7 shows an error toast; for
                    // any other value nothing happens. On every failure the map entry is kept and
                    // the row keeps its old look.
                    int controlResult = ResponseUtil.isSuccess(commonControlResponse1, byte_data);

                    // 判断返回消息发送给是否成功
                    if(controlResult == 0){

                        // 操作并且改变操作控件的显示
                        ControlChangeModel model = controlButton3Map.get(controlSequence);
                        LogUtil.d("");
                        // The row changes only now, after the device confirms, so llButton3State
                        // follows confirmed states rather than requested ones.
                        changeButtonState(model.linearLayout, model.imageView, model.textView, model.view_line, model.imageId, model.state);

                        // 如果当前改变的控件是模块的控制 判断模块的状态是否是3 如果是显示最下面一栏出风控制按钮
                        if(model.linearLayout == ll_homebutton3_manual_mode){
                            // Confirming the manual-mode row also drives the host's last button
                            // fragment: state 0x03 shows it and 0x00 hides it.
                            if(model.state == 0x00){
                                mListener.isShowLastButtonFragment(false);
                            }else if(model.state == 0x03){
                                mListener.isShowLastButtonFragment(true);
                            }
                        }

                        // 移除当前请求的数据
                        controlButton3Map.remove(controlSequence);

                        // 如果打开了泵 就设置泵的开关状态 为了控制对水泵入水口和出水口的控制
                        if(isFromPumpOpen){
                            // The pump flag flips only on a confirmed reply, so pump_in and
                            // pump_out stay locked until the device accepts the pump-on command.
                            // isFromPumpOpen is cleared by the first successful control reply,
                            // whichever row that reply belongs to.
                            isCloseAllPump = false;
                            isFromPumpOpen = false;
                        }

                    }else if(controlResult == 7){
                        // 如果回复消息中的结果有误 则弹出提示消息提示错误
                        ToastUtil.show(mContext, R.string.error_0007);
                    }

                    break;
            }
        }
    };

    /* isCloseAllPump  泵开关的状态
       isFromPumpOpen  是否刚发出开泵指令
    */
    private boolean isCloseAllPump = true;
    /**
     * Set by onClick when a pump-on command is sent, and read by the next successful control
     * reply.
     */
    private boolean isFromPumpOpen = false;

    /* isCloseAll  总开关的状态
    */
    private boolean isCloseAll = true;

    /* isCloseAllDrain  排水总阀状态
       isFromDrainOpen  是否发出过打开排水总阀的指令
    */
    private boolean isCloseAllDrain = true;
    private boolean isFromDrainOpen = false;
    private boolean isNotOpenAllDrain = false;

    /**
     * Raw mode byte from the latest step 2 reply.
     */
    private byte totalModel = 0;

    /**
     * Each row follows one pattern: with no entry in llButton3State the wait dialog appears;
     * otherwise the stored state selects the command that flips it, opening commands mostly
     * require power on (isCloseAll false), and the ControlChangeModel handed to sendControl holds
     * the look applied after confirmation. A stored state other than the two expected ones also
     * shows the wait dialog.
     */
    public void onClick(View view) {
        String hex;
        byte[] type;
        byte[] content;
        ControlChangeModel model;
        switch (view.getId()){
            case R.id.ll_homebutton3_pump_control:
                // The null check has to come first: the comparisons below unbox the Byte, which
                // would throw NullPointerException for a row that has not been queried yet.
                if(llButton3State.get(ll_homebutton3_pump_control)==null){
                    showWaitQueryDialog();
                    return;
                }

                if(llButton3State.get(ll_homebutton3_pump_control)==(byte)0x01){
                    // Setting the flag at once, before the device answers, makes onClick refuse to
                    // open pump_in and pump_out immediately.
                    isCloseAllPump = true;
                    requestCloseAllPump();

                }else if(llButton3State.get(ll_homebutton3_pump_control)==(byte)0x00){

                    // 判断总开关状态 是否打开了电源
                    if(isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                        return;
                    }

                    // Marks the pending command as pump-on, so the success reply can clear
                    // isCloseAllPump.
                    isFromPumpOpen = true;

                    hex = "";
                    type = new byte[]{};
                    content = new byte[]{0x01};
                    model = new ControlChangeModel(ll_homebutton3_pump_control, tv_homebutton3_pump_control, iv_homebutton3_pump_control, v_homebutton3_pump_control, R.mipmap.waterpump_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }

                break;
            case R.id.ll_homebutton3_drain_all:
                if(llButton3State.get(ll_homebutton3_drain_all)==null){
                    showWaitQueryDialog();
                    return;
                }

                if(llButton3State.get(ll_homebutton3_drain_all)==(byte)0x01){

                    hex = "";
                    type = new byte[]{};
                    // Closing drain_all is allowed without the power check that opening needs.
                    content = new byte[]{0x00};
                    model = new ControlChangeModel(ll_homebutton3_drain_all, tv_homebutton3_drain_all, iv_homebutton3_drain_all, v_homebutton3_drain_all, R.mipmap.drainage_valve_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                }else if(llButton3State.get(ll_homebutton3_drain_all)==(byte)0x00){

                    // 判断总开关状态 是否打开了电源
                    if(isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                        return;
                    }

                    hex = "";
                    type = new byte[]{};
                    content = new byte[]{0x01};
                    model = new ControlChangeModel(ll_homebutton3_drain_all, tv_homebutton3_drain_all, iv_homebutton3_drain_all, v_homebutton3_drain_all, R.mipmap.drainage_valve_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_gating_linkage:
                if(llButton3State.get(ll_homebutton3_gating_linkage)==null){
                    showWaitQueryDialog();
                    return;
                }

                // 判断总开关状态 是否打开了电源
                if(isCloseAll){
                    ToastUtil.show(mContext,R.string.function_open_power);
                    return;
                }

                // The power check above runs before the state test here, so even turning gating
                // linkage off needs power on.
                if(llButton3State.get(ll_homebutton3_gating_linkage)==(byte)0x01){

                    hex = "";
                    // Two type bytes followed by two content bytes; sendControl places the type
                    // bytes after a 0x00 separator.
                    type = new byte[]{0x01, 0x1c};
                    content = new byte[]{0x00, 0x00};
                    model = new ControlChangeModel(ll_homebutton3_gating_linkage, tv_homebutton3_gating_linkage, iv_homebutton3_gating_linkage, v_homebutton3_gating_linkage, R.mipmap.door_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                }else if(llButton3State.get(ll_homebutton3_gating_linkage)==(byte)0x00){

                    hex = "";
                    type = new byte[]{0x01, 0x1c};
                    content = new byte[]{0x00, 0x01};
                    model = new ControlChangeModel(ll_homebutton3_gating_linkage, tv_homebutton3_gating_linkage, iv_homebutton3_gating_linkage, v_homebutton3_gating_linkage, R.mipmap.door_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_tang:
                if(llButton3State.get(ll_homebutton3_tang)==null){
                    showWaitQueryDialog();
                    return;
                }

                // Tang is toggled without any power check in either direction.
                if(llButton3State.get(ll_homebutton3_tang)==(byte)0x01){

                    hex = "";
                    type = new byte[]{};
                    content = new byte[]{0x00};
                    model = new ControlChangeModel(ll_homebutton3_tang, tv_homebutton3_tang, iv_homebutton3_tang, v_homebutton3_tang, R.mipmap.tang_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                }else if(llButton3State.get(ll_homebutton3_tang)==(byte)0x00){

                    hex = "";
                    type = new byte[]{};
                    content = new byte[]{0x01};
                    model = new ControlChangeModel(ll_homebutton3_tang, tv_homebutton3_tang, iv_homebutton3_tang, v_homebutton3_tang, R.mipmap.tang_open, (byte) 0x01);
                    sendControl(hex, type, content, model);

                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_pump_in:
                if(llButton3State.get(ll_homebutton3_pump_in)==null){
                    showWaitQueryDialog();
                    return;
                }

                if(llButton3State.get(ll_homebutton3_pump_in)==(byte)0x01){

                    hex = "";
                    type = new byte[]{0x01, 0x03};
                    content = new byte[]{0x00, 0x00};
                    model = new ControlChangeModel(ll_homebutton3_pump_in, tv_homebutton3_pump_in, iv_homebutton3_pump_in, v_homebutton3_pump_in, R.mipmap.waterpump_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                }else if(llButton3State.get(ll_homebutton3_pump_in)==(byte)0x00){

                    // 判断总开关状态 是否打开了电源
                    if(isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                        return;
                    }

                    // 泵未打开时 水泵入水口和出水口不可控制
                    if(isCloseAllPump){
                        ToastUtil.show(mContext,R.string.function_open_pump);
                        return;
                    }

                    // Reached only with power on and isCloseAllPump false, which step 2 or a
                    // confirmed pump-on reply sets.
                    hex = "";
                    type = new byte[]{0x01, 0x03};
                    content = new byte[]{0x00, 0x01};
                    model = new ControlChangeModel(ll_homebutton3_pump_in, tv_homebutton3_pump_in, iv_homebutton3_pump_in, v_homebutton3_pump_in, R.mipmap.waterpump_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_pump_out:
                if(llButton3State.get(ll_homebutton3_pump_out)==null){
                    showWaitQueryDialog();
                    return;
                }

                if(llButton3State.get(ll_homebutton3_pump_out)==(byte)0x01){

                    hex = "";
                    type = new byte[]{0x01, 0x04};
                    content = new byte[]{0x00, 0x00};
                    model = new ControlChangeModel(ll_homebutton3_pump_out, tv_homebutton3_pump_out, iv_homebutton3_pump_out, v_homebutton3_pump_out, R.mipmap.waterpump_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                }else if(llButton3State.get(ll_homebutton3_pump_out)==(byte)0x00){

                    // 判断总开关状态 是否打开了电源
                    if(isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                        return;
                    }

                    // 泵未打开时 水泵入水口和出水口不可控制
                    if(isCloseAllPump){
                        ToastUtil.show(mContext,R.string.function_open_pump);
                        return;
                    }

                    hex = "";
                    type = new byte[]{0x01, 0x04};
                    content = new byte[]{0x00, 0x01};
                    model = new ControlChangeModel(ll_homebutton3_pump_out, tv_homebutton3_pump_out, iv_homebutton3_pump_out, v_homebutton3_pump_out, R.mipmap.waterpump_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_manual_mode:
                if(llButton3State.get(ll_homebutton3_manual_mode)==null){
                    showWaitQueryDialog();
                    return;
                }

                // Manual mode is compared with 0x03, not 0x01, matching the value that step 2 and
                // confirmed replies store for its on state.
                if(llButton3State.get(ll_homebutton3_manual_mode)==(byte)0x03){

                    hex = "";
                    type = new byte[]{};
                    content = new byte[]{0x00};
                    model = new ControlChangeModel(ll_homebutton3_manual_mode, tv_homebutton3_manual_mode, iv_homebutton3_manual_mode, v_homebutton3_manual_mode, R.mipmap.watertank_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                }else if(llButton3State.get(ll_homebutton3_manual_mode)==(byte)0x00){

                    if(isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                        return;
                    }

                    hex = "";
                    type = new byte[]{};
                    content = new byte[]{0x03};
                    model = new ControlChangeModel(ll_homebutton3_manual_mode, tv_homebutton3_manual_mode, iv_homebutton3_manual_mode, v_homebutton3_manual_mode, R.mipmap.watertank_open, (byte) 0x03);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_total_drain:
                if(llButton3State.get(ll_homebutton3_total_drain)==null){
                    showWaitQueryDialog();
                    return;
                }

                // Closing goes through requestCloseAllDrain, which checks the stored state again
                // before sending.
                if(llButton3State.get(ll_homebutton3_total_drain)==(byte)0x01){

                    // Set before the close request is sent, without waiting for the reply.
                    isCloseAllDrain = true;

                    requestCloseAllDrain();

                }else if(llButton3State.get(ll_homebutton3_total_drain)==(byte)0x00){

                    // 判断总开关状态 是否打开了电源
                    if(isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                        return;
                    }

                    // Both flags are raised before the open command is sent.
                    isFromDrainOpen = true;
                    isNotOpenAllDrain = true;

                    hex = "";
                    type = new byte[]{0x01, 0x01};
                    content = new byte[]{0x00, 0x01};
                    model = new ControlChangeModel(ll_homebutton3_total_drain, tv_homebutton3_total_drain, iv_homebutton3_total_drain, v_homebutton3_total_drain, R.mipmap.inverter_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton3_power:

                if(llButton3State.get(ll_homebutton3_power)==null){
                    showWaitQueryDialog();
                    return;
                }

                // Power commands add the hex prefix "FFFF" before the 0x00 separator and use type
                // bytes 0x01 0x08.
                if(llButton3State.get(ll_homebutton3_power)==(byte)0x01){

                    hex = "FFFF";
                    type = new byte[]{0x01, 0x08};
                    content = new byte[]{0x00};
                    model = new ControlChangeModel(ll_homebutton3_power, tv_homebutton3_power, iv_homebutton3_power, v_homebutton3_power, R.mipmap.switch_close, (byte) 0x00);
                    sendControl(hex, type, content, model);
                    // isCloseAll changes as soon as the command is sent, not on the reply, so the
                    // other rows' power checks react at once.
                    isCloseAll = true;

                }else if(llButton3State.get(ll_homebutton3_power)==(byte)0x00){

                    hex = "FFFF";
                    type = new byte[]{0x01, 0x08};
                    content = new byte[]{0x01};
                    model = new ControlChangeModel(ll_homebutton3_power, tv_homebutton3_power, iv_homebutton3_power, v_homebutton3_power, R.mipmap.switch_open, (byte) 0x01);
                    sendControl(hex, type, content, model);
                    isCloseAll = false;

                }else {
                    showWaitQueryDialog();
                }
                break;
        }
    }

    // 查询系统设置的状态
    private void requestSystemData() {
        // Starts the query chain at step 1 and reads the address fresh from preferences; commandId
        // parses "0050" as hex, which gives 80.
        requestPoint = 1;

        DeviceApplication.getInstantce().getSpUtil();

        deviceAddress  = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

        short commandId = Short.parseShort("0050", 16);

        RequestDataModel getSystemSetting = new RequestDataModel("FFFF", "0108", "");
        // The RequestDataModel text is converted with hexToByteArray and framed by the shared
        // crystalProtocol; the sequence is recorded before sending, so sequenceString is already
        // set when the reply arrives.
        byte[] bytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil.hexToByteArray(getSystemSetting.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, bytes, false);
    }

    // 查询模式、水泵和排水阀的状态
    private void requestMASTERData() {
        // Step 2 uses the same command id and shared protocol, with its own request model.
        requestPoint = 2;

        DeviceApplication.getInstantce().getSpUtil();

        deviceAddress  = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

        short commandId = Short.parseShort("0050", 16);

        RequestDataModel model = new RequestDataModel("", "", "5105");
        byte[] bytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, bytes, false);

    }

    // 查询继电器的状态
    private void requestLCM15Data() {
        // Step 3, sent after step 2's reply or failure.
        requestPoint = 3;

        DeviceApplication.getInstantce().getSpUtil();

        deviceAddress  = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

        short commandId = Short.parseShort("0050", 16);

        RequestDataModel model = new RequestDataModel("", "0101", "");
        byte[] bytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, bytes, false);
    }

    // 查询水泵的状态
    private void requestRS32Data() {
        // Step 4 does not reread the address; it sends to the deviceAddress left by the earlier
        // steps of the chain.
        requestPoint = 4;

        short commandId = Short.parseShort("0050", 16);

        RequestDataModel model = new RequestDataModel("", "0103", "0104");
        byte[] bytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, bytes, false);
    }

    // 得到请求数据的流水号 并记录为当前监听的流水号
    private String forSequenceString(CrystalProtocol protocol) {
        // Overwrites sequenceString for queries and controls alike, so a control sent while a
        // query is pending replaces the sequence that query's reply is checked against.
        sequenceString = protocol.getSequenceString();
        return sequenceString;
    }

    // 改变控制控件的状态
    private void changeButtonState(LinearLayout linearLayout, ImageView imageView, TextView textView, View view, int imageId, byte state) {
        // Off and on differ in background, text colour and underline, and the icon is set from
        // imageId in both cases. The only writes to llButton3State in the fragment happen here, so
        // each row gains its state through this method.
        if (state == (byte) 0x00) {
            linearLayout.setBackgroundResource(R.drawable.bt_function_unpress);
            textView.setTextColor(getResources().getColor(R.color.colorBlack_five));
            view.setBackgroundResource(R.drawable.line_unpress);
            llButton3State.put(linearLayout, (byte) 0x00);
        } else {
            linearLayout.setBackgroundResource(R.drawable.bt_function_press);
            textView.setTextColor(getResources().getColor(R.color.color_positive));
            view.setBackgroundResource(R.drawable.line_press);
            // Stores the state byte itself, so the mode row keeps 0x03 while the other rows keep
            // 0x01.
            llButton3State.put(linearLayout, state);
        }

        imageView.setImageResource(imageId);
    }

    // 发送指定的控制指令 并记录回复成功后要改变的控件
    private void sendControl(String hex, byte[] type, byte[] content, ControlChangeModel model) {
        // cmd is the prefix bytes, one 0x00, then the type bytes. With hex "FFFF" and type {0x01,
        // 0x08} its length is 2 + 2 + 1 = 5, giving FF FF 00 01 08.
        byte[] bytes = DataUtil.hexToByteArray(hex);
        byte[] cmd = new byte[bytes.length + type.length + 1];

        for (int i = 0; i < bytes.length; i++) {
            cmd[i] = bytes[i];
        }
        cmd[bytes.length] = (byte) 0x00;
        for (int i = bytes.length + 1; i < cmd.length; i++) {
            cmd[i] = type[i - bytes.length - 1];
        }
        CrystalBodyControl body = new CrystalBodyControl();
        CrystalProtocol protocol = new CrystalProtocol();
        // The body is built from cmd and content, encoded with the application's key and framed
        // with command id 64 (0x40), whereas the queries use 0x50.
        byte[] sendData = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 64, EncodeUtil.encodeData(body.getControlBodyBytes(cmd,  content), DeviceApplication.getInstantce().key));
        String sequence = forSequenceString(protocol);
        // Registered before sending, so the reply, which looks its sequence up in
        // controlButton3Map, finds the entry.
        controlButton3Map.put(sequence, model);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }


    // 显示 查询还未返回数据 请不要操作提示
    private void showWaitQueryDialog() {
        // Tells the user that the row's state has not been read yet; the only button just
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.function_query_cue);
        builder.setPositiveButton(R.string.ble_operation_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    // 请求关闭排水管线
    private void requestCloseAllDrain() {

        // Sends only when the row is stored as on and does nothing otherwise; the stored value is
        // non-null here because onClick has already checked it.
        if (llButton3State.get(ll_homebutton3_total_drain) == (byte) 0x01) {

            String hex= "";
            byte[] type = new byte[]{0x01, 0x01};
            byte[] content = new byte[]{0x00, 0x00};
            ControlChangeModel model = new ControlChangeModel(ll_homebutton3_total_drain, tv_homebutton3_total_drain, iv_homebutton3_total_drain, v_homebutton3_total_drain, R.mipmap.inverter_close, (byte) 0x00);
            sendControl(hex,type,content,model);
        }
    }


    // 请求关闭所有的泵
    private void requestCloseAllPump() {

        // Sends only when the pump row is stored as on; onClick has already set isCloseAllPump
        // before this runs.
        if(llButton3State.get(ll_homebutton3_pump_control)==(byte)0x01){

            String hex= "";
            byte[] type = new byte[]{};
            byte[] content = new byte[]{0x00};
            ControlChangeModel model = new ControlChangeModel(ll_homebutton3_pump_control, tv_homebutton3_pump_control, iv_homebutton3_pump_control, v_homebutton3_pump_control, R.mipmap.waterpump_close, (byte) 0x00);
            sendControl(hex,type,content,model);
        }
    }


    /**
     * Base-class hook that refreshes all rows: it only starts step 1, and the handler sends each
     * following step as the previous reply arrives.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("");
        requestSystemData();
    }

    @Override
    public int getContentViewId() {
        // Layout whose ids the view binder looks up.
        return R.layout.fragment_function_home_button7;
    }
}
