/*
 * A control panel that shows the state of nine functions of a Bluetooth-connected device and
 * switches them over a framed request/response protocol. requestQueryStart begins a two-stage
 * status query. The reply to the first request updates power, decorate light and water, then
 * triggers the second request, whose reply updates the remaining lights, air conditioning and
 * fuel. Replies arrive as local broadcasts, pass to mHandler and are matched by a four-byte
 * sequence string: queries against sequenceString, controls against the pending entries in
 * controlMap. Clicks read the last state from llState and send a control whose ControlChangeModel
 * restyles the button only when the device acknowledges success, while isCloseAll blocks switching
 * anything on while power is off.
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

import butterknife.Bind;
import butterknife.OnClick;

/**
 * <p>首页</p>
 */
public class FunctionHomeButton1Fragment extends BaseFunctionButtonFragment {
    /**
     * Each controllable function has four bound views: the clickable container, its icon, its
     * label and a divider line. changeButtonState restyles all four together.
     */
    @Bind(R.id.ll_homebutton1_power)
    LinearLayout ll_homebutton1_power;
    @Bind(R.id.iv_homebutton1_power)
    ImageView iv_homebutton1_power;
    @Bind(R.id.tv_homebutton1_power)
    TextView tv_homebutton1_power;
    @Bind(R.id.v_homebutton1_power)
    View v_homebutton1_power;

    /**
     * Last state reported by a query or confirmed by a control acknowledgement, keyed by each
     * button's container view. A missing entry means no reply has covered that button yet, and
     * onClick then only shows the wait dialog.
     */
    Map<LinearLayout, Integer> llState;
    /**
     * Controls sent but not yet confirmed, keyed by the sequence string of their frame. Case 2 of
     * mHandler looks each acknowledgement up here and removes the entry only when the result is
     * success.
     */
    Map<String, ControlChangeModel> controlMap;

    @Bind(R.id.ll_homebutton1_water)
    LinearLayout ll_homebutton1_water;
    @Bind(R.id.iv_homebutton1_water)
    ImageView iv_homebutton1_water;
    @Bind(R.id.tv_homebutton1_water)
    TextView tv_homebutton1_water;
    @Bind(R.id.v_homebutton1_water)
    View v_homebutton1_water;

    @Bind(R.id.ll_homebutton1_fuel)
    LinearLayout ll_homebutton1_fuel;
    @Bind(R.id.iv_homebutton1_fuel)
    ImageView iv_homebutton1_fuel;
    @Bind(R.id.tv_homebutton1_fuel)
    TextView tv_homebutton1_fuel;
    @Bind(R.id.v_homebutton1_fuel)
    View v_homebutton1_fuel;

    @Bind(R.id.ll_homebutton1_inside_light)
    LinearLayout ll_homebutton1_inside_light;
    @Bind(R.id.iv_homebutton1_inside_light)
    ImageView iv_homebutton1_inside_light;
    @Bind(R.id.tv_homebutton1_inside_light)
    TextView tv_homebutton1_inside_light;
    @Bind(R.id.v_homebutton1_inside_light)
    View v_homebutton1_inside_light;

    @Bind(R.id.ll_homebutton1_car_light)
    LinearLayout ll_homebutton1_car_light;
    @Bind(R.id.iv_homebutton1_car_light)
    ImageView iv_homebutton1_car_light;
    @Bind(R.id.tv_homebutton1_car_light)
    TextView tv_homebutton1_car_light;
    @Bind(R.id.v_homebutton1_car_light)
    View v_homebutton1_car_light;

    @Bind(R.id.ll_homebutton1_dome_light)
    LinearLayout ll_homebutton1_dome_light;
    @Bind(R.id.iv_homebutton1_dome_light)
    ImageView iv_homebutton1_dome_light;
    @Bind(R.id.tv_homebutton1_dome_light)
    TextView tv_homebutton1_dome_light;
    @Bind(R.id.v_homebutton1_dome_light)
    View v_homebutton1_dome_light;

    @Bind(R.id.ll_homebutton1_frame_light)
    LinearLayout ll_homebutton1_frame_light;
    @Bind(R.id.iv_homebutton1_frame_light)
    ImageView iv_homebutton1_frame_light;
    @Bind(R.id.tv_homebutton1_frame_light)
    TextView tv_homebutton1_frame_light;
    @Bind(R.id.v_homebutton1_frame_light)
    View v_homebutton1_frame_light;

