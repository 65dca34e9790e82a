/*
 * Shows nine toggle rows for a device reached through LeProxy and keeps them in step with the
 * state the device reports. requestQueryStart sends a query frame and records its sequence. A
 * broadcast receiver passes each query or control reply to mHandler, which parses the body bytes
 * and repaints rows through changeButtonState, the only writer of llButton2State. onClick reads
 * llButton2State to choose on or off, builds a control frame in sendControl and files the intended
 * UI change under that frame's sequence. The change is applied only when a successful control
 * reply with the same sequence arrives, and until some reply has filled llButton2State, taps only
 * show a wait dialog.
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
 * Use the {@link FunctionHomeButton2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FunctionHomeButton2Fragment extends BaseFunctionButtonFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final long REFRESH_PERIOD = 1600;

    private String mParam1;
    private String mParam2;
    /**
     * Set only when the host context implements OnFunctionListener; onDetach clears it.
     */
    private OnFunctionListener mListener;
    /**
     * Static and overwritten by every newInstance call, so it always refers to the most recently
     * created fragment.
     */
    private static FunctionHomeButton2Fragment instance;
    /**
     * Filled by requestMASTERData from saved preferences. sendControl sends to this address too,
     * so a query must have run before any control command is addressed.
     */
    private String deviceAddress;
    boolean press[] = new boolean[9];
    /**
     * Used only to build query frames; every control frame gets its own new CrystalProtocol inside
     * sendControl.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();
    /**
     * Sequence of the latest frame passed through forSequenceString. Both requestMASTERData and
     * sendControl write it, and query replies in mHandler are accepted only when their sequence
     * equals it.
     */
    private String sequenceString;
    /**
     * Copy of the tank gear byte, body[10], from the last accepted query reply.
     */
    private byte totalModel = 0;

    /**
     * Pending UI changes keyed by the sequence string of the control frame that asked for them. An
     * entry is removed only after a successful reply, so commands that fail or get no answer stay
     * in the map.
     */
    Map<String, ControlChangeModel> controlButton2Map = new HashMap<>();
    /**
     * Nine rows of four views each, filled by the view binder: the clickable row, its icon, its
     * label and a divider line. changeButtonState always restyles the four together.
     */
    LinearLayout ll_homebutton2_summer;
    ImageView iv_homebutton2_summer;
    TextView tv_homebutton2_summer;
    View v_homebutton2_summer;
    LinearLayout ll_homebutton2_winter;
    ImageView iv_homebutton2_winter;
    TextView tv_homebutton2_winter;
    View v_homebutton2_winter;
    LinearLayout ll_homebutton2_water_intocar;
    ImageView iv_homebutton2_water_intocar;
    TextView tv_homebutton2_water_intocar;
    View v_homebutton2_water_intocar;
    LinearLayout ll_homebutton2_car_inout;
    ImageView iv_homebutton2_car_inout;
    TextView tv_homebutton2_car_inout;
    View v_homebutton2_car_inout;
    LinearLayout ll_homebutton2_car_outin;
    ImageView iv_homebutton2_car_outin;
    TextView tv_homebutton2_car_outin;
    View v_homebutton2_car_outin;
    LinearLayout ll_homebutton2_water_outtocar;
    ImageView iv_homebutton2_water_outtocar;
    TextView tv_homebutton2_water_outtocar;
    View v_homebutton2_water_outtocar;
    LinearLayout ll_homebutton2_camp;
    ImageView iv_homebutton2_camp;
    TextView tv_homebutton2_camp;
    View v_homebutton2_camp;
    LinearLayout ll_homebutton2_at0_centigrade;
    ImageView iv_homebutton2_at0_centigrade;
    TextView tv_homebutton2_at0_centigrade;
    View v_homebutton2_at0_centigrade;
    LinearLayout ll_homebutton2_auxiliary_heat;
    ImageView iv_homebutton2_auxiliary_heat;
    TextView tv_homebutton2_auxiliary_heat;
    View v_homebutton2_auxiliary_heat;

    /**
     * Last known state of each row, keyed by the row layout: 0 for off, 1 for on. A missing key
     * means no reply has set that row yet, and onClick then shows the wait dialog instead of
     * sending. Created in initAllMembersView.
     */
    private Map<LinearLayout,Byte> llButton2State;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FunctionHomeButton2Fragment.
     */
    public static FunctionHomeButton2Fragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so the system can restore them if it recreates the fragment;
        // onCreate reads them back.
        instance = new FunctionHomeButton2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when setArguments was never called, for example when the
        // fragment is created without newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // The listener is optional; mContext and mActivity below are set whether or not the
            // host implements it.
            if (context instanceof OnFunctionListener) {
                mListener = (OnFunctionListener) context;
                LogUtil.d("");
            }
            mContext = context;
            // The cast requires the host activity to extend BaseActivity.
            mActivity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Clears the host references so the detached fragment no longer holds the activity or
        // context.
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made when the view is set up.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        // The receiver is unregistered before calling super while mContext is still set; onDetach,
        // which clears mContext, runs after onDestroyView.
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
        LogUtil.d("button2 onResume   执行");
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The filter takes two actions, looked up from the application's command-type table by the
        // codes 0051 and 0041. The receiver later tells the replies apart by comparing the action
        // string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        // LocalBroadcastManager delivers only within this app process, on the main thread.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        // Replaced with an empty map on every call, so every row counts as unknown until the next
        // reply arrives.
        llButton2State = new HashMap<LinearLayout,Byte>();
    }


    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home_button2;
    }

    /**
     * Toggles the tapped row. If its stored state is 1, it sends the off code 0x00 with a pending
     * change to state 0. If its stored state is 0, it sends that row's on code with a pending
     * change to state 1. A missing or other value shows the wait dialog. Nothing on screen changes
     * here; mHandler applies the pending change when the reply arrives. Example: camp stored as 0
     * sends {0x01} with a model holding camp_open and state 1.
     */
    public void onClick(View view) {
        // A zero-length control sequence, so sendControl's request is the address bytes followed
        // by the single 0x00 byte and nothing else.
        byte[] data = new byte[]{};
        switch (view.getId()) {
            case R.id.ll_homebutton2_camp:
                // The null check comes first because comparing a null Byte with 1 would throw
                // while unboxing.
                if (llButton2State.get(ll_homebutton2_camp) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_camp) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_camp, tv_homebutton2_camp, iv_homebutton2_camp, v_homebutton2_camp, R.mipmap.camp_close, (byte) 0);
                    // Every off command, for every row, sends 0x00. Which row it concerns is
                    // recorded only in the pending model, not in the bytes sent.
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_camp) == 0) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_camp, tv_homebutton2_camp, iv_homebutton2_camp, v_homebutton2_camp, R.mipmap.camp_open, (byte) 1);
                    sendControl("", data, new byte[]{0x01}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_summer:
                if (llButton2State.get(ll_homebutton2_summer) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_summer) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_summer, tv_homebutton2_summer, iv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_summer) == 0) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_summer, tv_homebutton2_summer, iv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_open, (byte) 1);
                    // Summer and winter share the tank gear setting. Summer's on code is 0x02 and
                    // winter's is 0x01, matching the query reply, where body[10] 0x02 lights
                    // summer and 0x01 lights winter.
                    sendControl("", data, new byte[]{0x02}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_winter:
                if (llButton2State.get(ll_homebutton2_winter) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_winter) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_winter, tv_homebutton2_winter, iv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_winter) == 0) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_winter, tv_homebutton2_winter, iv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_open, (byte) 1);
                    sendControl("", data, new byte[]{0x01}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_water_intocar:
                if (llButton2State.get(ll_homebutton2_water_intocar) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_water_intocar) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_water_intocar, tv_homebutton2_water_intocar, iv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_water_intocar) == 0) {
                    // Checks only the paired water-out row, and tells the user to switch that off
                    // first. The two car rows are not checked here; mHandler turns them off when
                    // this command succeeds.
                    if (llButton2State.get(ll_homebutton2_water_outtocar) == 1) {
                        ToastUtil.show(mContext,R.string.home_cue_close_wateroutin);
                        return;
                    }
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_water_intocar, tv_homebutton2_water_intocar, iv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_open, (byte) 1);
                    sendControl("", data, new byte[]{0x01}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_car_inout:
                if (llButton2State.get(ll_homebutton2_car_inout) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_car_inout) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_car_inout, tv_homebutton2_car_inout, iv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_car_inout) == 0) {

                    // car_inout and car_outin block each other: neither can be switched on while
                    // the other is on.
                    if (llButton2State.get(ll_homebutton2_car_outin) == 1) {
                        ToastUtil.show(mContext,R.string.home_cue_close_inout);
                        return;
                    }
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_car_inout, tv_homebutton2_car_inout, iv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_open, (byte) 1);
                    // The on codes 0x03 for car_inout and 0x04 for car_outin are the same values
                    // the query reply reports in body[11] for these rows.
                    sendControl("", data, new byte[]{0x03}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_car_outin:
                if (llButton2State.get(ll_homebutton2_car_outin) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_car_outin) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_car_outin, tv_homebutton2_car_outin, iv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_car_outin) == 0) {
                    if (llButton2State.get(ll_homebutton2_car_inout) == 1) {
                        ToastUtil.show(mContext,R.string.home_cue_close_outin);
                        return;
                    }
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_car_outin, tv_homebutton2_car_outin, iv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_open, (byte) 1);
                    sendControl("", data, new byte[]{0x04}, controlChangeModel);
                }else{

                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_water_outtocar:
                if (llButton2State.get(ll_homebutton2_water_outtocar) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_water_outtocar) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_water_outtocar) == 0) {
                    // Water out is refused while water in is on, the mirror of the water-in check
                    // above.
                    if (llButton2State.get(ll_homebutton2_water_intocar) == 1) {
                        ToastUtil.show(mContext,R.string.home_cue_close_waterinout);
                        return;
                    }
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_open, (byte) 1);
                    // Water out's on code 0x02 matches the value body[11] reports for this row. It
                    // is a different setting from summer's 0x02, which travels in the tank gear
                    // byte.
                    sendControl("", data, new byte[]{0x02}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_at0_centigrade:
                if (llButton2State.get(ll_homebutton2_at0_centigrade) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_at0_centigrade) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_at0_centigrade, tv_homebutton2_at0_centigrade, iv_homebutton2_at0_centigrade, v_homebutton2_at0_centigrade, R.mipmap.antifreeze_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_at0_centigrade) == 0) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_at0_centigrade, tv_homebutton2_at0_centigrade, iv_homebutton2_at0_centigrade, v_homebutton2_at0_centigrade, R.mipmap.antifreeze_open, (byte) 1);
                    // For antifreeze, camp and auxiliary heat, the code sent equals the new state,
                    // 0x00 or 0x01.
                    sendControl("", data, new byte[]{0x01}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_auxiliary_heat:
                if (llButton2State.get(ll_homebutton2_auxiliary_heat) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_auxiliary_heat) == 1) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_auxiliary_heat, tv_homebutton2_auxiliary_heat, iv_homebutton2_auxiliary_heat, v_homebutton2_auxiliary_heat, R.mipmap.auxiliary_heat_close, (byte) 0);
                    sendControl("", data, new byte[]{0x00}, controlChangeModel);
                } else if (llButton2State.get(ll_homebutton2_auxiliary_heat) == 0) {
                    ControlChangeModel controlChangeModel = new ControlChangeModel(ll_homebutton2_auxiliary_heat, tv_homebutton2_auxiliary_heat, iv_homebutton2_auxiliary_heat, v_homebutton2_auxiliary_heat, R.mipmap.auxiliary_heat_open, (byte) 1);
                    sendControl("", data, new byte[]{0x01}, controlChangeModel);
                }else{
                    showWaitQueryDialog();
                }
                break;
            // Taps on any view other than the nine rows are ignored.
            default:
                break;
        }
    }

    /**
     * Builds and sends the status query. It reads the saved Bluetooth address, turns a
     * RequestDataModel's text into payload bytes by hex decoding, frames them with command id
     * 0x0050 through the shared crystalProtocol, and records that frame's sequence before sending
     * so the reply can be matched.
     */
    private void requestMASTERData() {
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

        // The text is parsed as base 16, so commandId is 0x0050, which is 80.
        short commandId = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "", "5102");
        byte[] data = DataUtil.hexToByteArray(model.toString());
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,
                0, commandId, data);
        // The sequence is recorded before the send so it is already in place when the reply is
        // checked in mHandler.
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }

    /**
     * Reads the sequence from the given protocol object, stores it in sequenceString and also
     * returns it. Both callers invoke it right after getEscapedSendData on the same object, so the
     * value describes the frame about to be sent.
     */
    private String forSequenceString(CrystalProtocol crystalProtocol) {
        return sequenceString = crystalProtocol.getSequenceString();
    }

    /**
     * A UI change that waits for the device to confirm it. It holds which row's four views to
     * restyle, the icon to show and the state, 0 or 1, to record. imageId is boxed here and
     * unboxed when passed to changeButtonState.
     */
    class ControlChangeModel {
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        Integer imageId;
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

    /**
     * Restyles one row and records its state. State 0 gives the unpressed background, dark text,
     * unpressed divider and a 30%-opaque icon; any other value gives the pressed look with white
     * text and a fully opaque icon. The icon resource is set in both cases. Because this is the
     * only writer of llButton2State, every repaint also changes what the next tap on that row will
     * send.
     */
    private void changeButtonState(LinearLayout linearLayout, ImageView imageView, TextView textView, View view_line, int imageid, byte state) {
        if (state == (byte)0) {
            linearLayout.setBackgroundResource(R.drawable.bt_function_unpress);
            textView.setTextColor(getResources().getColor(R.color.colorBlack_five));
            view_line.setBackgroundResource(R.drawable.line_unpress);
            //设置透明度
            imageView.setAlpha(0.3f );
            llButton2State.put(linearLayout,state);
        } else {
            linearLayout.setBackgroundResource(R.drawable.bt_function_press);
            textView.setTextColor(getResources().getColor(R.color.colorWhite));
            view_line.setBackgroundResource(R.drawable.line_press);
            //设置透明度
            imageView.setAlpha(1.0f);
            llButton2State.put(linearLayout,state);
        }
        imageView.setImageResource(imageid);
    }

    /**
     * 发送控制命令
     */
    private void sendControl(String gatherAddress, byte[] controlSequence, byte[] controlState, ControlChangeModel controlChangeModel) {
        // requestData is laid out as the gather-address bytes, then one 0x00 byte, then
        // controlSequence. For example, a 2-byte address and a 3-byte sequence give 6 bytes, with
        // the 0x00 at index 2.
        byte[] gatherAddressBytes = DataUtil.hexToByteArray(gatherAddress);
        byte[] requestData = new byte[gatherAddressBytes.length + controlSequence.length + 1];
        for (int i = 0; i < gatherAddressBytes.length; i++) {
            requestData[i] = gatherAddressBytes[i];
        }
        requestData[gatherAddressBytes.length] = (byte) 0x00;
        // The index shift i - address length - 1 maps the first slot after the 0x00 back to
        // sequence index 0; in the example above, index 3 reads controlSequence[0].
        for (int i = gatherAddressBytes.length + 1; i < requestData.length; i++) {
            requestData[i] = controlSequence[i - gatherAddressBytes.length - 1];
        }

        CrystalBodyControl crystalBodyControl = new CrystalBodyControl();
        // A new CrystalProtocol is built per call, separate from the crystalProtocol field used
        // for queries.
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        // The control body is built from requestData and the on/off code, encoded with the
        // application's key, then framed with command id 0x0040.
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION,
                0, (short)0x0040,
                EncodeUtil.encodeData(crystalBodyControl.getControlBodyBytes(requestData, controlState), DeviceApplication.getInstantce().key)
        );
        // This also overwrites sequenceString, the value that query replies are compared with.
        String sequence = forSequenceString(crystalProtocol);
        // The pending model is filed under the frame's sequence before sending, so the entry
        // already exists whenever the reply is handled.
        controlButton2Map.put(sequence, controlChangeModel);
        // Sends to deviceAddress, which is set only by the last requestMASTERData call.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);

    }

    /**
     * 广播接收查询、控制返回数据
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收广播消息
            if (intent == null) {
                return;
            }
            // Both branches only forward the raw reply bytes; all parsing happens in mHandler.
            // Actions other than these two strings are ignored.
            if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) {
                intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                Message msg = new Message();
                // what = 1 marks a query reply for mHandler.
                msg.what = 1;
                msg.obj = value;

                mHandler.sendMessage(msg);

            } else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) {
                intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message msg = new Message();
                // what = 2 marks a control reply for mHandler.
                msg.what = 2;
                msg.obj = value;
                mHandler.sendMessage(msg);

            }
        }
    };

    /**
     * 查询、控制返回数据刷新界面显示
     */
    private Handler mHandler = new Handler() {
        // Handler() binds to the Looper of the thread that constructs the fragment, and this
        // method touches views. Case 1 handles query replies and case 2 handles control replies;
        // any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case 1:
                    byte[] responseData = (byte[]) msg.obj;
                    byte[] receiveSequence = new byte[4];
                    CrystalProtocol crystalProtocol = new CrystalProtocol();
                    // befoeEscape is given offset 1 and length - 1, so the first byte of the reply
                    // is skipped. In its result, bytes 5 to 8 hold the frame sequence.
                    byte[] unescapedData1 = crystalProtocol.befoeEscape(responseData, 1, responseData.length - 1);
                    for(int i=0;i<4;i++){
                        receiveSequence[i]=unescapedData1[i+5];
                    }
                    String receiveSequenceString = crystalProtocol.getStringFromBytesArray(receiveSequence);
                    // Only a reply matching the latest recorded sequence is used; older or
                    // unrelated replies are dropped without notice.
                    if (receiveSequenceString.equals(sequenceString)) {
                        int resultCode = ResponseUtil.isSuccess(new CommonResponseBody(), responseData);
                        LogUtil.d("接收到了从机的数据");
                        // Rows are repainted only when the result code is 0; any other code leaves
                        // the screen as it was.
                        if (resultCode == 0) {
                            LogUtil.d("");
                            // The body fields read below are: index 9 camp, 10 tank gear, 11 water
                            // mode, 12 antifreeze, 13 auxiliary heat. Each row's state comes only
                            // from its group's byte.
                            byte[] body = (new CrystalProtocol()).parseProtocolBody(unescapedData1);
                            //营地
                            byte campState = body[9];
                            LogUtil.d(new CrystalProtocol().getStringFromBytesArray(body));
                            // Camp values other than 0x00 and 0x01 leave the camp row unchanged.
                            if (campState == (byte) 0x00) {
                                changeButtonState(ll_homebutton2_camp, iv_homebutton2_camp, tv_homebutton2_camp, v_homebutton2_camp, R.mipmap.camp_close, campState);
                                LogUtil.d("");
                            } else if (campState == (byte) 0x01) {
                                changeButtonState(ll_homebutton2_camp, iv_homebutton2_camp, tv_homebutton2_camp, v_homebutton2_camp, R.mipmap.camp_open, campState);
                                LogUtil.d("");
                            }
                            //冬/夏
                            byte tankGear = body[10];
                            // Tank gear 0x01 lights winter, 0x02 lights summer, and any other
                            // value switches both off. The two rows are always written as a pair.
                            if (tankGear == ((byte) 0x01)) {
                                changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_open, (byte) 1);
                                changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_close,(byte) 0);
                            } else if(tankGear == ((byte) 0x02)) {
                                changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_close,(byte) 0);
                                changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_open, (byte) 1);
                            }else{
                                changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_close,(byte) 0);
                                changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_close,(byte) 0);
                            }
                            totalModel = tankGear;
                            //进水/放水
                            byte waterInOut = body[11];
                            // body[11] turns on at most one of the four water rows: 0x00 none,
                            // 0x01 water in, 0x02 water out, 0x03 car_inout, 0x04 car_outin. Any
                            // other value leaves all four as they were.
                            if (waterInOut == (byte) 0x00) {
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                            } else if (waterInOut == (byte) 0x01) {
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_open, (byte) 1);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                            } else if (waterInOut == (byte) 0x02) {
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_open, (byte) 1);
                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                            } else if (waterInOut == (byte) 0x03) {
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_open, (byte) 1);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                            } else if (waterInOut == (byte) 0x04) {
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_open, (byte) 1);
                            }
                            //防冻
                            byte antifreeze = body[12];
                            // Antifreeze and auxiliary heat pass the byte itself as the state.
                            // Because of the guards, only 0 or 1 reaches changeButtonState here,
                            // and other values leave the row unchanged.
                            if (antifreeze == (byte) 0x00) {
                                changeButtonState(ll_homebutton2_at0_centigrade, iv_homebutton2_at0_centigrade, tv_homebutton2_at0_centigrade, v_homebutton2_at0_centigrade, R.mipmap.antifreeze_close,antifreeze);
                            } else if(antifreeze == (byte) 0x01){
                                changeButtonState(ll_homebutton2_at0_centigrade, iv_homebutton2_at0_centigrade, tv_homebutton2_at0_centigrade, v_homebutton2_at0_centigrade, R.mipmap.antifreeze_open, antifreeze);
                            }
                            // 辅热
                            byte auxiliaryHeat = body[13];
                            if(auxiliaryHeat == (byte)0x00){
                                changeButtonState(ll_homebutton2_auxiliary_heat, iv_homebutton2_auxiliary_heat, tv_homebutton2_auxiliary_heat, v_homebutton2_auxiliary_heat, R.mipmap.auxiliary_heat_close,auxiliaryHeat);
                            }else if(auxiliaryHeat == (byte)0x01){
                                changeButtonState(ll_homebutton2_auxiliary_heat, iv_homebutton2_auxiliary_heat, tv_homebutton2_auxiliary_heat, v_homebutton2_auxiliary_heat, R.mipmap.auxiliary_heat_open, auxiliaryHeat);
                            }

                        }
                    }
                    break;
                case 2:

                    LogUtil.d("");
                    byte[] returnControl = (byte[]) msg.obj;
                    byte[] receiveSequenceCon = new byte[4];
                    CrystalProtocol crystalProtocolCon = new CrystalProtocol();
                    // The control reply is unescaped the same way, skipping the first byte, so
                    // bytes 5 to 8 again hold the sequence used as the map key.
                    byte[] unescapedDataCon = crystalProtocolCon.befoeEscape(returnControl, 1, returnControl.length - 1);
                    for(int i=0;i<4;i++){
                        receiveSequenceCon[i]=unescapedDataCon[i+5];
                    }
                    String receiveSequenceStringCon = crystalProtocolCon.getStringFromBytesArray(receiveSequenceCon);
                    // A reply whose sequence has no pending model is logged and dropped, and
                    // return leaves handleMessage at once.
                    if (!controlButton2Map.containsKey(receiveSequenceStringCon)) {
                        LogUtil.d(receiveSequenceStringCon);
                        return;
                    }
                    int resultCodeCon = ResponseUtil.isSuccess(new CommonResponseBody(), returnControl);
                    // Only result 0 applies the stored change. 0x07 shows an error toast, any
                    // other code does nothing, and in both failure cases the map entry is kept.
                    if (resultCodeCon == (byte) 0x00) {
                        ControlChangeModel controlChangeModel = controlButton2Map.get(receiveSequenceStringCon);
                        LogUtil.d("");
                        // Applies the row's own pending change first. For an on change in the tank
                        // or water groups, the branches below then repaint the whole group.
                        changeButtonState(controlChangeModel.linearLayout, controlChangeModel.imageView, controlChangeModel.textView, controlChangeModel.view_line, controlChangeModel.imageId, controlChangeModel.state);
                        //互斥: a mode switched on turns its others off
                        if (controlChangeModel.state == 1 && controlChangeModel.linearLayout==ll_homebutton2_summer){
                            changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_close,(byte) 0);
                            changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_open, (byte) 1);
                        }else if(controlChangeModel.state == 1 && controlChangeModel.linearLayout==ll_homebutton2_winter){
                            changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter, v_homebutton2_winter, R.mipmap.watertank_open, (byte) 1);
                            changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer, v_homebutton2_summer, R.mipmap.watertank_close,(byte) 0);
                        }else if(controlChangeModel.state == 1 && controlChangeModel.linearLayout==ll_homebutton2_water_intocar){
                            changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_open, (byte) 1);
                            changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                            changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                            changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                        }else if(controlChangeModel.state == 1 && controlChangeModel.linearLayout==ll_homebutton2_water_outtocar){
                            changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte) 0);
                            changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_open, (byte) 1);
                            changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                            changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                        } else if(controlChangeModel.state == 1 && controlChangeModel.linearLayout==ll_homebutton2_car_inout){
                            changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                            changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                            changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_open, (byte) 1);
                            changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_close, (byte) 0);
                        } else if(controlChangeModel.state == 1 && controlChangeModel.linearLayout==ll_homebutton2_car_outin){
                            changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar, R.mipmap.water_in_close, (byte) 0);
                            changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar, v_homebutton2_water_outtocar, R.mipmap.water_out_close, (byte) 0);
                            changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout, R.mipmap.water_in_out_close, (byte) 0);
                            changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin, v_homebutton2_car_outin, R.mipmap.water_out_in_open, (byte) 1);
                        }
                        // The entry is removed only after success, once the screen reflects the
                        // confirmed state.
                        controlButton2Map.remove(receiveSequenceStringCon);
                    } else if (resultCodeCon == (byte) 0x07) {
                        ToastUtil.show(mContext, R.string.error_0007);
                    }
                    break;
            }
        }
    };

/**
 * Shown when a row's state is not yet known. The OK button only dismisses it, and a new dialog is
 * built on every such tap.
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
     * Entry point that starts a status query. Everything here that needs llButton2State or
     * deviceAddress depends on this request and its reply.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("");
        requestMASTERData();
    }
}
