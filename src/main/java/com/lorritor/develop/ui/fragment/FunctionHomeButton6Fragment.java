/*
 * Shows nine toggle buttons, queries their state from a Bluetooth device and sends commands to
 * switch them. A refresh starts in requestQueryStart. requestMASTERData sends a 0x0050 frame and
 * records its sequence id; the broadcast receiver passes the reply to mHandler, which checks the
 * id, redraws the buttons from fixed body bytes and then calls requestSystemData, whose reply only
 * sets the power flag. A click reads the button's last known state from llButton2State, builds the
 * opposite state as a ControlChangeModel and sends a 0x0040 frame. The model waits in
 * controlButton2Map under that frame's sequence id until a successful control reply applies it.
 * Until the first query reply fills llButton2State, clicks only show a wait dialog.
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
 * Overrides requestQueryStart from its base class; that method is what starts a state refresh for
 * all nine buttons.
 */
public class FunctionHomeButton6Fragment extends BaseFunctionButtonFragment {
    /**
     * Bundle keys shared by newInstance and onCreate. Both must use the same strings for the
     * parameters to round-trip.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    boolean[] press = new boolean[9];

    private static final long REFRESH_PERIOD = 1600;

    /**
     * Overwritten by every newInstance call, so it holds only the most recently created fragment.
     */
    private static FunctionHomeButton6Fragment instance;

    /**
     * Shared by both query requests. sendControl builds its own protocol object for each command
     * instead.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();

    /**
     * Re-read from preferences on each query request. sendControl reuses whatever value the last
     * query request stored.
     */
    private String deviceAddress;
    /**
     * Holds the id of the most recent frame passed through forSequenceString, whether a query or a
     * control. Query replies with a different id are dropped.
     */
    private String sequenceString; //会话id

    /**
     * Each control has four views bound by the ViewBinder: a clickable row, an icon, a label, and
     * a line whose background follows the pressed state together with the row.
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
     * Last state reported for each row (0 off, 1 on), keyed by the row object itself. It is
     * recreated empty in initAllMembersView, so a missing key means no query reply has arrived for
     * the current view and clicks only show the wait dialog.
     */
    private Map<LinearLayout,Byte> llButton2State;
    // 存储按钮对应该状态值
    Map<String,ControlChangeModel> controlButton2Map = new HashMap<String,ControlChangeModel>();
    /**
     * Set from body byte 10 of each master reply, the same byte that decides which tank button is
     * lit.
     */
    private byte totalModel = 0x00;  // 水箱默认没有set档位

    /**
     * The pending result of one click: the four views to restyle, the icon to show and the state
     * to store once the device confirms. onClick creates it, sendControl files it in
     * controlButton2Map under the frame's sequence id, and the control branch of mHandler applies
     * it on success.
     */
    class ControlChangeModel{
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        Integer imageId;
        /**
         * Target state, not the current one: a click on a button that is on carries 0.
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

    /**
     * Set only when the attaching context implements OnFunctionListener; cleared in onDetach.
     */
    private OnFunctionListener mListener;

    /**
     * Copied from the arguments bundle in onCreate when a bundle is present.
     */
    private String mParam1;
    private String mParam2;

    /**
     * True between onDestroyView and the next initAllMembersView. mHandler checks it first, so
     * replies queued after the view is gone do not restyle destroyed views.
     */
    private boolean mDestoryViewed = false;
    /**
     * 1 after requestMASTERData and 2 after requestSystemData. The query branch of mHandler reads
     * it to decide whether the body holds button states or the power flag. It is not reset after a
     * reply, so it always reflects the last request sent.
     */
    private int requestPoint = 0x0000;          //用来标志刷新点  master or system
    /**
     * Updated only by a successful system reply, where a power short of 1 means true. It stays
     * false until then, which blocks AT0 and auxiliary-heat clicks.
     */
    private boolean mPowerOn = false ;