    @Bind(R.id.ll_homebutton1_decorate_light)
    LinearLayout ll_homebutton1_decorate_light;
    @Bind(R.id.iv_homebutton1_decorate_light)
    ImageView iv_homebutton1_decorate_light;
    @Bind(R.id.tv_homebutton1_decorate_light)
    TextView tv_homebutton1_decorate_light;
    @Bind(R.id.v_homebutton1_decorate_light)
    View v_homebutton1_decorate_light;
    @Bind(R.id.ll_homebutton1_air_conditioning)
    LinearLayout ll_homebutton1_air_conditioning;
    @Bind(R.id.iv_homebutton1_air_conditioning)
    ImageView iv_homebutton1_air_conditioning;
    @Bind(R.id.tv_homebutton1_air_conditioning)
    TextView tv_homebutton1_air_conditioning;
    @Bind(R.id.v_homebutton1_air_conditioning)
    View v_homebutton1_air_conditioning;
    /**
     * The three decorate level indicators; changeDecoratePoint shows the first n of them for level
     * n.
     */
    @Bind(R.id.iv_decorate_light_1)
    ImageView iv_decorate_light_1;
    @Bind(R.id.iv_decorate_light_2)
    ImageView iv_decorate_light_2;
    @Bind(R.id.iv_decorate_light_3)
    ImageView iv_decorate_light_3;
    /**
     * Query stage the next matching reply belongs to: 1 after requestSystemData, 2 after
     * requestLCM15. Case 1 of mHandler reads it to choose which body offsets mean which function.
     */
    private int requestPoint = 0;
    /**
     * Sequence string of the most recently built frame; query replies are accepted only when their
     * sequence bytes equal it. sendControl overwrites it as well, so a query reply still
     * outstanding when a control is sent no longer matches and is dropped.
     */
    private String sequenceString;
    /**
     * Assigned only when the attaching context implements OnFunctionListener; otherwise it stays
     * null.
     */
    private OnFunctionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Overwritten by every newInstance call, so it holds the most recently created fragment.
     */
    private static FunctionHomeButton1Fragment instance;
    private static final long REFRESH_PERIOD = 30 * 60;


    /**
     * 引入自定义协议类
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();
    /**
     * Loaded by requestSystemData and reused by requestLCM15 and sendControl, which pass whatever
     * value is held here; before the first query that is null.
     */
    private String deviceAddress;
    /**
     * Turned false only when a query reports power 1 or a power-on is acknowledged. Turned true
     * when a query reports 0 or the user taps power off.
     */
    private boolean isCloseAll = true;//默认总开关是关闭的
    /**
     * Marks a power-on request in flight; the next successful control acknowledgement clears it
     * and sets isCloseAll to false.
     */
    private boolean isFromPowerOpen = false; //是否是从总开关关闭转向开启的

    /**
     * Pending change to apply once the device confirms a control: the four views to restyle, the
     * icon resource to show and the state to record in llState. sendControl stores instances in
     * controlMap, and case 2 of mHandler reads them back.
     */
    class ControlChangeModel {
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        Integer imageId;
        int state;

        public ControlChangeModel(LinearLayout linearLayout, TextView textView, ImageView imageView, View view_line, int imageId, int state) {
            this.linearLayout = linearLayout;
            this.textView = textView;
            this.imageView = imageView;
            this.view_line = view_line;
            this.imageId = imageId;
            this.state = state;
        }
    }

