/*
 * Drives a panel of switch buttons for a device reached over Bluetooth LE: it polls device state
 * with a chain of three query commands, shows each function as pressed or unpressed, and sends a
 * control command when a button is tapped. Outgoing frames are built with CrystalProtocol and sent
 * with LeProxy; replies come back as local broadcasts, which the receiver hands to mHandler so
 * that parsing and view updates run on the handler's thread. Query replies are matched against
 * sequenceString, the serial of the latest send, and control replies against controlMap, which
 * holds the view change to apply for each pending command. llState records the last known value of
 * each button and blocks taps until a value is known, so requestQueryStart must be called to fill
 * it, and initAllMembersView must run before any broadcast or tap is handled.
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
 * A simple {@link Fragment} subclass.
 */
public class FunctionHomeButton5Fragment extends BaseFunctionButtonFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Replaced by each newInstance call with the fragment it just built.
     */
    private static FunctionHomeButton5Fragment instance;
    private String mParam1;
    private String mParam2;
    private OnFunctionListener mListener;
    /**
     * Which of the three chained queries is in flight: 1 after requestSystemData, 2 after
     * requestMASTERData, 3 after requestLCM15. The handler uses it to decide how to read the reply
     * body.
     */
    private int requestPoint = 0; //查询点
    /**
     * Shared by the three query methods, so every query takes its serial from this one object;
     * sendControl builds a fresh CrystalProtocol for each command instead.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();
    /**
     * Read from preferences only in requestSystemData; the later queries and sendControl reuse it,
     * so they send to whatever address the last requestSystemData read, and it is null before the
     * first one runs.
     */
    private String deviceAddress;
    /**
     * Follows the power field of the first query reply: true until a reply carries 1, set back to
     * true by 0. While it is true, onClick refuses to turn any function on but still lets it be
     * turned off.
     */
    private boolean isCloseAll = true;
    /**
     * Set in onDestroyView and cleared in initAllMembersView; while true the handler drops every
     * message, since the bound views are gone.
     */
    private boolean mDestoryViewed = false;
    /**
     * Serial of the most recent frame sent, query or control alike, as stored by
     * forSequenceString; a query reply is processed only if its serial equals this value.
     */
    private String sequenceString;

    /**
     * Each button is four views: the clickable container, its icon, its label and an underline
     * view, all bound by the view binder and restyled together by changeButtonState.
     */
    LinearLayout ll_homebutton1_expand;//扩展功能
    ImageView iv_homebutton1_expand;
    TextView tv_homebutton1_expand;
    View v_homebutton1_expand;

    LinearLayout ll_homebutton1_water;//加热水
    ImageView iv_homebutton1_water;
    TextView tv_homebutton1_water;
    View v_homebutton1_water;

    LinearLayout ll_homebutton1_fuel;//加热油料
    ImageView iv_homebutton1_fuel;
    TextView tv_homebutton1_fuel;
    View v_homebutton1_fuel;

    LinearLayout ll_homebutton1_inside_light;//车厢顶灯
    ImageView iv_homebutton1_inside_light;
    TextView tv_homebutton1_inside_light;
    View v_homebutton1_inside_light;

    LinearLayout ll_homebutton1_car_light;//车尾灯
    ImageView iv_homebutton1_car_light;
    TextView tv_homebutton1_car_light;
    View v_homebutton1_car_light;

    LinearLayout ll_homebutton1_dome_light;// 圆顶灯
    ImageView iv_homebutton1_dome_light;
    TextView tv_homebutton1_dome_light;
    View v_homebutton1_dome_light;

    LinearLayout ll_homebutton1_frame_light;
    ImageView iv_homebutton1_frame_light;
    TextView tv_homebutton1_frame_light;
    View v_homebutton1_frame_light;

    LinearLayout ll_homebutton1_decorate_light;
    ImageView iv_homebutton1_decorate_light;
    TextView tv_homebutton1_decorate_light;
    View v_homebutton1_decorate_light;

    LinearLayout ll_homebutton1_air_conditioning;
    ImageView iv_homebutton1_air_conditioning;
    TextView tv_homebutton1_air_conditioning;
    View v_homebutton1_air_conditioning;

    /**
     * Indicator images for the decorate light level, switched only by changeDecoratePoint.
     */
    ImageView iv_decorate_light_1;
    ImageView iv_decorate_light_2;
    ImageView iv_decorate_light_3;

    /**
     * Keyed by button container. A missing entry means no value has arrived yet, and onClick then
     * asks the user to wait. Entries are written only by changeButtonState, either with the raw
     * value read from the device or with the target value of a confirmed control.
     */
    Map<LinearLayout, Integer> llState;  // 一个线性布局对应状态 0：关闭状态 非0：打开状态  加热类则，0：关闭状态 非0：打开状态
    /**
     * Pending control commands keyed by the serial string of the frame sent; an entry is removed
     * only when its reply reports success with code 0.
     */
    Map<String, ControlChangeModel> controlMap;

    private static final long REFRESH_PERIOD = 1800;

    public FunctionHomeButton5Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     */
    public static FunctionHomeButton5Fragment newInstance(String param1, String param2) {
        // The static field is overwritten here, so it always points at the fragment most recently
        // created this way.
        instance = new FunctionHomeButton5Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor rather than
        // newInstance.
        if (getArguments()!=null){
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host gets the expand-button callback only if it implements OnFunctionListener, while
        // mActivity is cast to BaseActivity unconditionally, so the hosting activity must extend
        // BaseActivity.
        if (context!=null){
            if (context instanceof OnFunctionListener){
                mListener = (OnFunctionListener) context;
                LogUtil.d("绑定了context");
            }
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a detached fragment holds no reference to its host; onClick checks
        // mListener for null before using it.
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home_button5;
    }

    /**
     * Turns each reply broadcast into a handler message: what 1 for a query reply, what 2 for a
     * control reply, with the raw frame bytes as obj. Broadcasts with any other action are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")){
                    String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                    String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                    byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) {
                    String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                    String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                    byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * new Handler() binds to the looper of the thread that creates the fragment, normally the main
     * thread, which is what lets handleMessage change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops replies that arrive after the view was destroyed, since every view field may
            // already be null.
            if(mDestoryViewed){return;}
            switch (msg.what) {
                case 1:
                    byte[] queryResponse = (byte[]) msg.obj;

                    /*获取流水号*/
                    byte[] serialNo = new byte[4];  //流水号
                    // The serial is the four bytes at indices 5 to 8 of the frame after
                    // befoeEscape is given the reply with 1 and length - 1; control replies are
                    // sliced the same way below.
                    byte[] afterBytes = new CrystalProtocol().befoeEscape(queryResponse, 1, queryResponse.length - 1); //解转义
                    for (int i = 0; i < serialNo.length; i++) {
                        serialNo[i] = afterBytes[i + 5];
                    }
                    // A reply to an earlier query, or one arriving after any later frame has been
                    // sent, fails this test and is dropped without starting the next query.
                    if (!new CrystalProtocol().getStringFromBytesArray(serialNo).equals(sequenceString)){
                        return;
                    }
                    // Only code 0 reaches the parsing below; any other code ends the query chain
                    // with no message.
                    int responseErrorCode = ResponseUtil.isSuccess(new CommonResponseBody(), queryResponse);
                    switch (responseErrorCode) {
                        case 0:
                            /*截取上面解转义完毕的*/
                            byte[] bodyData = new CrystalProtocol().parseProtocolBody(afterBytes);
                            if (requestPoint == 1){
                                if (ll_homebutton1_expand!=null){
                                    byte[] batteryBytes = {bodyData[9], bodyData[10]};
                                    // The expand button is enabled only while the value at 9 and
                                    // 10 scaled by 0.01 is below
                                    // Constants.START_BATTERY_THRESHOLD; for example a raw 1250
                                    // gives 12.5, which enables the button only when the threshold
                                    // is above 12.5.
                                    ll_homebutton1_expand.setEnabled(BytesUtil.byte2short(batteryBytes)*0.01<Constants.START_BATTERY_THRESHOLD?true:false);
                                }


                                /*总电源状态*/
                                byte[] powerBytes = {bodyData[11], bodyData[12]};
                                short power = BytesUtil.byte2short(powerBytes);
                                LogUtil.d(new CrystalProtocol().getStringFromBytesArray(bodyData));
                                // Only 0 and 1 change isCloseAll; any other value keeps the
                                // previous setting.
                                if (power == 0){
                                    isCloseAll = true;
                                }else if (power == 1){
                                    isCloseAll = false;
                                }


                                /*装饰灯档位*/
                                byte[] decorateLightBytes = {bodyData[13], bodyData[14]};
                                short decorateSwitch = BytesUtil.byte2short(decorateLightBytes);
                                // Level 0 shows the close icon and levels 1 to 3 the open icon;
                                // any other value leaves the button as it was, and
                                // changeDecoratePoint ignores it too.
                                if (decorateSwitch == 0) {
                                    changeButtonState(ll_homebutton1_decorate_light, iv_homebutton1_decorate_light, tv_homebutton1_decorate_light, v_homebutton1_decorate_light,R.mipmap.decorate_light_close, decorateSwitch);
                                } else if (decorateSwitch == 1 || decorateSwitch == 2 || decorateSwitch == 3) {
                                    changeButtonState(ll_homebutton1_decorate_light, iv_homebutton1_decorate_light, tv_homebutton1_decorate_light, v_homebutton1_decorate_light,R.mipmap.decorate_light_open, decorateSwitch);
                                }
                                changeDecoratePoint(decorateSwitch);
                                /*加热水*/
                                byte heatWaterByte = bodyData[bodyData.length - 1];
                                if (heatWaterByte == 0x00) {
                                    changeButtonState(ll_homebutton1_water, iv_homebutton1_water, tv_homebutton1_water, v_homebutton1_water,R.mipmap.water_close, heatWaterByte);
                                } else if (heatWaterByte == 0x01) {
                                    changeButtonState(ll_homebutton1_water, iv_homebutton1_water, tv_homebutton1_water, v_homebutton1_water,R.mipmap.water_open, heatWaterByte);
                                }
                                // Sent from inside the reply handler, so the three queries run
                                // strictly one after another and never overlap.
                                requestMASTERData();
                            }else if ((requestPoint == 2)){
                                requestLCM15();
                            }else if ((requestPoint == 3)){
                                /*车厢顶灯*/
                                byte[] insideLightBytes = {bodyData[9], bodyData[10]};
                                short insideStatus = BytesUtil.byte2short(insideLightBytes);
                                if (insideStatus == 0x00) {
                                    changeButtonState(ll_homebutton1_inside_light, iv_homebutton1_inside_light, tv_homebutton1_inside_light, v_homebutton1_inside_light,R.mipmap.car_inside_light_close, insideStatus);
                                } else if (insideStatus == 0x01) {
                                    changeButtonState(ll_homebutton1_inside_light, iv_homebutton1_inside_light, tv_homebutton1_inside_light, v_homebutton1_inside_light,R.mipmap.car_inside_light_open, insideStatus);
                                }

                                /*护栏灯*/
                                byte[] frameLightBytes = {bodyData[11], bodyData[12]};
                                short frameLightStatus = BytesUtil.byte2short(frameLightBytes);
                                if (frameLightStatus == 0x00) {
                                    changeButtonState(ll_homebutton1_frame_light, iv_homebutton1_frame_light, tv_homebutton1_frame_light, v_homebutton1_frame_light,R.mipmap.frame_light_close, frameLightStatus);
                                } else if (frameLightStatus == 0x01) {
                                    changeButtonState(ll_homebutton1_frame_light, iv_homebutton1_frame_light, tv_homebutton1_frame_light, v_homebutton1_frame_light,R.mipmap.frame_light_open, frameLightStatus);
                                }


                                /*车尾灯*/
                                byte[] carLightBytes = {bodyData[13], bodyData[14]};
                                short caLightStatus = BytesUtil.byte2short(carLightBytes);
                                if (caLightStatus == 0x00) {
                                    changeButtonState(ll_homebutton1_car_light, iv_homebutton1_car_light, tv_homebutton1_car_light, v_homebutton1_car_light,R.mipmap.car_light_close, caLightStatus);
                                } else if (caLightStatus == 0x01) {
                                    changeButtonState(ll_homebutton1_car_light, iv_homebutton1_car_light, tv_homebutton1_car_light, v_homebutton1_car_light,R.mipmap.car_light_open, caLightStatus);
                                }

                                /*圆顶灯*/
                                byte[] domeLightBytes = {bodyData[15], bodyData[16]};
                                short domeLightStatus = BytesUtil.byte2short(domeLightBytes);
                                if (domeLightStatus == 0x00) {
                                    changeButtonState(ll_homebutton1_dome_light, iv_homebutton1_dome_light, tv_homebutton1_dome_light, v_homebutton1_dome_light,R.mipmap.ceilinglight_close, domeLightStatus);
                                } else if (domeLightStatus == 0x01) {
                                    changeButtonState(ll_homebutton1_dome_light, iv_homebutton1_dome_light, tv_homebutton1_dome_light, v_homebutton1_dome_light,R.mipmap.ceilinglight_open, domeLightStatus);
                                }

                                /*空调开关*/
                                byte[] airConditionerByteSwitch = {bodyData[17], bodyData[18]};
                                // Any nonzero value shows the open icon, and that raw value goes
                                // into llState, so a value other than 0 or 1 makes onClick show
                                // the wait dialog for this button.
                                short airConditionerSwitch = BytesUtil.byte2short(airConditionerByteSwitch);
                                if (airConditionerSwitch == 0x00) {
                                    changeButtonState(ll_homebutton1_air_conditioning, iv_homebutton1_air_conditioning, tv_homebutton1_air_conditioning, v_homebutton1_air_conditioning,R.mipmap.air_condition_close, airConditionerSwitch);
                                } else {
                                    changeButtonState(ll_homebutton1_air_conditioning, iv_homebutton1_air_conditioning, tv_homebutton1_air_conditioning, v_homebutton1_air_conditioning,R.mipmap.air_condition_open, airConditionerSwitch);
                                }

                                /*油料加热开关*/
                                byte[] fuelByteSwitch = {bodyData[19], bodyData[20]};
                                // Same rule as air conditioning: nonzero is drawn as on and stored
                                // as received.
                                short fuelSwitch = BytesUtil.byte2short(fuelByteSwitch);
                                if (fuelSwitch == 0x00) {
                                    changeButtonState(ll_homebutton1_fuel, iv_homebutton1_fuel, tv_homebutton1_fuel, v_homebutton1_fuel,R.mipmap.fuel_close, fuelSwitch);
                                } else {
                                    changeButtonState(ll_homebutton1_fuel, iv_homebutton1_fuel, tv_homebutton1_fuel, v_homebutton1_fuel,R.mipmap.fuel_open, fuelSwitch);
                                }

                            }
                            // The chain ends after the third reply; nothing here schedules another
                            // round, so a new poll needs another requestQueryStart call.
                            break;
                        default:
                            break;
                    }
                    break;

                case 2:
                    LogUtil.d("收到了");
                    byte[] controlResponse = (byte[]) msg.obj;
                    /*获取流水号*/
                    byte[] serialNoControl = new byte[4];
                    byte[] afterBytesControl = new CrystalProtocol().befoeEscape(controlResponse, 1, controlResponse.length - 1); //解转义
                    for (int i = 0; i < serialNoControl.length; i++) {
                        serialNoControl[i] = afterBytesControl[i + 5];
                    }
                    String serialNoString = new CrystalProtocol().getStringFromBytesArray(serialNoControl);
                    // Unlike query replies, control replies are matched against every pending
                    // serial, so several commands can be outstanding at once.
                    if (!controlMap.containsKey(serialNoString)){//流水号不对则不处理
                        LogUtil.d(serialNoString);
                        return;
                    }
                    int ControlErrorCode = ResponseUtil.isSuccess(new CommonResponseBody(), controlResponse);
                    switch (ControlErrorCode) {
                        case 0:
                            ControlChangeModel controlChange = controlMap.get(serialNoString);
                            LogUtil.d("改变状态了");
                            // Applies the state the tap asked for, stored in the model, rather
                            // than a value read from the reply.
                            changeButtonState(controlChange.linearLayout,controlChange.imageView,controlChange.textView,controlChange.view_line,controlChange.imageId,controlChange.state);
                            // The decorate button also updates its indicator images to the new
                            // level.
                            if ( controlChange.linearLayout == ll_homebutton1_decorate_light){
                                changeDecoratePoint(((short) controlChange.state));
                            }
                            controlMap.remove(serialNoString);
                            break;
                        // Code 7 shows a toast; like any other failure code it leaves the entry in
                        // controlMap.
                        case 7:
                            ToastUtil.show(mContext, R.string.error_0007);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        mDestoryViewed = false;
        IntentFilter intentFilter = new IntentFilter();
        // Subscribes to the broadcast actions the application maps to command types "0051" and
        // "0041"; the receiver then tells query from control replies by comparing the action with
        // its two fixed strings.
        String action = DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction();
        intentFilter.addAction(action);
        action = DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction();
        intentFilter.addAction(action);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,intentFilter);

        // New maps on each view creation, so states from an earlier view are forgotten and every
        // button shows the wait dialog until the next query reply.
        llState = new HashMap<>();
        controlMap  = new HashMap<>();
    }

    @Override
    public void onDestroyView() {
        // Set before unregistering so that messages already queued in mHandler are dropped as
        // well.
        mDestoryViewed = true;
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
        LogUtil.d("button1 onResume   执行");
    }

    /**
     * First link of the query chain; it is also the only place deviceAddress is loaded.
     */
    private void requestSystemData(){
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(mContext,"preferences_okntc","bluetoothAddress");

        /*系统查询*/
        short commandId = Short.parseShort("0050", 16);
        // The three hex strings are passed as given; the model's toString output is turned into
        // request bytes by hexToByteArray.
        RequestDataModel systemModel = new RequestDataModel("FFFF", "0107", "010B");
        byte[] systemBytes = DataUtil.hexToByteArray(systemModel.toString());
        // forSequenceString must follow the frame build so that sequenceString holds this frame's
        // serial before its reply can be matched.
        byte[] systemPackages = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, systemBytes);
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, systemPackages, false);
    }

    /**
     * Second link, called by the handler once the first reply has been parsed.
     */
    private void requestMASTERData(){
        requestPoint = 2;
        short commandId = Short.parseShort("0050", 16);
        RequestDataModel systemModel = new RequestDataModel("000D", "50DF", "5105");
        byte[] systemBytes = DataUtil.hexToByteArray(systemModel.toString());
        byte[] systemPackages = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, systemBytes);
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, systemPackages, false);
    }
    /**
     * Third link; its reply fills the light, air conditioning and fuel buttons.
     */
    private void requestLCM15(){
        requestPoint = 3;
        short commandId = Short.parseShort("0050", 16);
        RequestDataModel systemModel = new RequestDataModel("000C", "010A", "011F");
        byte[] systemBytes = DataUtil.hexToByteArray(systemModel.toString());
        byte[] systemPackages = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, systemBytes);
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, systemPackages, false);
    }


    /**
     * Entry point for polling; it always starts the chain at its first query.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("button1 开始查询");
        requestSystemData();
    }

    /**
     * For each button the current llState value picks the target: 1 sends off, 0 sends on unless
     * isCloseAll is set, and null or any other value shows the wait dialog. The view change is
     * held in a ControlChangeModel until the reply confirms it.
     */
    public void onClick(View view) {
        byte[] detail;
        switch (view.getId()) {
            case R.id.ll_homebutton1_expand://扩展功能
                if (mListener!=null){
                    mListener.isShowExpandFragment(true);
                }
                break;
            case R.id.ll_homebutton1_water://加热水

                if (llState.get(ll_homebutton1_water) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_water) == 1) {
                    detail = new byte[1];
                    detail[0] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_water,tv_homebutton1_water,iv_homebutton1_water,v_homebutton1_water,R.mipmap.water_close,0);
                    // Example: "FFFF" with {0x01, 0x0b} becomes the header FF FF 00 01 0B in
                    // sendControl, with the single value byte 00. Water is the only button with a
                    // one-byte value.
                    sendControl("FFFF", new byte[]{0x01, 0x0b}, detail, controlChange);
                } else if (llState.get(ll_homebutton1_water) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[1];
                        detail[0] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_water,tv_homebutton1_water,iv_homebutton1_water,v_homebutton1_water,R.mipmap.water_open,1);
                        sendControl("FFFF", new byte[]{0x01, 0x0b}, detail, controlChange);
                    }
                } else {
                    LogUtil.d("热水状态数据"+ String.valueOf(llState.get(ll_homebutton1_water)));
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton1_fuel://加热油料
                if (llState.get(ll_homebutton1_fuel) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_fuel) == 1) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_fuel,tv_homebutton1_fuel,iv_homebutton1_fuel,v_homebutton1_fuel,R.mipmap.fuel_close,0);
                    sendControl("000C", new byte[]{0x01, 0x0f}, detail, controlChange);
                } else if (llState.get(ll_homebutton1_fuel) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_fuel,tv_homebutton1_fuel,iv_homebutton1_fuel,v_homebutton1_fuel,R.mipmap.fuel_open,1);
                        sendControl("000C", new byte[]{0x01, 0x0f}, detail, controlChange);
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton1_inside_light://车厢顶灯
                if (llState.get(ll_homebutton1_inside_light) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_inside_light) == 1) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_inside_light,tv_homebutton1_inside_light,iv_homebutton1_inside_light,v_homebutton1_inside_light,R.mipmap.car_inside_light_close,0);
                    sendControl("000C", new byte[]{0x01, 0x0a}, detail, controlChange);//车厢顶灯
                } else if (llState.get(ll_homebutton1_inside_light) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_inside_light,tv_homebutton1_inside_light,iv_homebutton1_inside_light,v_homebutton1_inside_light,R.mipmap.car_inside_light_open,1);
                        sendControl("000C", new byte[]{0x01, 0x0a}, detail, controlChange);//车厢顶灯
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_car_light://车尾灯
                if (llState.get(ll_homebutton1_car_light) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_car_light) == 1) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_car_light,tv_homebutton1_car_light,iv_homebutton1_car_light,v_homebutton1_car_light,R.mipmap.car_light_close,0);
                    sendControl("000C", new byte[]{0x01, 0x0c}, detail, controlChange);//车尾灯
                } else if (llState.get(ll_homebutton1_car_light) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_car_light,tv_homebutton1_car_light,iv_homebutton1_car_light,v_homebutton1_car_light,R.mipmap.car_light_open,1);
                        sendControl("000C", new byte[]{0x01, 0x0c}, detail, controlChange);//车尾灯
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton1_dome_light://圆顶灯
                if (llState.get(ll_homebutton1_dome_light) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_dome_light) == 1) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_dome_light,tv_homebutton1_dome_light,iv_homebutton1_dome_light,v_homebutton1_dome_light,R.mipmap.ceilinglight_close,0);
                    sendControl("000C", new byte[]{0x01, 0x0d}, detail, controlChange);//圆顶灯控制
                } else if (llState.get(ll_homebutton1_dome_light) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_dome_light,tv_homebutton1_dome_light,iv_homebutton1_dome_light,v_homebutton1_dome_light,R.mipmap.ceilinglight_open,1);
                        sendControl("000C", new byte[]{0x01, 0x0d}, detail, controlChange);//圆顶灯控制
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton1_frame_light://护栏灯
                if (llState.get(ll_homebutton1_frame_light) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_frame_light) == 1) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_frame_light,tv_homebutton1_frame_light,iv_homebutton1_frame_light,v_homebutton1_frame_light,R.mipmap.frame_light_close,0);
                    // Same data bytes 0x01, 0x0b as water, but with logic code "000C" and a
                    // two-byte value.
                    sendControl("000C", new byte[]{0x01, 0x0b}, detail, controlChange);//护栏灯
                } else if (llState.get(ll_homebutton1_frame_light) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_frame_light,tv_homebutton1_frame_light,iv_homebutton1_frame_light,v_homebutton1_frame_light,R.mipmap.frame_light_open,1);
                        sendControl("000C", new byte[]{0x01, 0x0b}, detail, controlChange);//护栏灯
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;

            // Each tap asks for the next level, 0 to 1 to 2 to 3 and back to 0; the power check
            // applies only when leaving 0.
            case R.id.ll_homebutton1_decorate_light://装饰灯
                if (llState.get(ll_homebutton1_decorate_light) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_decorate_light) == 3) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_decorate_light,tv_homebutton1_decorate_light,iv_homebutton1_decorate_light,v_homebutton1_decorate_light,R.mipmap.decorate_light_close,0);
                    sendControl("FFFF", new byte[]{0x01, 0x09}, detail, controlChange);//装饰灯控制
                } else if (llState.get(ll_homebutton1_decorate_light) == 2) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x03;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_decorate_light,tv_homebutton1_decorate_light,iv_homebutton1_decorate_light,v_homebutton1_decorate_light,R.mipmap.decorate_light_open,3);
                    sendControl("FFFF", new byte[]{0x01, 0x09}, detail, controlChange);//装饰灯控制
                } else if (llState.get(ll_homebutton1_decorate_light) == 1) {
                    detail = new byte[2];
                    // The model is built before the value bytes are filled in; the order has no
                    // effect, since neither reads the other.
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_decorate_light,tv_homebutton1_decorate_light,iv_homebutton1_decorate_light,v_homebutton1_decorate_light,R.mipmap.decorate_light_open,2);
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x02;
                    sendControl("FFFF", new byte[]{0x01, 0x09}, detail, controlChange);//装饰灯控制
                } else if (llState.get(ll_homebutton1_decorate_light) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_decorate_light,tv_homebutton1_decorate_light,iv_homebutton1_decorate_light,v_homebutton1_decorate_light,R.mipmap.decorate_light_open,1);
                        sendControl("FFFF", new byte[]{0x01, 0x09}, detail, controlChange);//装饰灯控制
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;

            case R.id.ll_homebutton1_air_conditioning://空调开关
                if (llState.get(ll_homebutton1_air_conditioning) == null) {
                    showWaitQueryDialog();
                } else if (llState.get(ll_homebutton1_air_conditioning) == 1) {
                    detail = new byte[2];
                    detail[0] = (byte) 0x00;
                    detail[1] = (byte) 0x00;
                    ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_air_conditioning,tv_homebutton1_air_conditioning,iv_homebutton1_air_conditioning,v_homebutton1_air_conditioning,R.mipmap.air_condition_close,0);
                    sendControl("000C", new byte[]{0x01, 0x0e}, detail, controlChange);//空调开关
                } else if (llState.get(ll_homebutton1_air_conditioning) == 0) {
                    if (isCloseAll){
                        ToastUtil.show(mContext,R.string.function_open_power);
                    }else {
                        detail = new byte[2];
                        detail[0] = (byte) 0x00;
                        detail[1] = (byte) 0x01;
                        ControlChangeModel controlChange = new ControlChangeModel(ll_homebutton1_air_conditioning,tv_homebutton1_air_conditioning,iv_homebutton1_air_conditioning,v_homebutton1_air_conditioning,R.mipmap.air_condition_open,1);
                        sendControl("000C", new byte[]{0x01, 0x0e}, detail, controlChange);//空调开关
                    }
                } else {
                    showWaitQueryDialog();
                }
                break;


        }
    }

    /**
     * Shown whenever a tap comes before the button's state is known, or when the state holds a
     * value the toggle does not handle; the button only dismisses the dialog.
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

    /**
     * 根据逻辑编码；数据编码 【命令字】 【数据】拼完整包
     * @param commendCode
     * @param commendData
     * @param commendValue
     * @param model  用来记录操作对象并且改变状态
     */
    private void sendControl(String commendCode, byte[] commendData, byte[] commendValue,ControlChangeModel model){
        // Builds a header of logic code bytes, one zero byte, then commendData; for "000C" with
        // {0x01, 0x0e} that is 00 0C 00 01 0E. getControlBodyBytes adds commendValue,
        // EncodeUtil.encodeData applies the application key, and the result is framed with command
        // id 64.
        byte[] logicCode = DataUtil.hexToByteArray(commendCode);//逻辑编码
        byte[] commendWithoutValue = new byte[logicCode.length + commendData.length + 1];//中间的1表示数据长度
        for (int i = 0;i<logicCode.length;i++){
            commendWithoutValue[i] = logicCode[i];
        }
        // Always 0x00, whatever the length of commendValue.
        commendWithoutValue[logicCode.length] = 0x00;
        // k - logicCode.length - 1 maps each header position back to index 0 onward in
        // commendData.
        for (int k = logicCode.length+1;k<commendWithoutValue.length;k++){
            commendWithoutValue[k] = commendData[k-logicCode.length-1];
        }
        CrystalBodyControl control = new CrystalBodyControl();
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] protocolData = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 64, EncodeUtil.encodeData(control.getControlBodyBytes(commendWithoutValue, commendValue), DeviceApplication.getInstantce().key));
        // Also overwrites sequenceString, so a query reply still outstanding no longer matches and
        // its chain stops.
        String sequence = forSequenceString(protocol);

        // Stored under the serial so that handleMessage case 2 can find which views to change when
        // the reply arrives.
        controlMap.put(sequence,model);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, protocolData, false);
    }

    private void changeButtonState(LinearLayout buttonLayout, ImageView buttomImageView, TextView buttonTextView,View buttonLine,int buttonImageData, int statusValue) {
        // Only 0 draws the button unpressed; any other value, including decorate levels 2 and 3,
        // draws it pressed.
        if (statusValue==0) {
            buttonLayout.setBackgroundResource(R.drawable.bt_function_unpress);
            buttonTextView.setTextColor(getResources().getColor(R.color.colorBlack_five));
            buttonLine.setBackgroundResource(R.drawable.line_unpress);
            llState.put(buttonLayout, statusValue);
        } else {
            buttonLayout.setBackgroundResource(R.drawable.bt_function_press);
            buttonTextView.setTextColor(getResources().getColor(R.color.color_positive));
            buttonLine.setBackgroundResource(R.drawable.line_press);
            llState.put(buttonLayout, statusValue);
        }
        // The icon comes from the caller in both branches, so callers choose the open or close
        // drawable to match statusValue.
        buttomImageView.setImageResource(buttonImageData);
    }

    /**
     * Level n from 1 to 3 shows the first n indicators and hides the rest; any other value leaves
     * them as they were.
     */
    private void changeDecoratePoint(short statusValue){
        switch (statusValue){
            case 0:
                iv_decorate_light_1.setVisibility(View.INVISIBLE);
                iv_decorate_light_2.setVisibility(View.INVISIBLE);
                iv_decorate_light_3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                iv_decorate_light_1.setVisibility(View.VISIBLE);
                iv_decorate_light_2.setVisibility(View.VISIBLE);
                iv_decorate_light_3.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_decorate_light_1.setVisibility(View.VISIBLE);
                iv_decorate_light_2.setVisibility(View.VISIBLE);
                iv_decorate_light_3.setVisibility(View.INVISIBLE);
                break;

            case 1:
                iv_decorate_light_1.setVisibility(View.VISIBLE);
                iv_decorate_light_2.setVisibility(View.INVISIBLE);
                iv_decorate_light_3.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Must be called right after each getEscapedSendData, so that the stored serial belongs to the
     * frame about to be sent.
     */
    private String forSequenceString(CrystalProtocol protocol) {
        sequenceString = protocol.getSequenceString();
        return sequenceString;
    }

    /**
     * Holds the four views of a tapped button plus the icon and state to apply, from the tap until
     * its control reply succeeds.
     */
    class ControlChangeModel{
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        /**
         * Boxed here; it is unboxed when handed to changeButtonState.
         */
        Integer imageId;
        /**
         * Value written to llState on success: 0 or 1, or a decorate level from 0 to 3.
         */
        int state;

        /**
         * Takes the text view before the image view, the reverse of changeButtonState's order; the
         * handler passes the fields in changeButtonState's order.
         */
        public ControlChangeModel(LinearLayout linearLayout, TextView textView, ImageView imageView, View view_line, int imageId, int state) {
            this.linearLayout = linearLayout;
            this.textView = textView;
            this.imageView = imageView;
            this.view_line = view_line;
            this.imageId = imageId;
            this.state = state;
        }
    }
}
