/*
 * Runs a dashboard screen that polls a Bluetooth LE device for battery, temperature, tank and
 * solar readings and shows them. It also sends repeated control commands while one of four expand
 * buttons is held. A Timer started in onResume calls requestPower. Each reply reaches mHandler
 * through a local broadcast receiver, is matched against the last recorded sequence string and
 * parsed according to requestPoint, which then advances and sends the next request until step 8
 * hands over to the visible pager page. A ViewPager of three or four button pages, kept in step
 * with a row of dots, shares the screen with the expand panel, whose presses pause polling through
 * isQuery. A connection error starts a 16-second wait, after which MainActivity is opened unless a
 * reconnection was reported.
 */
package com.lorritor.develop.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import com.lorritor.develop.ui.activity.FunctionActivity;
import com.lorritor.develop.ui.activity.MainActivity;
import com.lorritor.develop.ui.view.ViewPagerForScrollView;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.DialogUtil;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hosting activity must implement OnFunctionListener, otherwise onAttach throws before any
 * view is created.
 */
public class FunctionHome2Fragment extends BaseFragment
{
    /**
     * Bundle keys used by newInstance to store the two string arguments and by onCreate to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String             mParam1;
    private String             mParam2;

    private OnFunctionListener mListener;

    /**
     * Set by newInstance to the fragment it creates, so it holds only the most recently created
     * instance.
     */
    private static FunctionHome2Fragment instance;

    /* 功能按钮展开按钮 */
    LinearLayout               ll_homebutton1_expand;
    /**
     * Each expand button is a group of container, icon, label and divider; the container is the
     * key in llState and the view that receives the touch listener.
     */
    LinearLayout               ll_homebutton1_expand_back_plus;
    ImageView                  iv_homebutton1_expand_back_plus;
    TextView                   tv_homebutton1_expand_back_plus;
    View                       v_homebutton1_expand_back_plus;
    LinearLayout               ll_homebutton1_expand_side_plus;
    ImageView                  iv_homebutton1_expand_side_plus;
    TextView                   tv_homebutton1_expand_side_plus;
    View                       v_homebutton1_expand_side_plus;
    LinearLayout               ll_homebutton1_expand_back_minus;
    ImageView                  iv_homebutton1_expand_back_minus;
    TextView                   tv_homebutton1_expand_back_minus;
    View                       v_homebutton1_expand_back_minus;
    LinearLayout               ll_homebutton1_expand_side_minus;
    ImageView                  iv_homebutton1_expand_side_minus;
    TextView                   tv_homebutton1_expand_side_minus;
    View                       v_homebutton1_expand_side_minus;

    /* 功能按钮ViewPager */
    ViewPagerForScrollView     vp_function_home;
    /**
     * Holds one dot per pager page; initGuidePoint reads its children by index.
     */
    LinearLayout               ll_function_home_dots;
    ImageView                  iv_dot_last;

    /**
     * Battery readouts written from the first polling step.
     */
    TextView                   tv_function_home_powertype;
    TextView                   tv_function_home_power;
    TextView                   tv_function_home_batteryvoltage;
    TextView                   tv_function_home_startbattery;
    TextView                   tv_function_home_SOC;
    TextView                   tv_function_home_batterycapacity;
    ImageView                  iv_function_home_battery_server;

    TextView tv_function_home_inner_temp;
    TextView tv_function_home_external_temp;
    TextView tv_function_home_innertank_tem;
    TextView tv_function_home_externaltank_tem;
    TextView tv_function_home_blacktank_tem;

    ImageView iv_function_home_inner_temp;
    ImageView iv_function_home_external_temp;

    ImageView iv_function_home_inner_tank;
    ImageView iv_function_home_external_tank;
    ImageView iv_function_home_black_tank;

    TextView tv_function_home_inner_tank;
    TextView tv_function_home_external_tank;
    TextView tv_function_home_black_tank;
    ImageView iv_function_home_graywatertank;

    TextView tv_function_home_rest_time;
    TextView tv_function_home_electric_value;
    TextView tv_function_home_rest_time_value;

    TextView tx_function_home_solar_state;
    TextView tx_function_home_solar_energy_today;

    /**
     * Kept so an open overflow alert can be dismissed before a new one is shown and when the
     * fragment pauses; null means no dialog is held.
     */
    private Dialog                  mBlackWaterLevelAlertDialog    = null;
    private Dialog                  mGrayWaterLevelAlertDialog     = null;

    /**
     * Last value passed to showAnimProgress, used to skip restarting the same animation;
     * setSOCImage resets it to -1 so the next charging reply restarts it.
     */
    private byte                    mLastSOC                       = -1;

    /**
     * Rebuilt by initGuidePoint whenever the page count changes; currentIndex is the selected page
     * and the only dot left disabled.
     */
    private ImageView[]             points;
    private int                     currentIndex                   = 0;

    private MyFragmentStatePagerAdapter myFragmentStatePagerAdapter;

    /** 获取电力、电池容量请求间隔 */
    private static final long       REFRESH_PERIOD                 = 60 * 60;

    /**
     * Charging animation currently on the battery image; stopped before a new one replaces it.
     */
    private AnimationDrawable       mAnimation;
    /**
     * Polling timer, created in onResume and cancelled in onPause, so polling runs only while the
     * fragment is resumed.
     */
    private Timer tim;

    /**
     * Milliseconds to wait after a connection error before deciding whether to open MainActivity.
     */
    private static final long       CONNECT_TIME                   = 16000;

    /**
     * Sequence string of the last request sent; replies carrying any other sequence are ignored by
     * mHandler.
     */
    private String                  sequenceString;
    /**
     * Shared frame builder for every polling request, so forSequenceString reads its sequence
     * right after each frame is built.
     */
    CrystalProtocol crystalProtocol = new CrystalProtocol();

    /**
     * Current polling step: 1 power, 2 temperature, 3 water level, 4 gray water, 5 battery
     * capacity, 6 solar, 7 expand state, 8 finished until the next requestPower.
     */
    private int               requestPoint          = 0;

    /**
     * Press state per expand-button container: 1 pressed, 0 released, no entry before the first
     * change.
     */
    private Map<LinearLayout, Integer> llState;
    /**
     * Assigned only in requestPower from preferences; every later poll request and each control
     * command is sent to this address.
     */
    private String            deviceAddress;
    /**
     * Connection state from broadcasts: 0 at start, 1 after services are discovered, -1 after a
     * connection error until services are discovered again.
     */
    private int      newConnect     = 0;
    /**
     * Created on a connection error to post mConnectRunable after CONNECT_TIME.
     */
    private Handler  mConnectHandler;
    /**
     * Start battery reading scaled by 0.01 from the first polling step; at or above
     * Constants.START_BATTERY_THRESHOLD it blocks new expand presses and opening the expand panel.
     */
    private double mStartBattery = 0;
    /** 当前界面是否被destroy */
    private boolean mDestoryViewed = false;

    /**
     * Timer running the active ExpandDoorTask; replaced on each press and cancelled in onPause.
     */
    private Timer mExpandDoorTimer = null;
    /**
     * One task field per expand button, so its release handler can cancel the task its press
     * started.
     */
    private ExpandDoorTask mSlidePlusTask;
    private ExpandDoorTask mSlideMinusTask;
    private ExpandDoorTask mBackPlusTask;
    private ExpandDoorTask mBackMinusTask;
    /** 门控制命令下发时间间隔(ms)：200 */
    private static long EXPAND_CTRL_CMD_INTERVAL_TIME = 200;

    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * must travel in the Bundle, as newInstance does.
     */
    public FunctionHome2Fragment()
    {
    }