    /**
     * Stores the two strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2, which
     * onCreate reads back; the bundle keeps them available after the fragment is recreated.
     */
    public static FunctionHomeButton1Fragment newInstance(String param1, String param2) {
        instance = new FunctionHomeButton1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    public FunctionHomeButton1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is cast to BaseActivity without a check, so attaching to an activity of any
        // other type throws ClassCastException.
        if (context != null) {
            if (context instanceof OnFunctionListener) {
                mListener = (OnFunctionListener) context;
                LogUtil.d("绑定了context");
            }
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Drops the listener, context and activity references so the detached fragment holds
        // nothing from its host; showWaitQueryDialog and the toasts need mContext and so only work
        // while attached.
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    /**
     * Registers the receiver for the two command actions and creates the state maps. Every run
     * starts from empty maps, so recorded button states and pending controls from before are
     * discarded.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
        //初始化状态记录器
        llState = new HashMap<>();
        controlMap = new HashMap<>();
    }

    @Override
    public void onDestroyView() {
        //注销广播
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

    //发请求
    private void requestSystemData() {
        // First query stage. It sets requestPoint to 1, loads the device address and sends the
        // RequestDataModel fields as the body. Case 1 of mHandler decodes the reply and then
        // starts requestLCM15.
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        // Read from the preferences_okntc store under the bluetoothAddress key; the later query
        // and every control reuse this value.
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

        // Parsed as hexadecimal, so "0050" gives 80; requestLCM15 uses the same id, while
        // sendControl uses 64.
        short commendID = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("FFFF", "0108", "010B");
        // Every frame built in this class passes the same version and 0 as its first two
        // arguments; only the command id and the body differ.
        byte sendData[] = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commendID, DataUtil.hexToByteArray(model.toString()));
        //记录请求的序列号
        sequenceString = forSequenceString(crystalProtocol);

        //直接发送，不重发包
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);

    }

    /**
     * Second query stage, sent only from mHandler after the first reply succeeded. It relies on
     * deviceAddress loaded by requestSystemData, and requestPoint has already been set to 2 by the
     * caller.
     */
    private void requestLCM15() {

        short commendID = Short.parseShort("0050", 16);
        // The body differs from the first stage; the reply is read at body offsets 9 to 20 in the
        // requestPoint 2 branch of mHandler.
        RequestDataModel model = new RequestDataModel("000C", "010A", "011F");
        byte sendData[] = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commendID, DataUtil.hexToByteArray(model.toString()));
        //记录请求的序列号
        sequenceString = forSequenceString(crystalProtocol);

        //直接发送，不重发包
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }

    /**
     * One handler for all nine containers, picked by view id. Every case checks for a missing
     * entry before comparing, because the comparisons unbox the Integer from llState and would
     * throw NullPointerException on null. A button's look changes only later, when mHandler
     * receives a successful acknowledgement.
     */
    @OnClick({R.id.ll_homebutton1_power, R.id.ll_homebutton1_water, R.id.ll_homebutton1_fuel, R.id.ll_homebutton1_inside_light, R.id.ll_homebutton1_car_light, R.id.ll_homebutton1_dome_light, R.id.ll_homebutton1_frame_light, R.id.ll_homebutton1_decorate_light, R.id.ll_homebutton1_air_conditioning})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_homebutton1_power:
                if (llState.get(ll_homebutton1_power) == null) {
                    showWaitQueryDialog();
                    return;
                }
                // A recorded 1 switches power off. isCloseAll becomes true at the tap itself; if
                // the off command is never acknowledged, only a later query reporting power 1
                // clears it.
                if (llState.get(ll_homebutton1_power) == 1) {
                    //从开到关
                    isCloseAll = true;
                    requestCloseAll();
                } else if (llState.get(ll_homebutton1_power) == 0) {
                    //从关到开
                    isFromPowerOpen = true;
                    // Power-on leaves isCloseAll true until the acknowledgement arrives;
                    // isFromPowerOpen tells mHandler to clear it then.
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_power, tv_homebutton1_power, iv_homebutton1_power, v_homebutton1_power, R.mipmap.switch_open, 1);
                    // Power and water use command "FFFF" with a one-byte control value. Fuel, the
                    // four lights and air conditioning use "000C" with two bytes, and the decorate
                    // light uses "FFFF" with two bytes.
                    sendControl("FFFF", new byte[]{0x01, 0x08}, new byte[]{0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_water:
                if (llState.get(ll_homebutton1_water) == null) {
                    showWaitQueryDialog();
                    return;
                }
                // Switching off is allowed whatever the power state; only switching on checks
                // isCloseAll.
                if (llState.get(ll_homebutton1_water) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_water, tv_homebutton1_water, iv_homebutton1_water, v_homebutton1_water, R.mipmap.water_close, 0);
                    sendControl("FFFF", new byte[]{0x01, 0x0B}, new byte[]{0x00}, model);
                } else if (llState.get(ll_homebutton1_water) == 0) {
                    // While power is recorded as off, a toast asks the user to turn it on first
                    // and nothing is sent.
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_water, tv_homebutton1_water, iv_homebutton1_water, v_homebutton1_water, R.mipmap.water_open, 1);
                    sendControl("FFFF", new byte[]{0x01, 0x0B}, new byte[]{0x01}, model);
                } else {
                    LogUtil.d("热水状态数据" + String.valueOf(llState.get(ll_homebutton1_water)));
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_fuel:
                if (llState.get(ll_homebutton1_fuel) == null) {
                    showWaitQueryDialog();
                    return;
                }
                // Fuel, like the lights and air conditioning below, toggles between 0 and 1: a 1
                // sends control bytes 0x00 0x00, a 0 sends 0x00 0x01. A query reporting fuel 2
                // records 2, so a tap then falls through to the wait dialog.
                if (llState.get(ll_homebutton1_fuel) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_fuel, tv_homebutton1_fuel, iv_homebutton1_fuel, v_homebutton1_fuel, R.mipmap.fuel_close, 0);
                    sendControl("000C", new byte[]{0x01, 0x0F}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_fuel) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_fuel, tv_homebutton1_fuel, iv_homebutton1_fuel, v_homebutton1_fuel, R.mipmap.fuel_open, 1);
                    sendControl("000C", new byte[]{0x01, 0x0F}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_inside_light:
                if (llState.get(ll_homebutton1_inside_light) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llState.get(ll_homebutton1_inside_light) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_inside_light, tv_homebutton1_inside_light, iv_homebutton1_inside_light, v_homebutton1_inside_light, R.mipmap.car_inside_light_close, 0);
                    sendControl("000C", new byte[]{0x01, 0x0A}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_inside_light) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_inside_light, tv_homebutton1_inside_light, iv_homebutton1_inside_light, v_homebutton1_inside_light, R.mipmap.car_inside_light_open, 1);
                    sendControl("000C", new byte[]{0x01, 0x0A}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_car_light:
                if (llState.get(ll_homebutton1_car_light) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llState.get(ll_homebutton1_car_light) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_car_light, tv_homebutton1_car_light, iv_homebutton1_car_light, v_homebutton1_car_light, R.mipmap.car_light_close, 0);
                    sendControl("000C", new byte[]{0x01, 0x0C}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_car_light) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_car_light, tv_homebutton1_car_light, iv_homebutton1_car_light, v_homebutton1_car_light, R.mipmap.car_light_open, 1);
                    sendControl("000C", new byte[]{0x01, 0x0C}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_dome_light:
                if (llState.get(ll_homebutton1_dome_light) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llState.get(ll_homebutton1_dome_light) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_dome_light, tv_homebutton1_dome_light, iv_homebutton1_dome_light, v_homebutton1_dome_light, R.mipmap.ceilinglight_close, 0);
                    sendControl("000C", new byte[]{0x01, 0x0D}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_dome_light) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_dome_light, tv_homebutton1_dome_light, iv_homebutton1_dome_light, v_homebutton1_dome_light, R.mipmap.ceilinglight_open, 1);
                    sendControl("000C", new byte[]{0x01, 0x0D}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_frame_light:
                if (llState.get(ll_homebutton1_frame_light) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llState.get(ll_homebutton1_frame_light) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_frame_light, tv_homebutton1_frame_light, iv_homebutton1_frame_light, v_homebutton1_frame_light, R.mipmap.frame_light_close, 0);
                    sendControl("000C", new byte[]{0x01, 0x0B}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_frame_light) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_frame_light, tv_homebutton1_frame_light, iv_homebutton1_frame_light, v_homebutton1_frame_light, R.mipmap.frame_light_open, 1);
                    sendControl("000C", new byte[]{0x01, 0x0B}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_decorate_light:
                if (llState.get(ll_homebutton1_decorate_light) == null) {
                    showWaitQueryDialog();
                    return;
                }
                // Each tap steps the decorate light one level: 0 to 1, 1 to 2, 2 to 3, 3 back to
                // 0, sending the target level as the second control byte. For example, level 2
                // sends 0x00 0x03 and records 3 once acknowledged. Only the step from 0 requires
                // power to be on.
                if (llState.get(ll_homebutton1_decorate_light) == 3) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_decorate_light, tv_homebutton1_decorate_light, iv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_close, 0);
                    sendControl("FFFF", new byte[]{0x01, 0x09}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_decorate_light) == 2) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_decorate_light, tv_homebutton1_decorate_light, iv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_open, 3);
                    sendControl("FFFF", new byte[]{0x01, 0x09}, new byte[]{0x00, 0x03}, model);
                } else if (llState.get(ll_homebutton1_decorate_light) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_decorate_light, tv_homebutton1_decorate_light, iv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_open, 2);
                    sendControl("FFFF", new byte[]{0x01, 0x09}, new byte[]{0x00, 0x02}, model);
                } else if (llState.get(ll_homebutton1_decorate_light) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_decorate_light, tv_homebutton1_decorate_light, iv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_open, 1);
                    sendControl("FFFF", new byte[]{0x01, 0x09}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton1_air_conditioning:
                if (llState.get(ll_homebutton1_air_conditioning) == null) {
                    showWaitQueryDialog();
                    return;
                }
                // A query can record any nonzero air conditioning value unchanged, so only exactly
                // 0 or 1 can be toggled here; other values show the wait dialog.
                if (llState.get(ll_homebutton1_air_conditioning) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_air_conditioning, tv_homebutton1_air_conditioning, iv_homebutton1_air_conditioning, v_homebutton1_air_conditioning, R.mipmap.air_condition_close, 0);
                    sendControl("000C", new byte[]{0x01, 0x0E}, new byte[]{0x00, 0x00}, model);
                } else if (llState.get(ll_homebutton1_air_conditioning) == 0) {
                    if (isCloseAll) {
                        ToastUtil.show(mContext, R.string.function_open_power);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton1_air_conditioning, tv_homebutton1_air_conditioning, iv_homebutton1_air_conditioning, v_homebutton1_air_conditioning, R.mipmap.air_condition_open, 1);
                    sendControl("000C", new byte[]{0x01, 0x0E}, new byte[]{0x00, 0x01}, model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            // Ids outside the nine containers do nothing.
            default:
                break;
        }
    }

    /**
     * Sends the power-off command only while power is recorded as 1. It must not run before a
     * power state is recorded, because the unboxing comparison throws NullPointerException on a
     * missing entry.
     */
    private void requestCloseAll() {
        if (llState.get(ll_homebutton1_power) == 1) {
            ControlChangeModel model = new ControlChangeModel(ll_homebutton1_power, tv_homebutton1_power, iv_homebutton1_power, v_homebutton1_power, R.mipmap.switch_close, 0);
            sendControl("FFFF", new byte[]{0x01, 0x08}, new byte[]{0x00}, model);
        }
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * 广播接收本指令发送的回调
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Forwards each reply to mHandler as a message: what 1 for query replies, what 2 for
        // control replies, with the raw frame bytes as obj. Only the action string decides the
        // route.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            //收到了发给我的数据
            if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) {
                //需要解析
                intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) {
                //需要解析
                intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 接收异步消息
     */
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that created the fragment, since the Handler is built
        // without a looper argument. Both cases unescape the frame, extract its sequence string
        // and drop replies that do not belong to a request made here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //查询时候的接收方法
                    byte data[] = (byte[]) msg.obj;
                    // The sequence is the four bytes at offsets 5 to 8 of the frame returned by
                    // befoeEscape, which is given the received bytes from index 1 on.
                    byte[] commendBack = new byte[4];
                    CrystalProtocol protocol = new CrystalProtocol();
                    byte[] after = protocol.befoeEscape(data, 1, data.length - 1);
                    for (int i = 0; i < 4; i++) {
                        commendBack[i] = after[i + 5];
                    }
                    String compareString = protocol.getStringFromBytesArray(commendBack);
                    // A reply whose sequence differs from the last frame built here is ignored,
                    // including a query reply overtaken by a later sendControl.
                    if (!compareString.equals(sequenceString)) {
                        return;
                    }
                    CommonResponseBody response = new CommonResponseBody();
                    // A result of 0 counts as success. Any other result drops the query reply
                    // without feedback, and the chain stops there, because requestLCM15 is sent
                    // only from this success path.
                    if (ResponseUtil.isSuccess(response, data) == 0) {
                        byte bodyBytes[] = new CrystalProtocol().parseProtocolBody(after);
                        if (requestPoint == 1) {
                            // Body bytes 9 and 10, combined by BytesUtil.byte2short, give the
                            // power state. Only 0 and 1 update the button and isCloseAll; any
                            // other value leaves both unchanged.
                            short powerState = BytesUtil.byte2short(new byte[]{bodyBytes[9], bodyBytes[10]});
                            LogUtil.d(protocol.getStringFromBytesArray(bodyBytes));
                            if (powerState == 0) {
                                changeButtonState(ll_homebutton1_power, iv_homebutton1_power, tv_homebutton1_power, v_homebutton1_power, R.mipmap.switch_close, powerState);
                                isCloseAll = true;
                            } else if (powerState == 1) {
                                isCloseAll = false;
                                changeButtonState(ll_homebutton1_power, iv_homebutton1_power, tv_homebutton1_power, v_homebutton1_power, R.mipmap.switch_open, powerState);
                            }
                            // Bytes 11 and 12 give the decorate level 0 to 3. Every nonzero level
                            // uses the open icon, and the level itself is recorded so onClick can
                            // step to the next one.
                            short decorateState = BytesUtil.byte2short(new byte[]{bodyBytes[11], bodyBytes[12]});
                            if (decorateState == 0) {
                                changeButtonState(ll_homebutton1_decorate_light, iv_homebutton1_decorate_light, tv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_close, decorateState);
                            } else if (decorateState == 1) {
                                changeButtonState(ll_homebutton1_decorate_light, iv_homebutton1_decorate_light, tv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_open, decorateState);
                            } else if (decorateState == 2) {
                                changeButtonState(ll_homebutton1_decorate_light, iv_homebutton1_decorate_light, tv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_open, decorateState);
                            } else if (decorateState == 3) {
                                changeButtonState(ll_homebutton1_decorate_light, iv_homebutton1_decorate_light, tv_homebutton1_decorate_light, v_homebutton1_decorate_light, R.mipmap.decorate_light_open, decorateState);
                            }
                            // Called whatever value was decoded; values outside 0 to 3 leave the
                            // indicators as they were.
                            changeDecoratePoint(decorateState);
                            // Water is read from the last byte of the body rather than from a
                            // fixed offset.
                            byte waterState = bodyBytes[bodyBytes.length - 1];
                            if (waterState == 0) {
                                changeButtonState(ll_homebutton1_water, iv_homebutton1_water, tv_homebutton1_water, v_homebutton1_water, R.mipmap.water_close, waterState);
                            } else if (waterState == 1) {
                                changeButtonState(ll_homebutton1_water, iv_homebutton1_water, tv_homebutton1_water, v_homebutton1_water, R.mipmap.water_open, waterState);
                            }
                            //查询下一波
                            requestPoint = 2;
                            // requestPoint is set to 2 before sending, so the next matching reply
                            // is decoded with the second-stage offsets.
                            requestLCM15();
                        } else if (requestPoint == 2) {
                            // The second-stage body holds consecutive two-byte values from offset
                            // 9 to offset 20: inside, frame, car and dome light, then air
                            // conditioning and fuel. A body shorter than 21 bytes throws
                            // ArrayIndexOutOfBoundsException in this branch.
                            short insideLightState = BytesUtil.byte2short(new byte[]{bodyBytes[9], bodyBytes[10]});
                            if (insideLightState == 0) {
                                changeButtonState(ll_homebutton1_inside_light, iv_homebutton1_inside_light, tv_homebutton1_inside_light, v_homebutton1_inside_light, R.mipmap.car_inside_light_close, insideLightState);
                            } else if (insideLightState == 1) {
                                changeButtonState(ll_homebutton1_inside_light, iv_homebutton1_inside_light, tv_homebutton1_inside_light, v_homebutton1_inside_light, R.mipmap.car_inside_light_open, insideLightState);
                            }
                            short frameLightState = BytesUtil.byte2short(new byte[]{bodyBytes[11], bodyBytes[12]});
                            if (frameLightState == 0) {
                                changeButtonState(ll_homebutton1_frame_light, iv_homebutton1_frame_light, tv_homebutton1_frame_light, v_homebutton1_frame_light, R.mipmap.frame_light_close, frameLightState);
                            } else if (frameLightState == 1) {
                                changeButtonState(ll_homebutton1_frame_light, iv_homebutton1_frame_light, tv_homebutton1_frame_light, v_homebutton1_frame_light, R.mipmap.frame_light_open, frameLightState);
                            }
                            short carLightState = BytesUtil.byte2short(new byte[]{bodyBytes[13], bodyBytes[14]});
                            if (carLightState == 0) {
                                changeButtonState(ll_homebutton1_car_light, iv_homebutton1_car_light, tv_homebutton1_car_light, v_homebutton1_car_light, R.mipmap.car_light_close, carLightState);
                            } else if (carLightState == 1) {
                                changeButtonState(ll_homebutton1_car_light, iv_homebutton1_car_light, tv_homebutton1_car_light, v_homebutton1_car_light, R.mipmap.car_light_open, carLightState);
                            }
                            short domeLightState = BytesUtil.byte2short(new byte[]{bodyBytes[15], bodyBytes[16]});
                            if (domeLightState == 0) {
                                changeButtonState(ll_homebutton1_dome_light, iv_homebutton1_dome_light, tv_homebutton1_dome_light, v_homebutton1_dome_light, R.mipmap.ceilinglight_close, domeLightState);
                            } else if (domeLightState == 1) {
                                changeButtonState(ll_homebutton1_dome_light, iv_homebutton1_dome_light, tv_homebutton1_dome_light, v_homebutton1_dome_light, R.mipmap.ceilinglight_open, domeLightState);
                            }
                            // Unlike the lights, any nonzero value counts as on here and is
                            // recorded unchanged; fuel below works the same way.
                            short airConditionState = BytesUtil.byte2short(new byte[]{bodyBytes[17], bodyBytes[18]});
                            if (airConditionState == 0) {
                                changeButtonState(ll_homebutton1_air_conditioning, iv_homebutton1_air_conditioning, tv_homebutton1_air_conditioning, v_homebutton1_air_conditioning, R.mipmap.air_condition_close, airConditionState);
                            } else {
                                changeButtonState(ll_homebutton1_air_conditioning, iv_homebutton1_air_conditioning, tv_homebutton1_air_conditioning, v_homebutton1_air_conditioning, R.mipmap.air_condition_open, airConditionState);
                            }
                            short fuelState = BytesUtil.byte2short(new byte[]{bodyBytes[19], bodyBytes[20]});
                            if (fuelState == 0) {
                                changeButtonState(ll_homebutton1_fuel, iv_homebutton1_fuel, tv_homebutton1_fuel, v_homebutton1_fuel, R.mipmap.fuel_close, fuelState);
                            } else {
                                changeButtonState(ll_homebutton1_fuel, iv_homebutton1_fuel, tv_homebutton1_fuel, v_homebutton1_fuel, R.mipmap.fuel_open, fuelState);
                            }
                        }
                    }
                    break;
                // Control acknowledgement path. Replies are matched by looking their sequence up
                // in controlMap rather than comparing with sequenceString, so several controls can
                // be pending at once.
                case 2:
                    LogUtil.d("收到了");
                    byte dataBack[] = (byte[]) msg.obj;
                    byte[] commendBackNew = new byte[4];
                    CrystalProtocol controlProtocol = new CrystalProtocol();
                    byte[] afterNew = controlProtocol.befoeEscape(dataBack, 1, dataBack.length - 1);
                    for (int i = 0; i < 4; i++) {
                        commendBackNew[i] = afterNew[i + 5];
                    }
                    String controlSequence = controlProtocol.getStringFromBytesArray(commendBackNew);
                    // Acknowledgements for sequences not sent from this fragment are logged and
                    // ignored.
                    if (!controlMap.containsKey(controlSequence)) {
                        LogUtil.d(controlSequence);
                        return;
                    }
                    CommonResponseBody response1 = new CommonResponseBody();
                    int result = ResponseUtil.isSuccess(response1, dataBack);
                    if (result == 0) {
                        ControlChangeModel model = controlMap.get(controlSequence);
                        LogUtil.d("改变状态了");
                        // The target look and state from the model are applied only now, so a
                        // button never shows a state the device has not confirmed.
                        changeButtonState(model.linearLayout, model.imageView, model.textView, model.view_line, model.imageId, model.state);
                        // The decorate light also needs its level indicators updated, which
                        // changeButtonState does not touch.
                        if (model.linearLayout == ll_homebutton1_decorate_light) {
                            changeDecoratePoint((short) model.state);
                        }
                        // Removed only on success; a failed or unanswered control stays in
                        // controlMap.
                        controlMap.remove(controlSequence);
                        // Whichever successful acknowledgement arrives first finishes a pending
                        // power-on, not only the acknowledgement for the power button itself.
                        if (isFromPowerOpen) {
                            isCloseAll = false;
                            isFromPowerOpen = false;
                        }
                    } else if (result == 7) {
                        // Result 7 shows its own error message; other failure codes give no
                        // feedback.
                        ToastUtil.show(mContext, R.string.error_0007);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shown when a button's state is not yet known or has a value it cannot switch from; the
     * single button only dismisses the dialog.
     */
    private void showWaitQueryDialog() {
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
     * Builds the payload as the command bytes, a zero byte, then the sub-command. For example,
     * "FFFF" with {0x01, 0x08} gives the five bytes FF FF 00 01 08.
     */
    private void sendControl(String commend, byte[] subCommend, byte[] control, ControlChangeModel model) {
        byte[] commendBytes = DataUtil.hexToByteArray(commend);
        // The length is command plus sub-command plus one for the zero byte placed between them.
        byte[] controlData = new byte[commendBytes.length + subCommend.length + 1];
        for (int i = 0; i < commendBytes.length; i++) {
            controlData[i] = commendBytes[i];
        }
        controlData[commendBytes.length] = 0x00;
        // i starts at commendBytes.length + 1, so subtracting that offset reads the sub-command
        // from its index 0.
        for (int i = commendBytes.length + 1; i < controlData.length; i++) {
            controlData[i] = subCommend[i - commendBytes.length - 1];
        }
        CrystalBodyControl controlBody = new CrystalBodyControl();
        CrystalProtocol protocol = new CrystalProtocol();
        // The body is built from the payload and the control bytes, encoded with the application's
        // key and framed with command id 64, unlike the id 80 used by both query stages.
        byte[] controlSend = protocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 64, EncodeUtil.encodeData(controlBody.getControlBodyBytes(controlData, control), DeviceApplication.getInstantce().key));
        // The new frame's sequence becomes both the latest sequenceString and the controlMap key,
        // which is how case 2 of mHandler finds this model when the acknowledgement arrives.
        sequenceString = forSequenceString(protocol);
        controlMap.put(sequenceString, model);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, controlSend, false);
    }

    /**
     * Only two looks exist. State 0 gets the unpressed background, dark text, the unpressed
     * divider and the icon faded to alpha 0.3. Any other state gets the pressed look at full
     * alpha. Both branches record the state in llState, which is what lets onClick act on the
     * button.
     */
    private void changeButtonState(LinearLayout ll_control, ImageView iv_control, TextView tv_control, View v_control, int resourceId, int currentState) {
        if (currentState == 0) {
            ll_control.setBackgroundResource(R.drawable.bt_function_unpress);
            tv_control.setTextColor(getResources().getColor(R.color.colorBlack_five));
            v_control.setBackgroundResource(R.drawable.line_unpress);
            iv_control.setAlpha(0.3f);
            llState.put(ll_control, currentState);
        } else {
            ll_control.setBackgroundResource(R.drawable.bt_function_press);
            tv_control.setTextColor(getResources().getColor(R.color.colorWhite));
            v_control.setBackgroundResource(R.drawable.line_press);
            iv_control.setAlpha(1.0f);
            llState.put(ll_control, currentState);
        }
        // The icon resource is the caller's choice, independent of the state, so a caller can pair
        // state 2 with the open icon, as the decorate light does.
        iv_control.setImageResource(resourceId);
    }

    /**
     * Shows the first n indicators for level n; for example, level 2 shows indicators 1 and 2 and
     * hides indicator 3.
     */
    private void changeDecoratePoint(short currentState) {
        switch (currentState) {
            case 0:
                iv_decorate_light_1.setVisibility(View.INVISIBLE);
                iv_decorate_light_2.setVisibility(View.INVISIBLE);
                iv_decorate_light_3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                iv_decorate_light_1.setVisibility(View.VISIBLE);
                iv_decorate_light_2.setVisibility(View.INVISIBLE);
                iv_decorate_light_3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                iv_decorate_light_1.setVisibility(View.VISIBLE);
                iv_decorate_light_2.setVisibility(View.VISIBLE);
                iv_decorate_light_3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                iv_decorate_light_1.setVisibility(View.VISIBLE);
                iv_decorate_light_2.setVisibility(View.VISIBLE);
                iv_decorate_light_3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 取得本身的请求序列号
     */
    private String forSequenceString(CrystalProtocol protocol){
        // Stores the sequence in the field as well as returning it; callers assign the returned
        // value to sequenceString again.
        sequenceString = protocol.getSequenceString();
        return sequenceString;
    }

    /**
     * The layout inflated for this fragment; it must contain every id the binder looks up.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home_button1;
    }

    /**
     * Starts a status refresh with the first query stage, whose successful reply triggers the
     * second.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("button1 开始查询");
        requestSystemData();
    }
}