    /**
     * Stores the new fragment in the static field before returning it. Arguments are attached
     * before the fragment is added, so onCreate can read them.
     */
    public static FunctionHomeButton6Fragment newInstance(String param1, String param2) {
        instance = new FunctionHomeButton6Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Public no-argument constructor so the framework can recreate the fragment; arguments then
     * come from the saved bundle.
     */
    public FunctionHomeButton6Fragment() {
    }

    @Override
    public int getContentViewId() {
        // Layout whose ids the ViewBinder looks up; every id it binds must exist in this layout.
        return R.layout.fragment_function_home_button6;
    }

    /**
     * Runs each time the view is built. It clears the destroyed flag, subscribes to the response
     * broadcasts and starts a fresh, empty state map.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        mDestoryViewed = false;

        IntentFilter filter = new IntentFilter();
        // These actions come from the application's command table for types 0051 and 0041. The
        // receiver itself compares intent actions with literal strings, so the two must agree for
        // messages to reach mHandler.
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        // Registered here and unregistered in onDestroyView, which ties the subscription to the
        // view's lifetime.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

        // A new map discards states from any earlier view, because the old keys are the old
        // LinearLayout objects and a rebind creates new rows.
        llButton2State = new HashMap<LinearLayout,Byte>();
    }

    @Override
    public void onDestroyView() {
        // Set before unregistering, so any message already queued on mHandler is ignored from now
        // on.
        mDestoryViewed = true;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With a null context nothing is stored.
        if (context != null){
            if(context instanceof OnFunctionListener){
                mListener = (OnFunctionListener)context;
                LogUtil.d("");
            }
            this.mContext = context;
            // getActivity is cast to BaseActivity, so hosting this fragment in any other activity
            // type throws ClassCastException here.
            mActivity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached host.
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
        LogUtil.d("button2 onResume   执行");

    }

    /**
     * Called by the ViewBinder listeners for every row. Each case follows one pattern: an unknown
     * state shows the wait dialog; state 1 sends control text {0} with a model targeting 0; state
     * 0 sends the function's on code with a model targeting 1. The on codes match what a query
     * reply decodes: winter 1 and summer 2 for the tank byte; 1 to 4 for water into car, water out
     * to car, car inout and car outin; and 1 for camp, AT0 and auxiliary heat. The buttons change
     * only when the device confirms.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_homebutton2_summer:
                // 水箱夏档
                if(llButton2State.get(ll_homebutton2_summer) == null){
                    // No query reply has arrived for this view, so the current state is unknown
                    // and no command is sent.
                    showWaitQueryDialog();
                    return;
                }
                // The Byte is unboxed for the comparison; state 1 means on, so this click turns
                // the function off.
                if (llButton2State.get(ll_homebutton2_summer) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_summer,tv_homebutton2_summer,iv_homebutton2_summer,v_homebutton2_summer,R.mipmap.watertank_close,(byte) 0);
                    // Turning off sends code 0, the value a master reply uses for "neither gear".
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_summer) == 0){//开
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_summer,tv_homebutton2_summer,iv_homebutton2_summer,v_homebutton2_summer,R.mipmap.watertank_open,(byte) 1);
                    // Summer uses code 2, the value a master reply reports in body byte 10 for
                    // summer.
                    sendControl("",new byte[]{},new byte[]{2},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_winter:
                // 水箱冬档
                if(llButton2State.get(ll_homebutton2_winter) == null){
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_winter) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_winter,tv_homebutton2_winter,iv_homebutton2_winter,v_homebutton2_winter,R.mipmap.watertank_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_winter) == 0){//开
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_winter,tv_homebutton2_winter,iv_homebutton2_winter,v_homebutton2_winter,R.mipmap.watertank_open,(byte) 1);
                    // Winter uses code 1, matching tank byte value 1.
                    sendControl("",new byte[]{},new byte[]{1},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_water_intocar:
                //  车内进水
                if(llButton2State.get(ll_homebutton2_water_intocar) == null){
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_water_intocar) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_water_intocar,tv_homebutton2_water_intocar,iv_homebutton2_water_intocar,v_homebutton2_water_intocar,R.mipmap.water_in_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_water_intocar) == 0){//开
                    // 判断此时相对的按钮是否为开
                    if (llButton2State.get(ll_homebutton2_water_outtocar) == 1){
                        // Water into car and water out to car cannot both be on. The user is told
                        // to switch the other one off first, and no command is sent.
                        ToastUtil.show(mContext,R.string.home_cue_close_wateroutin);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_water_intocar,tv_homebutton2_water_intocar,iv_homebutton2_water_intocar,v_homebutton2_water_intocar,R.mipmap.water_in_open,(byte) 1);
                    // Code 1 is the water byte value that lights only this button in a query
                    // reply.
                    sendControl("",new byte[]{},new byte[]{1},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_water_outtocar:
                //  车外进水
                if(llButton2State.get(ll_homebutton2_water_outtocar) == null){
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_water_outtocar) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_water_outtocar,tv_homebutton2_water_outtocar,iv_homebutton2_water_outtocar,v_homebutton2_water_outtocar,R.mipmap.water_out_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_water_outtocar) == 0){//开
                    // 判断此时相对的按钮是否为开
                    if (llButton2State.get(ll_homebutton2_water_intocar) == 1){
                        ToastUtil.show(mContext,R.string.home_cue_close_waterinout);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_water_outtocar,tv_homebutton2_water_outtocar,iv_homebutton2_water_outtocar,v_homebutton2_water_outtocar,R.mipmap.water_out_open,(byte) 1);
                    // Code 2 matches water byte value 2.
                    sendControl("",new byte[]{},new byte[]{2},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_car_inout:
                if(llButton2State.get(ll_homebutton2_car_inout) == null){
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_car_inout) == 1){//  车外出水，车内进水
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_car_inout,tv_homebutton2_car_inout,iv_homebutton2_car_inout,v_homebutton2_car_inout,R.mipmap.water_in_out_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_car_inout) == 0){
                    // 判断此时相对的按钮是否为开
                    if (llButton2State.get(ll_homebutton2_car_outin) == 1){
                        // Car inout and car outin exclude each other in the same way.
                        ToastUtil.show(mContext,R.string.home_cue_close_inout);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_car_inout,tv_homebutton2_car_inout,iv_homebutton2_car_inout,v_homebutton2_car_inout,R.mipmap.water_in_out_open,(byte) 1);
                    // Code 3 matches water byte value 3.
                    sendControl("",new byte[]{},new byte[]{3},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_car_outin:
                if(llButton2State.get(ll_homebutton2_car_outin) == null){
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_car_outin) == 1){//  车外进水，车内出水
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_car_outin,tv_homebutton2_car_outin,iv_homebutton2_car_outin,v_homebutton2_car_outin,R.mipmap.water_out_in_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_car_outin) == 0){
                    // 判断此时相对的按钮是否为开
                    if (llButton2State.get(ll_homebutton2_car_inout) == 1){
                        ToastUtil.show(mContext,R.string.home_cue_close_outin);
                        return;
                    }
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_car_outin,tv_homebutton2_car_outin,iv_homebutton2_car_outin,v_homebutton2_car_outin,R.mipmap.water_out_in_open,(byte) 1);
                    // Code 4 matches water byte value 4.
                    sendControl("",new byte[]{},new byte[]{4},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_camp:
                if(llButton2State.get(ll_homebutton2_camp) == null){
                    showWaitQueryDialog();
                    return;
                }
                if (llButton2State.get(ll_homebutton2_camp) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_camp,tv_homebutton2_camp,iv_homebutton2_camp,v_homebutton2_camp,R.mipmap.camp_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_camp) == 0){//开
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_camp,tv_homebutton2_camp,iv_homebutton2_camp,v_homebutton2_camp,R.mipmap.camp_open,(byte) 1);
                    // Camp on uses code 1, the value of body byte 9 for on.
                    sendControl("",new byte[]{},new byte[]{1},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_at0_centigrade:
                if(llButton2State.get(ll_homebutton2_at0_centigrade) == null){
                    showWaitQueryDialog();
                    return;
                }
                // AT0 can only change while the last system reply reported power on. This check
                // comes after the null check, so an unknown state still shows the wait dialog
                // first.
                if(!this.mPowerOn){
                    ToastUtil.show(mContext,R.string.function_open_power);
                    return;
                }
                if (llButton2State.get(ll_homebutton2_at0_centigrade) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_at0_centigrade,tv_homebutton2_at0_centigrade,iv_homebutton2_at0_centigrade,v_homebutton2_at0_centigrade,R.mipmap.antifreeze_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_at0_centigrade) == 0){//开
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_at0_centigrade,tv_homebutton2_at0_centigrade,iv_homebutton2_at0_centigrade,v_homebutton2_at0_centigrade,R.mipmap.antifreeze_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{1},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton2_auxiliary_heat:
                if(llButton2State.get(ll_homebutton2_auxiliary_heat) == null){
                    showWaitQueryDialog();
                    return;
                }
                // Same power requirement as AT0.
                if(!this.mPowerOn){
                    ToastUtil.show(mContext,R.string.function_open_power);
                    return;
                }
                if (llButton2State.get(ll_homebutton2_auxiliary_heat) == 1){//关
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_auxiliary_heat,tv_homebutton2_auxiliary_heat,iv_homebutton2_auxiliary_heat,v_homebutton2_auxiliary_heat,R.mipmap.auxiliary_heat_close,(byte) 0);
                    sendControl("",new byte[]{},new byte[]{0},model);
                }else if(llButton2State.get(ll_homebutton2_auxiliary_heat) == 0){//开
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton2_auxiliary_heat,tv_homebutton2_auxiliary_heat,iv_homebutton2_auxiliary_heat,v_homebutton2_auxiliary_heat,R.mipmap.auxiliary_heat_open,(byte) 1);
                    sendControl("",new byte[]{},new byte[]{1},model);
                }else {
                    showWaitQueryDialog();
                }
                break;
        }

    }


    /**
     * 向主控板请求状态值, 为查询过程中的请求点
     */
    private void requestMASTERData() {
        // Marks the expected reply as a master reply before sending, so the handler decodes its
        // body as button states.
        requestPoint = 0x0001; //为主控板
        //获取蓝牙地址
        DeviceApplication.getInstantce().getSpUtil();
        // The device address is read fresh from preferences; sendControl later sends to the same
        // stored address.
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        // Hex 0050 parses to 80, the query command id; sendControl uses 0040, which is 64.
        short commandId = Short.parseShort("0050",16);
        String endValue = "5102";
        RequestDataModel requestDataModel = new RequestDataModel("","",endValue);
        byte[] dataBytes = DataUtil.hexToByteArray(requestDataModel.toString());
        // The frame is built from the protocol version, 0, the command id and the request bytes,
        // using the shared protocol object whose sequence id is read next.
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, dataBytes);
        // The id is stored before the frame is sent, so a reply can never arrive ahead of it; the
        // handler drops query replies whose id does not match.
        forSequenceString(crystalProtocol);

        // Sent once, without resend. If the reply is lost, the buttons keep their current state
        // until the next requestQueryStart.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }

    private void requestSystemData(){
        // Set before sending, so the reply's body is decoded as the power status instead of button
        // states.
        requestPoint = 0x0002; //为车载系统
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        short commandId = Short.parseShort("0050",16);
        // 查询车载系统的状态值

        RequestDataModel requestDataModel = new RequestDataModel("FFFF","0108","0108");
        // Same command id (80) as the master query but a different request model, so the two
        // replies are told apart only through requestPoint.
        byte[] dataBytes = DataUtil.hexToByteArray(requestDataModel.toString());
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, dataBytes);
        // Overwrites sequenceString, so a late master reply carrying the older id is now dropped.
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }

    /**
     * 获取会话ID
     */
    private String forSequenceString(CrystalProtocol crystalProtocol) {
        // Used by both query and control sends, so each new frame of either kind replaces the id
        // that query replies are checked against.
        sequenceString = crystalProtocol.getSequenceString();
        return sequenceString;
    }

    /**
     * 收到响应后修改状态
     *
     * @param linearLayout
     * @param imageView
     * @param textView
     * @param view_line
     */
    private void changeButtonState(LinearLayout linearLayout, ImageView imageView, TextView textView,View view_line, int imageId, byte state) {
        // Only 0 counts as off; any other value is drawn as pressed and stored as given.
        if (state == 0) {
            linearLayout.setBackgroundResource(R.drawable.bt_function_unpress);
            textView.setTextColor(getResources().getColor(R.color.colorBlack_five));
            view_line.setBackgroundResource(R.drawable.line_unpress);

            // The state is stored under the row object, which is the key onClick looks up.
            llButton2State.put(linearLayout,state);
        } else {
            linearLayout.setBackgroundResource(R.drawable.bt_function_press);
            textView.setTextColor(getResources().getColor(R.color.color_positive));
            view_line.setBackgroundResource(R.drawable.line_press);

            llButton2State.put(linearLayout,state);
        }
        // The icon is set in both branches from the caller's resource, so the caller must pass an
        // image that fits the state.
        imageView.setImageResource(imageId);
    }