    /**
     * Builds the fragment with both strings stored in its arguments and records it in the static
     * instance field.
     */
    public static FunctionHome2Fragment newInstance(String param1,
            String param2)
    {
        instance = new FunctionHome2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Reads the two arguments back; without an argument Bundle both fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Sets up the pager and expand panel, subscribes to Bluetooth broadcasts and starts the
     * charging animation; mDestoryViewed is cleared so mHandler accepts replies for the new view.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState)
    {
        mDestoryViewed = false;
        initFunctionButtons();
        initExpandView();

        // Three actions are registered: the data action configured for command type "0051", plus
        // the services-discovered and connect-error actions that onReceive tests by name.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceApplication.getInstantce()
                .getCommendTypeByType("0051").getAction());

        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        // Registered with LocalBroadcastManager on mContext and unregistered in onDestroyView, so
        // the receiver lives as long as the view.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
                filter);

        // Shows the charging animation before any reply arrives; the value only seeds mLastSOC, so
        // a later charging reply with the same value does not restart it.
        showAnimProgress(iv_function_home_battery_server, (byte) 45);
    }
    /**
     * 初始化功能页
     */
    private void initFunctionButtons()
    {
        // The adapter starts with three pages; initGuidePoint later sizes the dots from its count,
        // so it must exist before that call.
        myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(
                getFragmentManager());
        // With up to four pages, a limit of 3 keeps every other page alive while one is shown.
        vp_function_home.setOffscreenPageLimit(3);
        vp_function_home.setAdapter(myFragmentStatePagerAdapter);
        // Page swipes move the selected dot and hand the device query over to the newly shown page
        // through setCurDot.
        vp_function_home
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        LogUtil.d(position + "");
                        setCurDot(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                });
        // Run after the adapter is set, because it sizes the dot array from the adapter's count.
        initGuidePoint();
    }

    /**
     * 初始化展开页按钮事件
     */
    private void initExpandView()
    {
        // A new map per call, so rebuilding the view starts every button as unpressed.
        llState = new HashMap<>();
        // 电动后门(后门开)
        ll_homebutton1_expand_back_plus
                .setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // With the start battery at or above the threshold, touches on a button
                        // that is not pressed are swallowed, which blocks a new press but still
                        // lets a held button be released.
                        if (mStartBattery>=Constants.START_BATTERY_THRESHOLD && !Integer.valueOf(1).equals(llState.get(v))){
                            return true;
                        }
                        // Release and cancel both stop the command, so a gesture taken over by a
                        // parent view still sends the stop command.
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            // Skipped when already released, so repeated up events do not send the
                            // stop command twice.
                            if (llState.get(ll_homebutton1_expand_back_plus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_back_plus) != 0)
                            {
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_plus,
                                        iv_homebutton1_expand_back_plus,
                                        tv_homebutton1_expand_back_plus,
                                        v_homebutton1_expand_back_plus,
                                        R.mipmap.tuozhan_hou_shen_close, 0);
                                // ExpandDoorTask.cancel sends the task's cancel command once
                                // before stopping it.
                                mBackPlusTask.cancel();
                                // Polling of readings resumes once the button is released.
                                isQuery = true;
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            // Ignored when this button is already pressed, so a second down event
                            // does not start a second task.
                            if (llState.get(ll_homebutton1_expand_back_plus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_back_plus) != 1)
                            {
                                // Marks this button pressed and the other three released, so at
                                // most one expand button shows as active.
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_plus,
                                        iv_homebutton1_expand_back_plus,
                                        tv_homebutton1_expand_back_plus,
                                        v_homebutton1_expand_back_plus,
                                        R.mipmap.tuozhan_hou_shen_open, 1);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_plus,
                                        iv_homebutton1_expand_side_plus,
                                        tv_homebutton1_expand_side_plus,
                                        v_homebutton1_expand_side_plus,
                                        R.mipmap.tuozhan_ce_shen_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_minus,
                                        iv_homebutton1_expand_back_minus,
                                        tv_homebutton1_expand_back_minus,
                                        v_homebutton1_expand_back_minus,
                                        R.mipmap.tuozhan_hou_suo_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_minus,
                                        iv_homebutton1_expand_side_minus,
                                        tv_homebutton1_expand_side_minus,
                                        v_homebutton1_expand_side_minus,
                                        R.mipmap.tuozhan_ce_suo_close, 0);
                                // Stops the periodic power request while commands are being sent.
                                isQuery = false;
                                mBackPlusTask = new ExpandDoorTask(
                                        "",
                                        new byte[0],
                                        new byte[] { 1 },
                                        new byte[] { 0 });
                                // Getting a new timer cancels the previous one, so only this task
                                // keeps running.
                                mExpandDoorTimer = getNewExpandDoorTimer();
                                // Runs at once and then every EXPAND_CTRL_CMD_INTERVAL_TIME
                                // milliseconds (200) until the release handler cancels the task.
                                mExpandDoorTimer.schedule(mBackPlusTask, 0,
                                        EXPAND_CTRL_CMD_INTERVAL_TIME);
                            }
                        }
                        // Every event is consumed, including moves, so this container keeps
                        // receiving the rest of the gesture.
                        return true;
                    }
                });
        // 电动侧门(侧门开)
        ll_homebutton1_expand_side_plus
                .setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Same threshold guard as the first button: a new press is ignored,
                        // release of a held button is still allowed.
                        if (mStartBattery>=Constants.START_BATTERY_THRESHOLD && !Integer.valueOf(1).equals(llState.get(v))){
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            if (llState.get(ll_homebutton1_expand_side_plus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_side_plus) != 0)
                            {
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_plus,
                                        iv_homebutton1_expand_side_plus,
                                        tv_homebutton1_expand_side_plus,
                                        v_homebutton1_expand_side_plus,
                                        R.mipmap.tuozhan_ce_shen_close, 0);
                                // Sends the cancel command and stops the repeated sends; isQuery
                                // is restored so polling resumes.
                                mSlidePlusTask.cancel();
                                isQuery = true;
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            if (llState.get(ll_homebutton1_expand_side_plus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_side_plus) != 1)
                            {
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_plus,
                                        iv_homebutton1_expand_side_plus,
                                        tv_homebutton1_expand_side_plus,
                                        v_homebutton1_expand_side_plus,
                                        R.mipmap.tuozhan_ce_shen_open, 1);
                                // Pressing this button shows the other three as released, keeping
                                // one active button in the panel.
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_plus,
                                        iv_homebutton1_expand_back_plus,
                                        tv_homebutton1_expand_back_plus,
                                        v_homebutton1_expand_back_plus,
                                        R.mipmap.tuozhan_hou_shen_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_minus,
                                        iv_homebutton1_expand_back_minus,
                                        tv_homebutton1_expand_back_minus,
                                        v_homebutton1_expand_back_minus,
                                        R.mipmap.tuozhan_hou_suo_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_minus,
                                        iv_homebutton1_expand_side_minus,
                                        tv_homebutton1_expand_side_minus,
                                        v_homebutton1_expand_side_minus,
                                        R.mipmap.tuozhan_ce_suo_close, 0);
                                isQuery = false;
                                mSlidePlusTask = new ExpandDoorTask(
                                        "",
                                        new byte[0],
                                        new byte[] { 1 },
                                        new byte[] { 0 });
                                // Replaces any timer left from another button before scheduling
                                // this task every 200 ms.
                                mExpandDoorTimer = getNewExpandDoorTimer();
                                mExpandDoorTimer.schedule(mSlidePlusTask, 0,
                                        EXPAND_CTRL_CMD_INTERVAL_TIME);
                            }
                        }
                        return true;
                    }
                });

        // 电动后门(后门关)
        ll_homebutton1_expand_back_minus
                .setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Same threshold guard as the other buttons.
                        if (mStartBattery>=Constants.START_BATTERY_THRESHOLD && !Integer.valueOf(1).equals(llState.get(v))){
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            if (llState.get(ll_homebutton1_expand_back_minus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_back_minus) != 0)
                            {
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_minus,
                                        iv_homebutton1_expand_back_minus,
                                        tv_homebutton1_expand_back_minus,
                                        v_homebutton1_expand_back_minus,
                                        R.mipmap.tuozhan_hou_suo_close, 0);
                                // Stops this button's repeated command after sending its cancel
                                // command.
                                mBackMinusTask.cancel();
                                isQuery = true;
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            if (llState.get(ll_homebutton1_expand_back_minus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_back_minus) != 1)
                            {
                                // Marks this button pressed and the other three released before
                                // polling is paused.
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_minus,
                                        iv_homebutton1_expand_back_minus,
                                        tv_homebutton1_expand_back_minus,
                                        v_homebutton1_expand_back_minus,
                                        R.mipmap.tuozhan_hou_suo_open, 1);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_plus,
                                        iv_homebutton1_expand_back_plus,
                                        tv_homebutton1_expand_back_plus,
                                        v_homebutton1_expand_back_plus,
                                        R.mipmap.tuozhan_hou_shen_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_plus,
                                        iv_homebutton1_expand_side_plus,
                                        tv_homebutton1_expand_side_plus,
                                        v_homebutton1_expand_side_plus,
                                        R.mipmap.tuozhan_ce_shen_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_minus,
                                        iv_homebutton1_expand_side_minus,
                                        tv_homebutton1_expand_side_minus,
                                        v_homebutton1_expand_side_minus,
                                        R.mipmap.tuozhan_ce_suo_close, 0);
                                isQuery = false;
                                mBackMinusTask = new ExpandDoorTask(
                                        "",
                                        new byte[0],
                                        new byte[] { 1 },
                                        new byte[] { 0 });
                                // Schedules this button's task on a fresh timer, cancelling the
                                // previous one.
                                mExpandDoorTimer = getNewExpandDoorTimer();
                                mExpandDoorTimer.schedule(mBackMinusTask, 0,
                                        EXPAND_CTRL_CMD_INTERVAL_TIME);
                            }
                        }
                        return true;
                    }
                });
        // 电动侧门(侧门关)
        ll_homebutton1_expand_side_minus
                .setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Same threshold guard; only a held button may still be released.
                        if (mStartBattery>=Constants.START_BATTERY_THRESHOLD && !Integer.valueOf(1).equals(llState.get(v))){
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            if (llState.get(ll_homebutton1_expand_side_minus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_side_minus) != 0)
                            {
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_minus,
                                        iv_homebutton1_expand_side_minus,
                                        tv_homebutton1_expand_side_minus,
                                        v_homebutton1_expand_side_minus,
                                        R.mipmap.tuozhan_ce_suo_close, 0);
                                // Release sends this task's cancel command once and ends its
                                // repeats.
                                mSlideMinusTask.cancel();
                                isQuery = true;
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            if (llState.get(ll_homebutton1_expand_side_minus) == null
                                    || llState.get(
                                            ll_homebutton1_expand_side_minus) != 1)
                            {
                                // Marks this button pressed and the other three released.
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_minus,
                                        iv_homebutton1_expand_side_minus,
                                        tv_homebutton1_expand_side_minus,
                                        v_homebutton1_expand_side_minus,
                                        R.mipmap.tuozhan_ce_suo_open, 1);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_minus,
                                        iv_homebutton1_expand_back_minus,
                                        tv_homebutton1_expand_back_minus,
                                        v_homebutton1_expand_back_minus,
                                        R.mipmap.tuozhan_hou_suo_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_back_plus,
                                        iv_homebutton1_expand_back_plus,
                                        tv_homebutton1_expand_back_plus,
                                        v_homebutton1_expand_back_plus,
                                        R.mipmap.tuozhan_hou_shen_close, 0);
                                changeExpandButtonState(
                                        ll_homebutton1_expand_side_plus,
                                        iv_homebutton1_expand_side_plus,
                                        tv_homebutton1_expand_side_plus,
                                        v_homebutton1_expand_side_plus,
                                        R.mipmap.tuozhan_ce_shen_close, 0);
                                isQuery = false;
                                mSlideMinusTask = new ExpandDoorTask(
                                        "",
                                        new byte[0],
                                        new byte[] { 1 },
                                        new byte[] { 0 });
                                // Replaces the running timer and starts this task at once,
                                // repeating every 200 ms.
                                mExpandDoorTimer = getNewExpandDoorTimer();
                                mExpandDoorTimer.schedule(mSlideMinusTask, 0,
                                        EXPAND_CTRL_CMD_INTERVAL_TIME);
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Cancelling a Timer discards its scheduled tasks without calling their cancel method, so
     * replacing the timer sends no cancel command for the old task.
     */
    private synchronized Timer getNewExpandDoorTimer()
    {
        if (mExpandDoorTimer != null)
        {
            mExpandDoorTimer.cancel();
        }
        mExpandDoorTimer = new Timer();
        return mExpandDoorTimer;
    }
    /**
     * 设置展开页按钮状态
     * @param isSelect
     */
    private void changeExpandButtonState(LinearLayout layout, ImageView imageview, TextView textview, View v, int resId, int isSelect){
        // Zero restyles the group as released; any other value restyles it as pressed; llState
        // stores the value given, and the icon is set in both cases.
        if (isSelect == 0)
        {
            layout.setBackgroundResource(R.drawable.bt_function_unpress);
            textview.setTextColor(getResources()
                    .getColor(R.color.colorBlack_five));
            v.setBackgroundResource(R.drawable.line_unpress);
            llState.put(layout, isSelect);
        }
        else
        {
            layout.setBackgroundResource(R.drawable.bt_function_press);
            textview.setTextColor(getResources()
                    .getColor(R.color.color_positive));
            v.setBackgroundResource(R.drawable.line_press);
            llState.put(layout, isSelect);
        }
        imageview.setImageResource(resId);
    }
    /**
     * 功能按钮第四页(展开)
     * @param isShow
     */
    public void isShowLastFragment(boolean isShow){
        // Returns quietly when called before initFunctionButtons has created the adapter.
        if (myFragmentStatePagerAdapter == null){
            return;
        }
        if (isShow){
            myFragmentStatePagerAdapter.addHomeButton4Fragment();
        }else{
            myFragmentStatePagerAdapter.removeHomeButton4Fragment();
        }
    }
    /**
     * Toggles between the pager with its dots and the expand panel; showing the panel is refused
     * while the start battery is at or above the threshold.
     */
    public void isShowExpandFragment(boolean isShow){

        if (isShow)
        {
            if (mStartBattery>=Constants.START_BATTERY_THRESHOLD){
                return;
            }
            vp_function_home.setVisibility(View.GONE);
            // The dots become INVISIBLE rather than GONE, so they keep their space while the panel
            // is shown.
            ll_function_home_dots.setVisibility(View.INVISIBLE);
            ll_homebutton1_expand.setVisibility(View.VISIBLE);
        }
        else
        {
            vp_function_home.setVisibility(View.VISIBLE);
            ll_function_home_dots.setVisibility(View.VISIBLE);
            ll_homebutton1_expand.setVisibility(View.GONE);
        }
    }

    /**
     * Reflects only the panel's visibility, which isShowExpandFragment controls.
     */
    public boolean isExpandFragmentShowing(){
        return (ll_homebutton1_expand.getVisibility() == View.VISIBLE);
    }

    /**
     * Holds the list of button pages; the fourth page is created up front but joins the list only
     * through addHomeButton4Fragment.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter
    {
        private List<BaseFunctionButtonFragment> fragmentList;

        private FunctionHomeButton5Fragment      homeButton1Fragment;
        private FunctionHomeButton6Fragment      homeButton2Fragment;
        private FunctionHomeButton7Fragment      homeButton3Fragment;
        /**
         * Kept outside the list while hidden, so the same page is added back each time it is
         * shown.
         */
        private FunctionHomeButton8Fragment      homeButton4Fragment;

        private FragmentManager mFragmentManager;

        public MyFragmentStatePagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            mFragmentManager = fragmentManager;
            fragmentList = new ArrayList<>();
            homeButton1Fragment = FunctionHomeButton5Fragment
                    .newInstance("", "");
            homeButton2Fragment = FunctionHomeButton6Fragment
                    .newInstance("", "");
            homeButton3Fragment = FunctionHomeButton7Fragment
                    .newInstance("", "");
            homeButton4Fragment = FunctionHomeButton8Fragment
                    .newInstance("", "");
            // Only the first three pages are listed at first, so getCount starts at 3.
            fragmentList.add(homeButton1Fragment);
            fragmentList.add(homeButton2Fragment);
            fragmentList.add(homeButton3Fragment);
        }

        /**
         * Returns the listed fragment for the position; callers must pass an index below getCount.
         */
        @Override
        public BaseFunctionButtonFragment getItem(int i)
        {
            return fragmentList.get(i);
        }

        @Override
        public int getCount()
        {
            return fragmentList.size();
        }

        public void addHomeButton4Fragment()
        {
            // Adds only when exactly three pages are listed, so repeated calls cannot add the page
            // twice.
            if (fragmentList.size() != 3){
                return;
            }
            // Recreates the fourth page only if its reference is null.
            if (homeButton4Fragment == null){
                homeButton4Fragment = FunctionHomeButton8Fragment
                        .newInstance("", "");
            }
            fragmentList.add(homeButton4Fragment);
            // Refreshes the pager, then rebuilds the dots so the fourth dot becomes visible.
            notifyDataSetChanged();
            initGuidePoint();
        }

        public void removeHomeButton4Fragment()
        {
            // Removes only when exactly four pages are listed, so repeated calls are harmless.
            if (fragmentList.size() != 4){
                return;
            }
            fragmentList.remove(homeButton4Fragment);
            // If the page being removed is selected, selection moves to the third page before the
            // dots are rebuilt, so currentIndex stays within the new count.
            if (currentIndex == 3)
            {
                currentIndex = 2;
            }
            notifyDataSetChanged();
            initGuidePoint();
        }
    }
    /**
     * 初始化小圆点
     */
    private void initGuidePoint()
    {
        // Sizes the dot array from the page count; a count of 4 shows the last dot and any other
        // count hides it.
        points = new ImageView[myFragmentStatePagerAdapter.getCount()];
        if (points.length == 4)
        {
            iv_dot_last.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_dot_last.setVisibility(View.GONE);
        }

        // Uses the first getCount children of the dots container, re-enabling each and tagging it
        // with its index so a click can find its page.
        for (int i = 0; i < myFragmentStatePagerAdapter.getCount(); i++)
        {
            points[i] = (ImageView) ll_function_home_dots.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(new View.OnClickListener()
            { // 监听事件
                @Override
                public void onClick(View v)
                {
                    // The tag set below holds this dot's page index.
                    int position = (Integer) v.getTag(); // 获得相应的位置
                    setCurView(position);
                    setCurDot(position);
                }
            });
            points[i].setTag(i); // 设置位置tag，方便取出与当前位置对应
        }

        // The dot for the selected page is the only disabled one; this marks the current page
        // after a rebuild.
        points[currentIndex].setEnabled(false); // 当前默认页面
    }

    /**
     * 设置当前页面的位置
     * 
     * @param position
     */
    private void setCurView(int position)
    {
        // Ignores positions outside the page range.
        if (position < 0 || position >= myFragmentStatePagerAdapter.getCount())
        {
            return;
        }
        // Changing the page also fires onPageSelected, which calls setCurDot; whichever call comes
        // second returns early because currentIndex already equals position.
        vp_function_home.setCurrentItem(position);
    }

    /**
     * 设置当前页码小圆点
     * 
     * @param position
     */
    private void setCurDot(int position)
    {
        // Returns when the position is out of range or already selected, so the page hand-over
        // below runs once per change.
        if (position < 0
                || position > myFragmentStatePagerAdapter.getCount() - 1
                || currentIndex == position)
        {
            return;
        }
        // The new page's dot is disabled and the old one enabled, since a disabled dot marks the
        // selection.
        points[position].setEnabled(false);
        points[currentIndex].setEnabled(true);
        // The newly shown page turns querying on and starts it, and the previous page turns
        // querying off; getItem(currentIndex) must run before currentIndex is updated.
        myFragmentStatePagerAdapter.getItem(position).setQuery(true);
        myFragmentStatePagerAdapter.getItem(position).requestQueryStart();
        myFragmentStatePagerAdapter.getItem(currentIndex).setQuery(false);

        currentIndex = position;
    }

    @Override
    public void onAttach(Context context)
    {
        // Keeps the context and activity for toasts, dialogs and navigation; onDetach clears them.
        super.onAttach(context);
        if (context != null)
        {
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }
        // Any host that is not an OnFunctionListener makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFunctionListener)
        {
            mListener = (OnFunctionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        // Drops references to the host so a detached fragment does not hold the activity.
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public int getContentViewId()
    {
        // Layout inflated for this fragment; it must contain every id the binder looks up.
        return R.layout.fragment_function_home_2;
    }

    @Override
    public void onDestroyView()
    {
        // Set first so mHandler ignores replies that arrive after the view is gone.
        mDestoryViewed = true;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        // A pending return to MainActivity exists only after a connection error set newConnect to
        // -1, so only then is it removed.
        if (newConnect == -1)
        {
            if (mConnectHandler != null)
            {
                mConnectHandler.removeCallbacks(mConnectRunable);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        // Closes open overflow alerts before pausing, since they are tied to this screen.
        dismissBlackWaterLevelAlert();
        dismissGrayWaterLevelAlert();
        super.onPause();
        LogUtil.d("onPause   执行");
        // Stops polling; onResume creates a new timer.
        tim.cancel();
        // Stops any expand command still repeating; the task's cancel command is not sent here
        // because only the timer is cancelled.
        if (mExpandDoorTimer != null)
        {
            mExpandDoorTimer.cancel();
            mExpandDoorTimer = null;
        }
    }

    /**
     * 关闭黑水告警框
     */
    private void dismissBlackWaterLevelAlert()
    {
        if (mBlackWaterLevelAlertDialog != null
                && mBlackWaterLevelAlertDialog.isShowing())
        {
            mBlackWaterLevelAlertDialog.dismiss();
        }
        mBlackWaterLevelAlertDialog = null;
    }

    /**
     * 关闭灰水告警框
     */
    private void dismissGrayWaterLevelAlert()
    {
        if (mGrayWaterLevelAlertDialog != null
                && mGrayWaterLevelAlertDialog.isShowing())
        {
            mGrayWaterLevelAlertDialog.dismiss();
        }
        mGrayWaterLevelAlertDialog = null;
    }

    /**
     * First polling step; sets requestPoint to 1 before sending so the reply is parsed as power
     * data, and reloads the device address used by every later request.
     */
    private void requestPower()
    {
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(mContext,
                "preferences_okntc", "bluetoothAddress");
        // The command type is parsed as a hexadecimal string; each polling request uses the same
        // type.
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("FFFF", "0103", "0107");
        // The request model is converted to hex, then bytes, and wrapped in an escaped frame with
        // protocol version and sequence argument 0.
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        // The sequence is recorded before sending so that mHandler can pair the reply with this
        // request.
        forSequenceString(crystalProtocol);
        // Sent once without resend; if no reply comes, the chain waits for the next timer tick.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    /**
     * Step 2 request, sent after the step 1 reply; its reply is parsed while requestPoint is 2.
     */
    private void requestTemperature()
    {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "", "");
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    /**
     * Step 3 request, sent after the temperature reply; its reply is parsed while requestPoint is
     * 3.
     */
    private void requestWaterLevel()
    {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "0100", "0102");
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    /**
     * Step 4 request; its reply holds the gray water level read at body offsets 9 and 10.
     */
    private void requestGrayWaterTank()
    {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "0121", "0121");
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    /**
     * Step 5 request; its reply holds the battery capacity at body offsets 9 and 10.
     */
    private void requestBatteryCapacity()
    {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("FFFF", "0004", "0004");
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    /**
     * Step 6 request; its reply is parsed only if the body has at least 15 bytes.
     */
    private void requestSolarData()
    {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("0005", "1069", "");
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    /**
     * Step 7 request; its reply is not parsed here, it only ends the chain and hands querying to
     * the current pager page.
     */
    private void requestExpandState()
    {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "", "");
        byte[] command = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, 0, commandType,
                DataUtil.hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, command,
                false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtil.d("onResume   执行");
        // A new timer per resume, since onPause cancelled the previous one and a cancelled Timer
        // cannot be reused.
        tim = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Skipped while an expand button is held (isQuery false), so no poll frames are
                // sent alongside control commands.
                if (isQuery)
                {
                    LogUtil.d("");
                    // Runs on the timer's background thread; the later steps run on the main
                    // thread inside mHandler.
                    requestPower();
                }
            }
        };
        // First poll after 200 ms, then every REFRESH_PERIOD milliseconds, that is every 3600 ms.
        tim.schedule(timerTask, 200, REFRESH_PERIOD);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent is ignored.
            if (intent == null)
            {
                return;
            }

            // A services-discovered broadcast marks the link as connected, which stops a pending
            // mConnectRunable from opening MainActivity.
            if(intent.getAction().equals(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED")){
                newConnect = 1;
            }else if(intent.getAction().equals(".LeProxy.ACTION_CONNECT_ERROR")){
                // Only the first error while connected shows the toast and starts the wait, so
                // repeated errors do not post more callbacks.
                if (newConnect!=-1){
                    ToastUtil.show(mContext,
                            R.string.scan_disconnected);
                    newConnect=-1;
                    mConnectHandler = new Handler();
                    // After CONNECT_TIME (16 s) mConnectRunable checks whether the link came back.
                    mConnectHandler.postDelayed(mConnectRunable,CONNECT_TIME);
                }
            } else
            {
                final String deviceAddress = intent
                        .getStringExtra(".LeProxy.EXTRA_ADDRESS");
                final String charUuid = intent
                        .getStringExtra(".LeProxy.EXTRA_UUID");
                final byte[] resp = intent
                        .getByteArrayExtra(".LeProxy.EXTRA_DATA");
                // The remaining registered action carries reply bytes; they are passed to mHandler
                // as message 1 so parsing and view updates run on the main thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = resp;
                mHandler.sendMessage(msg);
            }

        }
    };


    private Runnable mConnectRunable = new Runnable()
    {
        @Override
        public void run()
        {
            // Removes any other copy of this callback still queued on the handler.
            mConnectHandler.removeCallbacks(mConnectRunable);
            // Still -1 means no services-discovered broadcast arrived during the wait, so the app
            // returns to MainActivity.
            if (newConnect == -1)
            {
                ActivityUtil.getInstance().start(mActivity,new Intent(mContext,MainActivity.class));
            }
        }
    };

    /**
     * Runs the polling chain: each matching successful reply is parsed for the current
     * requestPoint, which then advances and sends the next request; a failed reply just advances.
     */
    private Handler             mHandler = new Handler()
                                         {
                                             public void handleMessage(
                                                     Message msg)
                                             {
                                                 // Once the view is destroyed no reply is parsed, and
                                                 // the chain stops because no next request is sent.
                                                 if (mDestoryViewed) return;
                                                 switch (msg.what)
                                                 {
                                                     case 1:
                                                         byte[] resp = (byte[]) msg.obj;
                                                         byte[] sequenceBytes = new byte[4];
                                                         CrystalProtocol crystalProtocol = new CrystalProtocol();
                                                         // The reply is unescaped before reading, because the
                                                         // sequence and body offsets refer to the unescaped
                                                         // bytes.
                                                         byte[] unescapedResp = crystalProtocol
                                                                 .befoeEscape(
                                                                         resp,
                                                                         1,
                                                                         resp.length
                                                                                 - 1);
                                                         // Bytes 5 to 8 of the unescaped reply carry the
                                                         // sequence, compared with the one recorded when the
                                                         // last request was built.
                                                         for (int i = 0; i < 4; i++)
                                                         {
                                                             sequenceBytes[i] = unescapedResp[i + 5];
                                                         }
                                                         String sequence = crystalProtocol
                                                                 .getStringFromBytesArray(
                                                                         sequenceBytes);
                                                         // Replies to older or other requests are dropped
                                                         // without moving requestPoint.
                                                         if (!sequence
                                                                 .equals(sequenceString))
                                                         {
                                                             return;
                                                         }
                                                         CommonResponseBody commonResponseBody = new CommonResponseBody();
                                                         // ResponseUtil.isSuccess returns 0 for a successful
                                                         // reply; any other result takes the skip-ahead
                                                         // branch below.
                                                         int isSuccess = ResponseUtil
                                                                 .isSuccess(
                                                                         commonResponseBody,
                                                                         resp);
                                                         if (isSuccess == 0)
                                                         {
                                                             byte[] body = crystalProtocol
                                                                     .parseProtocolBody(unescapedResp);
                                                             // Step 1 reads body indices 9 to 19, so the reply
                                                             // body must be at least 20 bytes long.
                                                             if (requestPoint == 1)
                                                             {
                                                                 byte[] voltageBytes = {
                                                                         body[9],
                                                                         body[10] };
                                                                 int voltage = BytesUtil
                                                                         .byte2short(
                                                                                 voltageBytes);
                                                                 byte[] electricCurrentBytes = {
                                                                         body[11],
                                                                         body[12],
                                                                         body[13],
                                                                         body[14] };
                                                                 // The four current bytes are combined into a signed
                                                                 // int whose sign gives the charge direction.
                                                                 int electricCurrent = BytesUtil
                                                                         .byte2Int(
                                                                                 electricCurrentBytes);

                                                                 // A current of zero or below counts as discharging
                                                                 // and colours the current value red; above zero
                                                                 // counts as charging and colours it green.
                                                                 if (electricCurrent <= 0)
                                                                 {
                                                                     // 放电
                                                                     tv_function_home_powertype
                                                                             .setText(R.string.function_discharge_powe);
                                                                     tv_function_home_electric_value
                                                                             .setTextColor(
                                                                                     Color.RED);
                                                                 }
                                                                 else
                                                                 {
                                                                     tv_function_home_powertype
                                                                             .setText(R.string.function_charging_powe); // 充电
                                                                     tv_function_home_electric_value
                                                                             .setTextColor(
                                                                                     Color.GREEN);
                                                                 }
                                                                 // The power value is the absolute current times
                                                                 // voltage times 0.0001, e.g. current 500 and voltage
                                                                 // 1280 give 64.0.
                                                                 tv_function_home_power
                                                                         .setText(String
                                                                                 .format("",
                                                                                         Math.abs(
                                                                                                 electricCurrent)
                                                                                                 * voltage
                                                                                                 * 0.01
                                                                                                 * 0.01));
                                                                 tv_function_home_batteryvoltage
                                                                         .setText(String
                                                                                 .format("",
                                                                                         voltage
                                                                                                 * 0.01));
                                                                 tv_function_home_electric_value
                                                                         .setText(String
                                                                                 .format("",
                                                                                         electricCurrent
                                                                                                 * 0.01));

                                                                 // body[15] is a signed byte shown directly as the
                                                                 // SOC percentage, e.g. 76 shows "76%".
                                                                 tv_function_home_SOC
                                                                         .setText((int) body[15]
                                                                                 + "%");
                                                                 // Discharging shows a fixed level image for the SOC;
                                                                 // charging shows the animation instead.
                                                                 if (electricCurrent <= 0)
                                                                 { // 放电
                                                                     tv_function_home_rest_time
                                                                             .setText(R.string.function_rest_discharge);
                                                                     setSOCImage(
                                                                             iv_function_home_battery_server,
                                                                             body[15]);
                                                                 }
                                                                 else
                                                                 { // 充电
                                                                     tv_function_home_rest_time
                                                                             .setText(R.string.function_rest_charge);
                                                                     showAnimProgress(
                                                                             iv_function_home_battery_server,
                                                                             body[15]);
                                                                 }
                                                                 byte[] restTimeBytes = {
                                                                         body[16],
                                                                         body[17] };
                                                                 int restTime = BytesUtil
                                                                         .byte2short(
                                                                                 restTimeBytes);
                                                                 // The rest time is split by 60, e.g. 125 gives min
                                                                 // 2.
                                                                 int min = restTime
                                                                         / (60);
                                                                 int sec = BytesUtil
                                                                         .byte2Int(
                                                                                 restTimeBytes) % (60);
                                                                 tv_function_home_rest_time_value
                                                                         .setText(min
                                                                                 + ":"
                                                                                 + sec);
                                                                 byte[] startBatteryBytes = {
                                                                         body[18],
                                                                         body[19] };
                                                                 int startBattery = BytesUtil
                                                                         .byte2short(
                                                                                 startBatteryBytes);
                                                                 // Scaled by 0.01, e.g. a raw 1250 gives 12.5; this
                                                                 // value gates the expand panel and its buttons.
                                                                 mStartBattery = startBattery * 0.01;
                                                                 tv_function_home_startbattery
                                                                         .setText(String
                                                                                 .format("",
                                                                                         mStartBattery));

                                                                 // 查看温度
                                                                 requestPoint = 2;
                                                                 // Advancing requestPoint before sending makes the
                                                                 // next reply parse as temperatures.
                                                                 requestTemperature();
                                                             }
                                                             else if (requestPoint == 2)
                                                             {
                                                                 // Tank temperatures are signed bytes, so readings
                                                                 // below zero display as negative numbers.
                                                                 byte mInnerTankTemperature = body[9];
                                                                 setTankTemperatureImage(
                                                                         iv_function_home_inner_tank,
                                                                         mInnerTankTemperature);
                                                                 tv_function_home_innertank_tem
                                                                         .setText((int) mInnerTankTemperature
                                                                                 + "");
                                                                 byte mExternalTankTemperature = body[10];
                                                                 setTankTemperatureImage(
                                                                         iv_function_home_external_tank,
                                                                         mExternalTankTemperature);
                                                                 tv_function_home_externaltank_tem
                                                                         .setText((int) mExternalTankTemperature
                                                                                 + "");

                                                                 byte mInnerTemperature = body[13];
                                                                 // Same thresholds as the tank icons: 30 or above
                                                                 // red, below 10 blue, otherwise green; e.g. 25 is
                                                                 // green and 9 is blue.
                                                                 if (body[13] >= 30)
                                                                 {
                                                                     iv_function_home_inner_temp
                                                                             .setImageResource(R.mipmap.temp_red_in);
                                                                 }
                                                                 else if (body[13] < 10)
                                                                 {
                                                                     iv_function_home_inner_temp
                                                                             .setImageResource(R.mipmap.temp_blue_in);
                                                                 }
                                                                 else
                                                                 {
                                                                     iv_function_home_inner_temp
                                                                             .setImageResource(R.mipmap.temp_green_in);
                                                                 }
                                                                 tv_function_home_inner_temp
                                                                         .setText((int) mInnerTemperature
                                                                                 + "");
                                                                 byte mExternalTemperature = body[14];
                                                                 if (body[14] >= 30)
                                                                 {
                                                                     iv_function_home_external_temp
                                                                             .setImageResource(R.mipmap.temp_red_out);
                                                                 }
                                                                 else if (body[14] < 10)
                                                                 {
                                                                     iv_function_home_external_temp
                                                                             .setImageResource(R.mipmap.temp_blue_out);
                                                                 }
                                                                 else
                                                                 {
                                                                     iv_function_home_external_temp
                                                                             .setImageResource(R.mipmap.temp_green_out);
                                                                 }
                                                                 tv_function_home_external_temp
                                                                         .setText((int) mExternalTemperature
                                                                                 + "");

                                                                 // The third tank temperature at body[15] uses the
                                                                 // same three-colour icon rule.
                                                                 byte mBlackTemperature = body[15];
                                                                 setTankTemperatureImage(
                                                                         iv_function_home_black_tank,
                                                                         mBlackTemperature);
                                                                 tv_function_home_blacktank_tem
                                                                         .setText((int) mBlackTemperature
                                                                                 + "");

                                                                 // 查看水位
                                                                 requestPoint = 3;
                                                                 // Next reply is parsed as water levels.
                                                                 requestWaterLevel();
                                                             }
                                                             else if (requestPoint == 3)
                                                             {
                                                                 // Each level is a two-byte value shown as a
                                                                 // percentage.
                                                                 byte[] innerWaterLevelBytes = {
                                                                         body[9],
                                                                         body[10] };
                                                                 short innerWaterLevel = BytesUtil
                                                                         .byte2short(innerWaterLevelBytes);
                                                                 tv_function_home_inner_tank
                                                                         .setText(innerWaterLevel
                                                                                 + "%");
                                                                 byte[] externalWaterLevelBytes = {
                                                                         body[11],
                                                                         body[12] };
                                                                 short externalWaterLevel = BytesUtil
                                                                         .byte2short(externalWaterLevelBytes);
                                                                 tv_function_home_external_tank
                                                                         .setText(externalWaterLevel
                                                                                 + "%");
                                                                 byte[] backWaterLevelBytes = {
                                                                         body[13],
                                                                         body[14] };
                                                                 short backWaterLevel = BytesUtil
                                                                         .byte2short(backWaterLevelBytes);
                                                                 // Only a level of exactly 100 raises the alert; the
                                                                 // static flag on FunctionActivity lets it show once
                                                                 // per overflow and is re-armed when a lower level
                                                                 // arrives.
                                                                 if (backWaterLevel == 100)
                                                                 {
                                                                     if (FunctionActivity.mShowBlackWaterOverflowAlert)
                                                                     {
                                                                         // Any alert still open is dismissed before a new one
                                                                         // is shown, so dialogs do not stack.
                                                                         dismissBlackWaterLevelAlert();
                                                                         mBlackWaterLevelAlertDialog = DialogUtil
                                                                                 .showBlackGrayWaterTankAlert(
                                                                                         mContext,
                                                                                         R.string.black_water_level_overflow);
                                                                         FunctionActivity.mShowBlackWaterOverflowAlert = false;
                                                                     }
                                                                 }
                                                                 else
                                                                 {
                                                                     FunctionActivity.mShowBlackWaterOverflowAlert = true;
                                                                 }
                                                                 tv_function_home_black_tank
                                                                         .setText(backWaterLevel
                                                                                 + "%");

                                                                 // 查看灰水状态
                                                                 requestPoint = 4;
                                                                 // Next reply is parsed as the gray water level.
                                                                 requestGrayWaterTank();
                                                             }
                                                             else if (requestPoint == 4)
                                                             {
                                                                 byte[] grayWaterLevelBytes = {
                                                                         body[9],
                                                                         body[10] };
                                                                 short grayWaterLevel = BytesUtil
                                                                         .byte2short(grayWaterLevelBytes);
                                                                 // Same once-per-overflow rule as the black tank,
                                                                 // using its own flag; the icon switches to the
                                                                 // danger image at exactly 100.
                                                                 if (grayWaterLevel == 100)
                                                                 {
                                                                     if (FunctionActivity.mShowGrayWaterOverflowAlert)
                                                                     {
                                                                         dismissGrayWaterLevelAlert();
                                                                         mGrayWaterLevelAlertDialog = DialogUtil
                                                                                 .showBlackGrayWaterTankAlert(
                                                                                         mContext,
                                                                                         R.string.gray_water_level_overflow);
                                                                         FunctionActivity.mShowGrayWaterOverflowAlert = false;
                                                                     }
                                                                     iv_function_home_graywatertank
                                                                             .setImageResource(R.mipmap.water_danger);
                                                                 }
                                                                 else
                                                                 {
                                                                     FunctionActivity.mShowGrayWaterOverflowAlert = true;
                                                                     iv_function_home_graywatertank
                                                                             .setImageResource(R.mipmap.water_normal);
                                                                 }

                                                                 // 查看电池容量
                                                                 requestPoint = 5;
                                                                 // Next reply is parsed as battery capacity.
                                                                 requestBatteryCapacity();
                                                             }
                                                             else if (requestPoint == 5)
                                                             {
                                                                 byte[] batteryCapacityBytes = {
                                                                         body[9],
                                                                         body[10] };
                                                                 int batteryCapacity = BytesUtil
                                                                         .byte2short(
                                                                                 batteryCapacityBytes);
                                                                 // The capacity is shown as the raw two-byte value
                                                                 // without scaling.
                                                                 tv_function_home_batterycapacity
                                                                         .setText(batteryCapacity
                                                                                 + "");

                                                                 // 查看太阳能数据
                                                                 requestPoint = 6;
                                                                 // Next reply is parsed as solar data.
                                                                 requestSolarData();
                                                             }
                                                             else if (requestPoint == 6)
                                                             {
                                                                 // The solar fields sit at body indices 9 to 14, so
                                                                 // shorter replies leave the solar labels unchanged
                                                                 // while the chain still moves on.
                                                                 if (body.length >= 15)
                                                                 {
                                                                     byte[] batteryVoltageBytes = {
                                                                             body[9],
                                                                             body[10] };
                                                                     short batteryVoltage = BytesUtil
                                                                             .byte2short(
                                                                                     batteryVoltageBytes);
                                                                     // Divided by 10, e.g. 136 shows "13.6".
                                                                     tx_function_home_solar_state
                                                                             .setText(batteryVoltage / 10.0f
                                                                                     + "");

                                                                     byte[] solarStateBytes = {
                                                                             body[11],
                                                                             body[12] };
                                                                     short solarState = BytesUtil
                                                                             .byte2short(
                                                                                     solarStateBytes);
                                                                     // Any positive state shows the on icon; zero or
                                                                     // below shows the off icon.
                                                                     Drawable solarstateIcon = getResources()
                                                                             .getDrawable(
                                                                                     solarState > 0 ? R.mipmap.solar_on
                                                                                             : R.mipmap.solar_off);
                                                                     // Bounds must be set before setCompoundDrawables,
                                                                     // which uses the drawable's bounds as given.
                                                                     solarstateIcon
                                                                             .setBounds(
                                                                                     0,
                                                                                     0,
                                                                                     solarstateIcon
                                                                                             .getMinimumWidth(),
                                                                                     solarstateIcon
                                                                                             .getMinimumHeight());
                                                                     tx_function_home_solar_state
                                                                             .setCompoundDrawables(
                                                                                     solarstateIcon,
                                                                                     null,
                                                                                     null,
                                                                                     null);

                                                                     byte[] solarTodayBytes = {
                                                                             body[13],
                                                                             body[14] };
                                                                     short solarToday = BytesUtil
                                                                             .byte2short(
                                                                                     solarTodayBytes);
                                                                     // Formats thousandths with two decimals by
                                                                     // truncation, e.g. 12345 gives "12.34" and 1005
                                                                     // gives "1.00".
                                                                     tx_function_home_solar_energy_today
                                                                             .setText(solarToday
                                                                                     / 1000
                                                                                     + "."
                                                                                     + (solarToday % 1000)
                                                                                             / 100
                                                                                     + solarToday
                                                                                             % 100
                                                                                             / 10
                                                                                     + "");
                                                                 }

                                                                 // 展开页状态
                                                                 requestPoint = 7;
                                                                 // Next reply ends the chain at step 7.
                                                                 requestExpandState();
                                                             }
                                                             else if(requestPoint == 7){
                                                                 // Moving to 8 stops the chain, then the selected
                                                                 // pager page starts its own query if the adapter has
                                                                 // that index.
                                                                 requestPoint = 8;
                                                                 if (myFragmentStatePagerAdapter!=null && myFragmentStatePagerAdapter.getCount()>currentIndex)
                                                                 {
                                                                     myFragmentStatePagerAdapter.getItem(
                                                                             currentIndex)
                                                                             .requestQueryStart();
                                                                 }
                                                             }

                                                         }
                                                         else
                                                         {
                                                             // A failed reply skips parsing and moves to the next
                                                             // step, so one bad reading does not stop the rest of
                                                             // the chain.
                                                             if (requestPoint == 1)
                                                             {
                                                                 // 查看温度
                                                                 requestPoint = 2;
                                                                 requestTemperature();
                                                             }
                                                             else if (requestPoint == 2)
                                                             {
                                                                 // 查看水位
                                                                 requestPoint = 3;
                                                                 requestWaterLevel();
                                                             }
                                                             else if (requestPoint == 3)
                                                             {
                                                                 // 查看灰水状态
                                                                 requestPoint = 4;
                                                                 requestGrayWaterTank();
                                                             }
                                                             else if (requestPoint == 4)
                                                             {
                                                                 // 查看电池容量
                                                                 requestPoint = 5;
                                                                 requestBatteryCapacity();
                                                             }
                                                             else if (requestPoint == 5)
                                                             {
                                                                 // 查看太阳能数据
                                                                 requestPoint = 6;
                                                                 requestSolarData();
                                                             }
                                                             else if(requestPoint == 6){
                                                                 // 展开页状态
                                                                 requestPoint = 7;
                                                                 requestExpandState();
                                                             }
                                                             else if (requestPoint == 7)
                                                             {
                                                                 requestPoint = 8;
                                                                 if (myFragmentStatePagerAdapter!=null && myFragmentStatePagerAdapter.getCount()>currentIndex)
                                                                 {
                                                                     myFragmentStatePagerAdapter.getItem(
                                                                             currentIndex)
                                                                             .requestQueryStart();
                                                                 }
                                                             }
                                                         }
                                                         break;
                                                     // Message 2 carries a control reply; only result 7
                                                     // produces feedback, a toast.
                                                     case 2:
                                                         LogUtil.d("");
                                                         byte[] controlResp = (byte[]) msg.obj;
                                                         CommonResponseBody controlResponseBody = new CommonResponseBody();
                                                         int controlResult = ResponseUtil
                                                                 .isSuccess(
                                                                         controlResponseBody,
                                                                         controlResp);
                                                         switch (controlResult)
                                                         {
                                                             case 0:

                                                                 break;
                                                             case 7:
                                                                 ToastUtil
                                                                         .show(mContext,
                                                                                 R.string.error_0007);
                                                                 return;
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
     * 记录当前请求的序列号字符串
     * 
     * @param crystalProtocol 晶体协议对象
     * 
     */
    private void forSequenceString(CrystalProtocol crystalProtocol)
    {
        // Must be called after getEscapedSendData for the same protocol object, so the stored
        // sequence matches the frame just sent.
        sequenceString = crystalProtocol.getSequenceString();
    }

    /**
     * Picks the icon by thresholds: 30 or above red, below 10 blue, else green; byte readings
     * widen to short unchanged.
     */
    private void setTankTemperatureImage(ImageView imageView,
            short temp)
    {
        if (temp >= 30)
        {
            imageView
                    .setImageResource(R.mipmap.clearwater_red);
        }
        else if (temp < 10)
        {
            imageView
                    .setImageResource(R.mipmap.clearwater_blue);
        }
        else
        {
            imageView
                    .setImageResource(R.mipmap.clearwater_green);
        }
    }

    private void setSOCImage(ImageView imageView,
            byte soc)
    {
        // Resetting lets the next charging reply restart the animation even with the same value as
        // before.
        mLastSOC = -1;
        // Ranges: 0 or below level 0, 1–20 level 1, 21–35 level 2, 36–50 level 3, 51–65 level 4,
        // 66–80 level 5, 81–95 level 6, above 95 level 7; e.g. 42 gives level 3.
        if (soc <= 0)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_0);
        }
        else if (0 < soc && soc <= 20)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_1);
        }
        else if (20 < soc && soc <= 35)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_2);
        }
        else if (35 < soc && soc <= 50)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_3);
        }
        else if (50 < soc && soc <= 65)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_4);
        }
        else if (65 < soc && soc <= 80)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_5);
        }
        else if (80 < soc && soc <= 95)
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_6);
        }
        else
        {
            imageView
                    .setBackgroundResource(R.mipmap.battery_7);
        }
    }

    public void showAnimProgress(final ImageView iv, byte batteryCapacity)
    {
        // Repeated calls with the same value do nothing, so periodic replies do not restart the
        // running animation; a value of -1 is skipped while mLastSOC is -1.
        if (mLastSOC == batteryCapacity) return;
        mLastSOC = batteryCapacity;

        if (iv != null && mAnimation != null && mAnimation.isRunning())
        {
            mAnimation.stop();
        }
        // The animation always starts from the same charging drawable; batteryCapacity only feeds
        // the repeat check above.
        iv.setBackgroundResource(R.drawable.battery_charging_0);
        mAnimation = (AnimationDrawable) iv.getBackground();
        // start is posted to the view's queue so it runs after the new background is in place.
        iv.post(new Runnable()
        {
            @Override
            public void run()
            {
                mAnimation.start();
            }
        });
    }

    /**
     * Sends its command on every timer run and its cancel command once when cancelled, so a held
     * button repeats the command until release.
     */
    private class ExpandDoorTask extends TimerTask
    {
        private byte[] mCommand;
        private byte[] mCancelCommand;
        private String mEquipment;
        private byte[] mCommandAddress;

        ExpandDoorTask(String equipment, byte[] commandAddress, byte[] command,
                byte[] cancel)
        {
            mEquipment = equipment;
            mCommandAddress = commandAddress;
            mCommand = command;
            mCancelCommand = cancel;
        }

        /**
         * The cancel command is sent before the task is cancelled, so each release sends one final
         * frame.
         */
        @Override
        public boolean cancel()
        {
            sendControl(mEquipment,mCommandAddress, mCancelCommand);
            return super.cancel();
        }

        @Override
        public void run()
        {
            sendControl(mEquipment,mCommandAddress, mCommand);
        }
    }
    /**
     * Builds the address as the equipment bytes, a zero byte, then the address bytes, e.g. 2 and 2
     * bytes give 5 bytes with the zero at index 2; it encrypts the control body with the
     * application key and sends it to deviceAddress.
     */
    private void sendControl(String equipment,byte[] address, byte[] command)
    {
        byte[] equipmentBytes = DataUtil.hexToByteArray(equipment);
        byte[] addressData = new byte[equipmentBytes.length + address.length + 1];
        for (int i = 0; i < equipmentBytes.length; i++){
            addressData[i] = equipmentBytes[i];
        }

        // The zero byte separates the equipment bytes from the address bytes.
        addressData[equipmentBytes.length] = 0x00;
        for (int i = equipmentBytes.length+1; i < addressData.length; i++){
            addressData[i] = address[i-equipmentBytes.length-1];
        }

        CrystalBodyControl control = new CrystalBodyControl();
        byte[] controlBodyBytes = control.getControlBodyBytes(addressData,
                command);
        CrystalProtocol crystalProtocol = new CrystalProtocol();

        // Control frames use sequence 0 and command type 0x40 and do not update sequenceString, so
        // they cannot be mistaken for poll replies by the sequence check.
        byte seq = 0x00;
        byte[] escapedBytesData = crystalProtocol.getEscapedSendData(
                Constants.Cystal_VERSION, seq, (short) 0x40,
                EncodeUtil.encodeData(controlBodyBytes,
                        DeviceApplication.getInstantce().key));

        // Uses the address stored by requestPower; control commands depend on at least one poll
        // having run.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,
                escapedBytesData, false);
    }
}
