/*
 * Drives eight on/off buttons from device state read over BLE, and toggles a button by sending a
 * control frame when it is tapped. requestQueryStart sends a first query. Its response arrives as
 * a local broadcast, the receiver posts it to mHandler, and the handler sets six buttons, then
 * sends a second query whose response sets the remaining two. A tap reads the button's last
 * recorded state from llButton4State and asks for the opposite state through sendControl, which
 * files the intended result in controlButton4Map under the frame's sequence. The button changes
 * only when a successful control response with that sequence comes back. requestPoint and
 * sequenceString tie each query response to the request that is outstanding.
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
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Button state is written only through changeButtonState, whether it comes from a query response
 * or a confirmed control, so the map and the on-screen look always change together.
 */
public class FunctionHomeButton4Fragment extends BaseFunctionButtonFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Overwritten by every newInstance call, so it refers to the most recently created fragment.
     */
    private static FunctionHomeButton4Fragment instance = null;
    /**
     * Set only when the host context implements OnFunctionListener, otherwise it stays null.
     * Cleared again in onDetach.
     */
    private OnFunctionListener mListener;

    //==========================================================================
    //                                    控件
    //==========================================================================
    LinearLayout ll_homebutton4_valueA1;
    /**
     * Each button is a group of four views, bound by the view binder: layout, icon, label and
     * divider. The layout doubles as the button's key in llButton4State and in ControlChangeModel.
     */
    ImageView iv_homebutton4_valueA1;
    TextView tv_homebutton4_valueA1;
    View v_homebutton4_valueA1;

    LinearLayout ll_homebutton4_valueB1;
    ImageView iv_homebutton4_valueB1;
    TextView tv_homebutton4_valueB1;
    View v_homebutton4_valueB1;

    LinearLayout ll_homebutton4_valueC4;
    ImageView iv_homebutton4_valueC4;
    TextView tv_homebutton4_valueC4;
    View v_homebutton4_valueC4;

    LinearLayout ll_homebutton4_valueA2;
    ImageView iv_homebutton4_valueA2;
    TextView tv_homebutton4_valueA2;
    View v_homebutton4_valueA2;

    LinearLayout ll_homebutton4_valueB2;
    ImageView iv_homebutton4_valueB2;
    TextView tv_homebutton4_valueB2;
    View v_homebutton4_valueB2;

    LinearLayout ll_homebutton4_valueC5;
    ImageView iv_homebutton4_valueC5;
    TextView tv_homebutton4_valueC5;
    View v_homebutton4_valueC5;

    LinearLayout ll_homebutton4_dumpwithlight;
    ImageView iv_homebutton4_dumpwithlight;
    TextView tv_homebutton4_dumpwithlight;
    View v_homebutton4_dumpwithlight;

    LinearLayout ll_homebutton4_dumpwithstep;
    ImageView iv_homebutton4_dumpwithstep;
    TextView tv_homebutton4_dumpwithstep;
    View v_homebutton4_dumpwithstep;
    //=====================================================================
    //                              成员变量
    //=====================================================================
    /**
     * 记录每个操作按钮的状态
     */
    private Map<LinearLayout,Byte> llButton4State;
    boolean[] press = new boolean[9];

    private static final long REFRESH_PERIOD = 1500;

    //==========================================================================
    //                                  构造函数
    //==========================================================================

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static FunctionHomeButton4Fragment newInstance(String param1, String param2) {
        // The static instance is replaced here before the arguments are attached.
        instance = new FunctionHomeButton4Fragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        instance.setArguments(args);
        return instance;
    }

    /**
     * The framework needs this no-argument constructor to re-create the fragment. The parameters
     * then come only from the arguments bundle.
     */
    public FunctionHomeButton4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment was built with the bare constructor,
        // both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext and mActivity are stored whether or not the host is a listener, because the
        // dialog, the broadcast registration and the preference reads all go through mContext.
        if (context != null) {
            if (context instanceof OnFunctionListener) {
                mListener = (OnFunctionListener) context;
                LogUtil.d("");
            }
            this.mContext = context;
            // The cast throws ClassCastException if the host activity is not a BaseActivity.
            mActivity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // From here on mContext and mActivity are null, so anything that builds a dialog, reads
        // preferences or reaches LocalBroadcastManager needs the fragment to be attached.
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made when the view is set up.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        // Unregistering happens before super while mContext is still set, since onDetach, which
        // clears it, comes after onDestroyView.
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
        LogUtil.d("onResume   执行");
    }

    //==========================================================================
    //                              基础方法
    //==========================================================================
    @Override
    public int getContentViewId() {
        // The layout must contain every id the view binder requires, or binding throws.
        return R.layout.fragment_function_home_button4;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // 广播
        IntentFilter intentFilter = new IntentFilter();
        // The two actions are looked up from the application's command table by the codes "0051"
        // and "0041". The receiver below compares the action against two fixed strings, so only
        // intents whose action equals one of those strings are forwarded.
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        // The receiver is registered on the same mContext that onDestroyView unregisters from.
        // llButton4State is then created empty, so every tap shows the wait dialog until a query
        // response has set that button.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,intentFilter);
        // 行为逻辑
        llButton4State = new HashMap<>();
    }



    /**
     * Each case has the same shape. A recorded 1 requests 0 with the close icon, and a recorded 0
     * requests 1 with the open icon. Nothing on screen changes here; the change is applied only
     * when the control response confirms it.
     */
    public void onClick(View v) {
        // 状态尚未查询到时提示等待查询，否则发送相反状态的控制
        switch (v.getId()) {
            case R.id.ll_homebutton4_valueA1:
                // A null entry means no query response has set this button yet.
                if (llButton4State.get(ll_homebutton4_valueA1) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_valueA1) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueA1,tv_homebutton4_valueA1,iv_homebutton4_valueA1,v_homebutton4_valueA1, R.mipmap.drainage_valve_close,(byte) 0);
                    // With "" and an empty array, sendControl builds the control bytes {0x00} and
                    // sends them with the one-byte status {0}.
                    sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_valueA1) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueA1,tv_homebutton4_valueA1,iv_homebutton4_valueA1,v_homebutton4_valueA1, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{(byte) 1},controlChangeModel);
                }else {
                    // Reached only for a stored value other than 0 or 1.
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_valueB1:
                if (llButton4State.get(ll_homebutton4_valueB1) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_valueB1) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueB1,tv_homebutton4_valueB1,iv_homebutton4_valueB1,v_homebutton4_valueB1, R.mipmap.drainage_valve_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_valueB1) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueB1,tv_homebutton4_valueB1,iv_homebutton4_valueB1,v_homebutton4_valueB1, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{(byte) 1},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_valueC4:
                if (llButton4State.get(ll_homebutton4_valueC4) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_valueC4) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueC4,tv_homebutton4_valueC4,iv_homebutton4_valueC4,v_homebutton4_valueC4, R.mipmap.drainage_valve_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_valueC4) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueC4,tv_homebutton4_valueC4,iv_homebutton4_valueC4,v_homebutton4_valueC4, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{(byte) 1},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton4_valueA2:
                if (llButton4State.get(ll_homebutton4_valueA2) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_valueA2) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueA2,tv_homebutton4_valueA2,iv_homebutton4_valueA2,v_homebutton4_valueA2, R.mipmap.drainage_valve_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_valueA2) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueA2,tv_homebutton4_valueA2,iv_homebutton4_valueA2,v_homebutton4_valueA2, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{(byte) 1},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton4_valueB2:
                if (llButton4State.get(ll_homebutton4_valueB2) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_valueB2) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueB2,tv_homebutton4_valueB2,iv_homebutton4_valueB2,v_homebutton4_valueB2, R.mipmap.drainage_valve_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_valueB2) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueB2,tv_homebutton4_valueB2,iv_homebutton4_valueB2,v_homebutton4_valueB2, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{(byte) 1},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton4_valueC5:
                if (llButton4State.get(ll_homebutton4_valueC5) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_valueC5) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueC5,tv_homebutton4_valueC5,iv_homebutton4_valueC5,v_homebutton4_valueC5, R.mipmap.drainage_valve_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_valueC5) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueC5,tv_homebutton4_valueC5,iv_homebutton4_valueC5,v_homebutton4_valueC5, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{(byte) 1},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton4_dumpwithlight:
                if (llButton4State.get(ll_homebutton4_dumpwithlight) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_dumpwithlight) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_dumpwithlight,tv_homebutton4_dumpwithlight,iv_homebutton4_dumpwithlight,v_homebutton4_dumpwithlight, R.mipmap.drainage_valve_close,(byte) 0);
                    // Here sendControl builds the control bytes {0x00, 0x01, 0x1c} and sends them
                    // with the two-byte status {0x00, 0x00}.
                    sendControl("",new byte[]{(byte) 0x01,(byte) 0x1c},new byte[]{(byte) 0x00,(byte) 0x00},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_dumpwithlight) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_dumpwithlight,tv_homebutton4_dumpwithlight,iv_homebutton4_dumpwithlight,v_homebutton4_dumpwithlight, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{(byte) 0x01,(byte) 0x1c},new byte[]{(byte) 0x00,(byte) 0x01},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_dumpwithstep:
                if (llButton4State.get(ll_homebutton4_dumpwithstep) == null){
                    showWaitQueryDialog();
                }else if (llButton4State.get(ll_homebutton4_dumpwithstep) == (byte) 1){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_dumpwithstep,tv_homebutton4_dumpwithstep,iv_homebutton4_dumpwithstep,v_homebutton4_dumpwithstep, R.mipmap.drainage_valve_close,(byte) 0);
                    // The same layout as the light case with 0x1d as the last control byte, which
                    // gives {0x00, 0x01, 0x1d}.
                    sendControl("",new byte[]{(byte) 0x01,(byte) 0x1d},new byte[]{(byte) 0x00,(byte) 0x00},controlChangeModel);
                }else if (llButton4State.get(ll_homebutton4_dumpwithstep) == (byte) 0){
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_dumpwithstep,tv_homebutton4_dumpwithstep,iv_homebutton4_dumpwithstep,v_homebutton4_dumpwithstep, R.mipmap.drainage_valve_open,(byte) 1);
                    sendControl("",new byte[]{(byte) 0x01,(byte) 0x1d},new byte[]{(byte) 0x00,(byte) 0x01},controlChangeModel);
                }else {
                    showWaitQueryDialog();
                }
                break;

        }
    }

    /**
     * Starts the two-step query chain. Only the first request is sent here; the handler sends the
     * second once the first response arrives.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("");
        requestMASTERData();
    }

    /**
     * Holds the look and state one button should take once its control is confirmed. It waits in
     * controlButton4Map until the matching response succeeds.
     */
    class ControlChangeModel{
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        /**
         * Stored boxed and unboxed again when it is passed to changeButtonState.
         */
        Integer imageId;
        byte state;

        public ControlChangeModel(LinearLayout ll, TextView tv, ImageView iv, View v, int id, byte st) {
            linearLayout = ll;
            textView = tv;
            imageView = iv;
            view_line = v;
            imageId = id;
            state = st;
        }
    }
    /**
     * 最近一次查询请求的序列号字符串
     */
    private String sequenceString;
    /**
     * Shared by both query requests, so the sequence string is read from this object right after
     * each frame is built.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();
    /**
     * Set only by the two query methods and reused by sendControl. A button gets a state only
     * after a query was sent, so any tap that reaches sendControl finds this already set.
     */
    private String deviceAddress;
    /**
     * 1：正在查询 MASTER 数据，2：正在查询 LCM15 数据
     */
    private int requestPoint = 0;

    /**
     * requestPoint is set before sending so the handler knows which parse to apply to the next
     * matched response. The address is read from shared preferences on every call.
     */
    private void requestMASTERData() {
        requestPoint = 1;
        deviceAddress = DeviceApplication.getInstantce().getSpUtil().getString(mContext, "preferences_okntc", "bluetoothAddress");
        //公用部分
        short commandId = Short.parseShort("0050",16);
        byte device_id = 0x00;
        RequestDataModel requestDataModel = new RequestDataModel("","","");
        byte[] bodyData = DataUtil.hexToByteArray(requestDataModel.toString());

        // commandId comes from parsing hex "0050", which gives 80 (0x50). getEscapedSendData
        // frames the body with the protocol version and device id 0, then escapes it.
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,device_id,commandId,bodyData);
        // Reading the sequence after the frame is built replaces sequenceString, so a response
        // that still carries the previous sequence is ignored by the handler.
        forSequenceString(crystalProtocol);
        // Sent without resend. If no response arrives, requestPoint keeps its value and this class
        // retries nothing.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,data,false);
    }
    /**
     * Called only from the handler, after a MASTER query response. The frame is built the same way
     * with command 0x50, and requestPoint = 2 selects the second parse.
     */
    private void requestLCM15Data() {
        requestPoint = 2;
        deviceAddress = DeviceApplication.getInstantce().getSpUtil().getString(mContext, "preferences_okntc", "bluetoothAddress");
        //公用部分
        short commandId = Short.parseShort("0050",16);
        byte device_id = 0x00;
        RequestDataModel requestDataModel = new RequestDataModel("","","");
        byte[] bodyData = DataUtil.hexToByteArray(requestDataModel.toString());

        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,device_id,commandId,bodyData);
        forSequenceString(crystalProtocol);
        // The address is re-read so this request goes to the device currently stored in
        // preferences.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,data,false);
    }

    /**
     * 记录并返回协议最近一次请求的序列号字符串
     */
    private String forSequenceString(CrystalProtocol crystalProtocol) {
        sequenceString = crystalProtocol.getSequenceString();
        return sequenceString;
    }

    /**
     * 改变控件的状态：颜色、透明度
     * @param ll    父控件
     * @param iv    图片
     * @param tv    文字
     * @param v     竖线
     * @param imageId   图片
     * @param state     状态
     */
    private void changeButtonState(LinearLayout ll,ImageView iv,TextView tv,View v,int imageId,byte state){
        // 0 gives the unpressed look at 30% icon opacity. Any other value gives the pressed look
        // at full opacity.
        if (state == (byte) 0){
            ll.setBackgroundResource(R.drawable.bt_function_unpress);
            tv.setTextColor(getResources().getColor(R.color.colorBlack_five));
            v.setBackgroundResource(R.drawable.line_unpress);
            iv.setAlpha(0.3f);
            // Both branches record the state under the layout, so the next tap on this button asks
            // for the opposite.
            llButton4State.put(ll, state);

        }else {
            ll.setBackgroundResource(R.drawable.bt_function_press);
            tv.setTextColor(getResources().getColor(R.color.colorWhite));
            v.setBackgroundResource(R.drawable.line_press);
            iv.setAlpha(1.0f);
            llButton4State.put(ll, state);
        }

        // The icon is replaced last and in both branches, so it always follows the imageId passed
        // in, independent of state.
        iv.setImageResource(imageId);
    }


    /**
     * Needs an attached fragment, because the builder uses mContext.
     */
    private void showWaitQueryDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.function_query_cue);
        builder.setPositiveButton(R.string.ble_operation_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //==========================================================================
    //                                  广播
    //==========================================================================
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored before getAction is read.
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) {
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message message = new Message();
                // what = 1 routes the frame to the query branch of the handler.
                message.what = 1;
                message.obj = data;
                mHandler.sendMessage(message);
            }
            else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) {
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message message = new Message();
                // what = 2 routes the frame to the control branch.
                message.what = 2;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        }
    };

    //==========================================================================
    //                                  处理器
    //==========================================================================
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    /**
                     * 针对状态查询返回
                     */
                    //=========================================================================
                    {
                        // A fresh CrystalProtocol is used for parsing, so the shared
                        // crystalProtocol and its sequence are not touched.
                        byte[] message = (byte[]) msg.obj;
                        byte[] seq = new byte[4];
                        CrystalProtocol crystalProtocol = new CrystalProtocol();
                        byte[] befescape = crystalProtocol.befoeEscape(message, 1, message.length - 1);
                        // The four bytes at indexes 5 to 8 of the unescaped frame form the
                        // response's sequence. For example, befescape[5] becomes seq[0].
                        for (int i = 0; i < 4; i++) {
                            seq[i] = befescape[i+5];
                        }
                        String stringFromBytesArray = crystalProtocol.getStringFromBytesArray(seq);
                        // A response whose sequence differs from the last request is dropped, and
                        // requestPoint is left unchanged.
                        if (!stringFromBytesArray.equals(sequenceString))
                            break;
                        // In this code, isSuccess returns 0 for success. Every other code is
                        // treated as failure.
                        int success = ResponseUtil.isSuccess(new CommonResponseBody(), message);
                        if (success == 0){
                            byte[] data = new CrystalProtocol().parseProtocolBody(befescape);
                            // The byte-to-button mapping is data[9] to A1, data[10] to A2,
                            // data[11] to B1, data[12] to B2, data[16] to C4, and the last byte to
                            // C5. A value outside 0 to 5 leaves that button as it was. For
                            // example, data[9] = 0x02 shows A1 open with state 1.
                            if (requestPoint == 1){
                                // 0、4、5 为关闭，1、2、3 为打开
                                if (data[9] == (byte) 0 || data[9] == (byte) 0x04 || data[9] == (byte) 0x05){
                                    changeButtonState(ll_homebutton4_valueA1,iv_homebutton4_valueA1,tv_homebutton4_valueA1,v_homebutton4_valueA1, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (data[9] == (byte) 0x01 || data[9] == (byte) 0x02|| data[9] == (byte) 0x03){
                                    changeButtonState(ll_homebutton4_valueA1,iv_homebutton4_valueA1,tv_homebutton4_valueA1,v_homebutton4_valueA1, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                if (data[10] == (byte) 0 || data[10] == (byte) 0x04 || data[10] == (byte) 0x05){
                                    changeButtonState(ll_homebutton4_valueA2,iv_homebutton4_valueA2,tv_homebutton4_valueA2,v_homebutton4_valueA2, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (data[10] == (byte) 0x01 || data[10] == (byte) 0x02|| data[10] == (byte) 0x03){
                                    changeButtonState(ll_homebutton4_valueA2,iv_homebutton4_valueA2,tv_homebutton4_valueA2,v_homebutton4_valueA2, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                if (data[11] == (byte) 0 || data[11] == (byte) 0x04 || data[11] == (byte) 0x05){
                                    changeButtonState(ll_homebutton4_valueB1,iv_homebutton4_valueB1,tv_homebutton4_valueB1,v_homebutton4_valueB1, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (data[11] == (byte) 0x01 || data[11] == (byte) 0x02|| data[11] == (byte) 0x03){
                                    changeButtonState(ll_homebutton4_valueB1,iv_homebutton4_valueB1,tv_homebutton4_valueB1,v_homebutton4_valueB1, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                if (data[12] == (byte) 0 || data[12] == (byte) 0x04 || data[12] == (byte) 0x05){
                                    changeButtonState(ll_homebutton4_valueB2,iv_homebutton4_valueB2,tv_homebutton4_valueB2,v_homebutton4_valueB2, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (data[12] == (byte) 0x01 || data[12] == (byte) 0x02|| data[12] == (byte) 0x03){
                                    changeButtonState(ll_homebutton4_valueB2,iv_homebutton4_valueB2,tv_homebutton4_valueB2,v_homebutton4_valueB2, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                if (data[16] == (byte) 0 || data[16] == (byte) 0x04 || data[16] == (byte) 0x05){
                                    changeButtonState(ll_homebutton4_valueC4,iv_homebutton4_valueC4,tv_homebutton4_valueC4,v_homebutton4_valueC4, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (data[16] == (byte) 0x01 || data[16] == (byte) 0x02|| data[16] == (byte) 0x03){
                                    changeButtonState(ll_homebutton4_valueC4,iv_homebutton4_valueC4,tv_homebutton4_valueC4,v_homebutton4_valueC4, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                // C5 is read from the last byte, however long the body is. The
                                // second query goes out after these six updates, so it follows
                                // only a matched first response.
                                if (data[data.length-1] == (byte) 0 || data[data.length-1] == (byte) 0x04 || data[data.length-1] == (byte) 0x05){
                                    changeButtonState(ll_homebutton4_valueC5,iv_homebutton4_valueC5,tv_homebutton4_valueC5,v_homebutton4_valueC5, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (data[data.length-1] == (byte) 0x01 || data[data.length-1] == (byte) 0x02|| data[data.length-1] == (byte) 0x03){
                                    changeButtonState(ll_homebutton4_valueC5,iv_homebutton4_valueC5,tv_homebutton4_valueC5,v_homebutton4_valueC5, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                /**
                                 * 查询下列数据
                                 */
                                requestLCM15Data();
                            }else if (requestPoint == 2){
                                // The pair data[9] and data[10] is combined by
                                // BytesUtil.byte2short. Only 0 and 1 change the button; any other
                                // result leaves it as it was.
                                short ll_homebutton4_dumpwithlight_value = BytesUtil.byte2short(new byte[]{data[9], data[10]});
                                if (ll_homebutton4_dumpwithlight_value == 0){
                                    changeButtonState(ll_homebutton4_dumpwithlight,iv_homebutton4_dumpwithlight,tv_homebutton4_dumpwithlight,v_homebutton4_dumpwithlight, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (ll_homebutton4_dumpwithlight_value == 1){
                                    changeButtonState(ll_homebutton4_dumpwithlight,iv_homebutton4_dumpwithlight,tv_homebutton4_dumpwithlight,v_homebutton4_dumpwithlight, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                                // The same rule applies to data[11] and data[12] for the step
                                // button.
                                short ll_homebutton4_dumpwithstep_value = BytesUtil.byte2short(new byte[]{data[11], data[12]});
                                if (ll_homebutton4_dumpwithstep_value == 0){
                                    changeButtonState(ll_homebutton4_dumpwithstep,iv_homebutton4_dumpwithstep,tv_homebutton4_dumpwithstep,v_homebutton4_dumpwithstep, R.mipmap.drainage_valve_close,(byte) 0);
                                }else if (ll_homebutton4_dumpwithstep_value == 1){
                                    changeButtonState(ll_homebutton4_dumpwithstep,iv_homebutton4_dumpwithstep,tv_homebutton4_dumpwithstep,v_homebutton4_dumpwithstep, R.mipmap.drainage_valve_open,(byte) 1);
                                }
                            }
                        }else if (requestPoint == 1){
                            // A failed first query still moves on to the second one. A failed
                            // second query ends the chain with no update.
                            requestLCM15Data();
                        }else if (requestPoint == 2){

                        }
                    }
                    //=========================================================================
                    break;

                case 2:
                    /**
                     * 针对控制返回
                     */
                    //=========================================================================
                    LogUtil.d("");
                    {
                        // The control branch extracts the sequence the same way, from befescape[5]
                        // to [8].
                        byte[] messageControl = (byte[]) msg.obj;
                        byte[] seq = new byte[4];
                        CrystalProtocol crystalProtocol = new CrystalProtocol();
                        byte[] befescape = crystalProtocol.befoeEscape(messageControl, 1, messageControl.length - 1);
                        for (int i = 0; i < 4; i++) {
                            seq[i] = befescape[i + 5];
                        }
                        String stringFromBytesArray = crystalProtocol.getStringFromBytesArray(seq);
                        // Only sequences that sendControl filed are handled. An unknown sequence
                        // is logged and dropped.
                        if (!controlButton4Map.containsKey(stringFromBytesArray)) {
                            LogUtil.d(stringFromBytesArray);
                            break;
                        }
                        int success = ResponseUtil.isSuccess(new CommonResponseBody(), messageControl);
                        if (success == 0) {
                            // The model carries the target state and icon, so confirming the
                            // control is the same as a query reporting that state.
                            ControlChangeModel model = controlButton4Map.get(stringFromBytesArray);
                            changeButtonState(model.linearLayout, model.imageView, model.textView, model.view_line, model.imageId, model.state);
                            // Only a successful response removes the entry. On 0x07 or any other
                            // failure code the entry stays in the map.
                            controlButton4Map.remove(stringFromBytesArray);
                        } else if (success == 0x07) {
                            // Code 0x07 shows a toast, and the button keeps its previous look.
                            ToastUtil.show(mContext, R.string.error_0007);
                        }
                    }
                    //=========================================================================
                    break;
            }
        }
    };

    //=====================================================================
    //                              按钮控制
    //=====================================================================

    /**
     *
     * @param control_before    固定
     * @param control_after     根据不同位置变更
     * @param status            00   关闭    01  打开
     * @param controlChangeModel    用于本地控制控件的变更
     */
    private void sendControl(String control_before, byte[] control_after, byte[] status,ControlChangeModel controlChangeModel){
        // The control bytes are laid out as the hex-decoded control_before, then one 0x00, then
        // control_after. For example, "" with {0x01, 0x1c} gives {0x00, 0x01, 0x1c}.
        int i = 0;
        byte[] control_before_bytes = DataUtil.hexToByteArray(control_before);
        byte[] control_bytes = new byte[control_before_bytes.length+control_after.length+1];
        for (i = 0;i < control_before_bytes.length; i++){
            control_bytes[i] = control_before_bytes[i];
        }
        // The separator sits at index control_before_bytes.length, directly after the prefix.
        control_bytes[control_before_bytes.length] = (byte) 0x00;
        for (i = control_before_bytes.length + 1;i < control_bytes.length; i++){
            // The index is shifted back by prefix length + 1. With an empty prefix, i = 1 copies
            // control_after[0].
            control_bytes[i] = control_after[i - control_before_bytes.length - 1];
        }
        CrystalBodyControl crystalBodyControl = new CrystalBodyControl();
        CrystalProtocol protocol = new CrystalProtocol();
        // The control body is encrypted with the application's key and then framed with command
        // 0x40, device id 0 and the protocol version.
        byte[] bodyBytes = crystalBodyControl.getControlBodyBytes(control_bytes, status);
        byte[] bytes = EncodeUtil.encodeData(bodyBytes, DeviceApplication.getInstantce().key);
        byte[] dataControl = protocol.getEscapedSendData(Constants.Cystal_VERSION, (byte) 0, (short) 0x40, bytes);
        // Each control builds its frame on a new protocol object, and its sequence is read right
        // after the build.
        String sequence = forSequenceString(protocol);
        // The model is filed before sending so that even a fast response finds its entry. Sending
        // the same button again before a reply adds a second entry under the new sequence.
        controlButton4Map.put(sequence,controlChangeModel);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, dataControl, false);
    }

    /**
     * 关闭处于打开状态的阀门，每次最多发送一条控制
     */
    private void requestCloseAllValue(){
        // Nothing is sent while A1 has no recorded state.
        if (llButton4State.get(ll_homebutton4_valueA1) == null){
            return;
        }
        if (llButton4State.get(ll_homebutton4_valueA1) == (byte) 1){
            ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueA1,tv_homebutton4_valueA1,iv_homebutton4_valueA1,v_homebutton4_valueA1, R.mipmap.drainage_valve_close,(byte) 0);
            // When A1 is open, only its close is sent and the method returns.
            sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
            return;
        }
        if (llButton4State.get(ll_homebutton4_valueA1) == (byte) 1){
            if (llButton4State.get(ll_homebutton4_valueB1) == (byte) 1){
                ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueB1,tv_homebutton4_valueB1,iv_homebutton4_valueB1,v_homebutton4_valueB1, R.mipmap.drainage_valve_close,(byte) 0);
                sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                return;
            }
            if (llButton4State.get(ll_homebutton4_valueC4) == (byte) 1){
                ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueC4,tv_homebutton4_valueC4,iv_homebutton4_valueC4,v_homebutton4_valueC4, R.mipmap.drainage_valve_close,(byte) 0);
                sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                return;
            }
            if (llButton4State.get(ll_homebutton4_valueA2) == (byte) 1){
                ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueA2,tv_homebutton4_valueA2,iv_homebutton4_valueA2,v_homebutton4_valueA2, R.mipmap.drainage_valve_close,(byte) 0);
                sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
                return;
            }
            if (llButton4State.get(ll_homebutton4_valueB2) == (byte) 1){
                ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton4_valueB2,tv_homebutton4_valueB2,iv_homebutton4_valueB2,v_homebutton4_valueB2, R.mipmap.drainage_valve_close,(byte) 0);
                sendControl("",new byte[]{},new byte[]{(byte) 0},controlChangeModel);
            }
            return;
        }
        // Reached when A1 has a recorded state other than 1.
        showWaitQueryDialog();
    }
    /**
     * Maps a sent control's sequence to the change to apply once that control is confirmed.
     * Entries are added by sendControl and removed only on a successful control response.
     */
    Map<String,ControlChangeModel> controlButton4Map = new HashMap<>();
}