    /**
     * 发送控制指令
     */
    private void sendControl(String controlPre,byte[] control,byte[] controlText, ControlChangeModel model) {
        // The payload is the controlPre bytes, then a 0x00 separator, then the control bytes. For
        // example, a prefix of AA BB and control {05} gives {AA, BB, 00, 05}, of length 2 + 1 + 1
        // = 4.
        byte[] controlPreBytes = DataUtil.hexToByteArray(controlPre);
        byte[] controlAftBytes = new byte[controlPreBytes.length + control.length + 1];
        for (int i = 0; i < controlPreBytes.length; i++) {
            controlAftBytes[i] = controlPreBytes[i];
        }
        // The separator sits at index controlPreBytes.length, so the control bytes start one place
        // after it.
        controlAftBytes[controlPreBytes.length] = (byte) 0x00;
        for (int i = controlPreBytes.length + 1; i < controlAftBytes.length; ++i) {
            controlAftBytes[i] = control[i - controlPreBytes.length - 1];
        }
        CrystalBodyControl controlBody = new CrystalBodyControl();
        // A fresh protocol object is used for each control, unlike the shared one used for
        // queries.
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        short commandId = Short.parseShort("0040",16);
        // The body built from the payload and controlText is encrypted with the application's key
        // before framing.
        byte[] src = EncodeUtil.encodeData(controlBody.getControlBodyBytes(controlAftBytes,controlText), DeviceApplication.getInstantce().key);

        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, src);
        // The id also replaces sequenceString, so a query reply still pending at this moment will
        // no longer match.
        String keyMessage = forSequenceString(crystalProtocol);
        // Stored before sending so the reply, which comes back through the receiver and the
        // handler, finds the model. Entries are removed only on a successful reply.
        controlButton2Map.put(keyMessage,model);

        // deviceAddress is the value left by the last query request.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }

    /**
     * Turns the two response broadcasts into handler messages carrying the raw frame bytes: what 1
     * for a query reply and what 2 for a control reply. Any other action is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null){
                return;
            }
            if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) { // 查询操作
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                Message msg = new Message();
                msg.what = 0x1;
                msg.obj = data;
                // Decoding happens in mHandler, which first checks whether the view has been
                // destroyed.
                mHandler.sendMessage(msg);

            }else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) { // 控制操作
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                Message msg = new Message();
                msg.what = 0x2;
                msg.obj = data;
                mHandler.sendMessage(msg);

            }
        }
    };


    /**
     * Decodes response frames. Both branches unescape the frame after its first byte and take the
     * 4-byte sequence id from unescaped bytes 5 to 8. A query reply must match sequenceString; a
     * control reply must be a key of controlButton2Map.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops every message once the view is destroyed, before any view is touched.
            if (mDestoryViewed){
                return;
            }
            switch (msg.what) {
                case 0x1: {
                    byte[] msgObj = (byte[]) msg.obj;
                    byte[] sequence = new byte[4];
                    CrystalProtocol crystalProtocol = new CrystalProtocol();
                    // Starts at offset 1 to skip the leading byte and covers msgObj.length - 1
                    // bytes.
                    byte[] nonLeadingByte = crystalProtocol.befoeEscape(msgObj, 1, msgObj.length - 1);
                    //取得响应中的流水号
                    for (int i = 0; i < 4; i++) {
                        // Bytes 5, 6, 7 and 8 of the unescaped frame hold the sequence id.
                        sequence[i] = nonLeadingByte[i + 5];
                    }
                    String sequenceString = crystalProtocol.getStringFromBytesArray(sequence);
                    // Only the reply to the most recent frame is accepted. A stale reply stops
                    // here and does not trigger the follow-up system query.
                    if (!sequenceString.equals(FunctionHomeButton6Fragment.this.sequenceString)) {
                        return;
                    }
                    // 0 means success. Any other result skips decoding but still reaches
                    // requestSystemData below.
                    int issuccess = ResponseUtil.isSuccess(new CommonResponseBody(), msgObj);
                    LogUtil.d("接收到了从机的数据");
                    switch (issuccess) {
                        case 0:
                            LogUtil.d("");
                            CrystalProtocol cp = new CrystalProtocol();
                            //取得协议体
                            byte[] data = cp.parseProtocolBody(nonLeadingByte);
                            // requestPoint 2 means this is the reply to requestSystemData.
                            if (requestPoint == 0x0002){
                                byte[] powerBytes = new byte[2];
                                // Body bytes 9 and 10 form the power status short: 1 means on,
                                // anything else means off.
                                powerBytes[0] = data[9];
                                powerBytes[1] = data[10];

                                Short newStatus = BytesUtil.byte2short(powerBytes);
                                if (newStatus == 1){
                                    // 开机
                                    mPowerOn = true;
                                }else {
                                    // 关机
                                    mPowerOn = false;
                                }
                                // Returns before the requestSystemData call at the end of this
                                // case, which ends the master-then-system sequence.
                                return;
                            }else {
                                // 营地
                                byte camp = data[9];
                                String str = cp.getStringFromBytesArray(data);
                                LogUtil.d(str);
                                // Body byte 9 is camp: 0 off, 1 on. Any other value leaves the
                                // camp button unchanged.
                                if(camp == 0){
                                    changeButtonState(ll_homebutton2_camp, iv_homebutton2_camp, tv_homebutton2_camp,v_homebutton2_camp, R.mipmap.camp_close,camp);

                                    LogUtil.d("");

                                }else if(camp == 1){
                                    changeButtonState(ll_homebutton2_camp, iv_homebutton2_camp, tv_homebutton2_camp,v_homebutton2_camp, R.mipmap.camp_open,camp);

                                    LogUtil.d("");
                                }
                                byte tankwinter = data[10]; // 水箱档位: 1为冬档, 2为夏档
                                // Tank gear byte: 1 lights winter and clears summer, 2 does the
                                // reverse, and any other value turns both off.
                                if(tankwinter == 1){
                                    // 此时是水箱冬档
                                    changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter,v_homebutton2_winter, R.mipmap.watertank_open,(byte) 1);

                                    changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer,v_homebutton2_summer, R.mipmap.watertank_close,(byte) 0);
                                }else if(tankwinter == 2){
                                    // 此时是水箱夏档
                                    changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter,v_homebutton2_winter, R.mipmap.watertank_close,(byte) 0);

                                    changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer,v_homebutton2_summer, R.mipmap.watertank_open,(byte) 1);
                                }else{
                                    changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter,v_homebutton2_winter, R.mipmap.watertank_close,(byte) 0);

                                    changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer,v_homebutton2_summer, R.mipmap.watertank_close,(byte) 0);
                                }
                                // Stored as received, including values other than 1 and 2.
                                totalModel = tankwinter;

                                // 车内进出水( 为两个, 一进一出)
                                byte water_inner_io= data[11];
                                // Body byte 11 encodes the four water-flow buttons as one mode: 0
                                // all off, 1 water into car, 2 water out to car, 3 car inout, 4
                                // car outin. For 1 to 4 exactly one button is lit; other values
                                // leave all four unchanged.
                                if(water_inner_io == 0){
                                    // 进出水都为关
                                    changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar,R.mipmap.water_in_close,(byte)0);
                                    changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                    changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout,v_homebutton2_car_inout, R.mipmap.water_in_out_close,(byte)0);
                                    changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);

                                }else if(water_inner_io == 1){
                                    // 车内进水开
                                    changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar, v_homebutton2_water_intocar,R.mipmap.water_in_open,(byte)1);

                                    changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                    changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout,R.mipmap.water_in_out_close,(byte)0);
                                    changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);
                                }else if(water_inner_io == 2){
                                    // 车外进水开
                                    changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte)0);

                                    changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_open,(byte)1);

                                    changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout,R.mipmap.water_in_out_close,(byte)0);
                                    changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);
                                }else if(water_inner_io == 3){
                                    changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte)0);

                                    changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                    changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout,v_homebutton2_car_inout, R.mipmap.water_in_out_open,(byte)1);
                                    changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);
                                }else if(water_inner_io == 4){
                                    changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte)0);

                                    changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                    changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout, v_homebutton2_car_inout,R.mipmap.water_in_out_close,(byte)0);
                                    changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_open,(byte)1);
                                }

                                // 负摄氏度
                                // 对AT0℃的响应数据
                                byte atzero = data[12];
                                // Body byte 12 is AT0: 0 off, 1 on; other values change nothing.
                                if(atzero == 0){
                                    changeButtonState(ll_homebutton2_at0_centigrade, iv_homebutton2_at0_centigrade, tv_homebutton2_at0_centigrade, v_homebutton2_at0_centigrade,R.mipmap.antifreeze_close,atzero);
                                }else if(atzero == 1){
                                    changeButtonState(ll_homebutton2_at0_centigrade, iv_homebutton2_at0_centigrade, tv_homebutton2_at0_centigrade, v_homebutton2_at0_centigrade,R.mipmap.antifreeze_open,atzero);
                                }

                                // 辅助加热的响应数据

                                byte auxiliary_heat = data[13];
                                // Body byte 13 is auxiliary heat, decoded the same way.
                                if(auxiliary_heat == 0){
                                    changeButtonState(ll_homebutton2_auxiliary_heat, iv_homebutton2_auxiliary_heat, tv_homebutton2_auxiliary_heat, v_homebutton2_auxiliary_heat,R.mipmap.auxiliary_heat_close,auxiliary_heat);

                                }else if(auxiliary_heat == 1){
                                    changeButtonState(ll_homebutton2_auxiliary_heat, iv_homebutton2_auxiliary_heat, tv_homebutton2_auxiliary_heat, v_homebutton2_auxiliary_heat,R.mipmap.auxiliary_heat_open,auxiliary_heat);

                                }
                            }

                            break;
                        default:
                            break;
                    }
                    // Reached after any matched reply except a successful system one, which
                    // returned above. It sends the power query and sets requestPoint to 2.
                    requestSystemData();
                } break;
                case 0x2:
                    // 控制操作返回
                    LogUtil.d("");
                    byte[] msgObj = (byte[]) msg.obj;
                    byte[] sequence = new byte[4];
                    CrystalProtocol crystalProtocol = new CrystalProtocol();
                    // Same unescaping and sequence extraction as the query branch.
                    byte[] nonLeadingByte = crystalProtocol.befoeEscape(msgObj, 1, msgObj.length-1);
                    for (int i = 0; i < 4; i++) {
                        sequence[i] = nonLeadingByte[i + 5];
                    }
                    String sequenceString = new CrystalProtocol().getStringFromBytesArray(sequence);
                    // Control replies are matched against all pending controls, not just the
                    // latest frame, so several clicks can be outstanding at once.
                    if(!controlButton2Map.containsKey(sequenceString)){
                        LogUtil.d(sequenceString);
                        return;
                    }

                    int issuccess = ResponseUtil.isSuccess(new CommonResponseBody(), msgObj);
                    switch (issuccess) {
                        case 0:
                            ControlChangeModel model = controlButton2Map.get(sequenceString);
                            LogUtil.d("");
                            // The clicked button takes the state and icon carried by its model.
                            changeButtonState(model.linearLayout, model.imageView, model.textView,model.view_line,model.imageId,model.state);
                            // Turning a function off restyles only the clicked button. Turning on
                            // a tank gear or water-flow button also clears the rest of its group,
                            // the same way a query reply decodes bytes 10 and 11. Camp, AT0 and
                            // auxiliary heat have no group, so no branch below matches them.
                            if (model.state == 0) {
                                // 关闭时只更新被点击的按钮
                            }else if( model.linearLayout == ll_homebutton2_summer){
                                // 水箱夏档
                                changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter,v_homebutton2_winter, R.mipmap.watertank_close,(byte) 0);
                                changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer,v_homebutton2_summer, R.mipmap.watertank_open,(byte) 1);

                            }else if( model.linearLayout == ll_homebutton2_winter){
                                // 水箱冬档
                                changeButtonState(ll_homebutton2_winter, iv_homebutton2_winter, tv_homebutton2_winter,v_homebutton2_winter, R.mipmap.watertank_open,(byte) 1);
                                changeButtonState(ll_homebutton2_summer, iv_homebutton2_summer, tv_homebutton2_summer,v_homebutton2_summer, R.mipmap.watertank_close,(byte) 0);

                            }else if(model.linearLayout == ll_homebutton2_water_intocar){
                                //  车内进水开
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar,R.mipmap.water_in_open,(byte)1);
                                // 其余进出水都为关
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout,v_homebutton2_car_inout, R.mipmap.water_in_out_close,(byte)0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);

                            }else if(model.linearLayout == ll_homebutton2_water_outtocar){
                                //  车外进水开
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar,R.mipmap.water_out_open,(byte)1);
                                // 其余进出水都为关
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte)0);

                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout,v_homebutton2_car_inout, R.mipmap.water_in_out_close,(byte)0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);

                            }else if(model.linearLayout == ll_homebutton2_car_inout){
                                // 车内进出水
                                // 其余进出水都为关
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte)0);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout,v_homebutton2_car_inout, R.mipmap.water_in_out_open,(byte)1);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_close,(byte)0);
                            }else if (model.linearLayout == ll_homebutton2_car_outin){
                                // 车外进出水
                                // 其余进出水都为关
                                changeButtonState(ll_homebutton2_water_intocar, iv_homebutton2_water_intocar, tv_homebutton2_water_intocar,v_homebutton2_water_intocar, R.mipmap.water_in_close,(byte)0);
                                changeButtonState(ll_homebutton2_water_outtocar, iv_homebutton2_water_outtocar, tv_homebutton2_water_outtocar,v_homebutton2_water_outtocar, R.mipmap.water_out_close,(byte)0);

                                changeButtonState(ll_homebutton2_car_inout, iv_homebutton2_car_inout, tv_homebutton2_car_inout,v_homebutton2_car_inout, R.mipmap.water_in_out_close,(byte)0);
                                changeButtonState(ll_homebutton2_car_outin, iv_homebutton2_car_outin, tv_homebutton2_car_outin,v_homebutton2_car_outin, R.mipmap.water_out_in_open,(byte)1);

                            }
                            // Only a successful reply removes the pending entry.
                            controlButton2Map.remove(sequenceString);
                            break;
                            // Result 7 shows an error toast. As with other non-zero results, the
                            // entry stays in controlButton2Map.
                            case 7:
                                ToastUtil.show(mContext,R.string.error_0007);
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


    /**
     * Tells the user the state is still being queried; the dialog only dismisses itself and sends
     * nothing.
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
     * Entry point for a refresh: sends the master query, whose reply then triggers the system
     * power query.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("");
        requestMASTERData();
    }
}
