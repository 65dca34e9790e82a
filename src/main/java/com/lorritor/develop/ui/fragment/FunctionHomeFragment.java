/*
 * Runs the main dashboard screen. A repeating timer sends a power query over Bluetooth, and each
 * matching reply triggers the next query in a fixed chain: temperatures, water levels, gray tank,
 * battery capacity, solar, then expand state. After that the visible button page runs its own
 * query. Replies arrive as local broadcasts, are handed to a Handler, matched against the sequence
 * of the last sent frame and decoded into the bound views. Four press-and-hold expand buttons
 * resend a control frame while held and send a release frame when let go, pausing the polling
 * meanwhile. The start-battery voltage from the power reply gates those controls.
 */
package com.lorritor.develop.ui.fragment;

import android.annotation.SuppressLint;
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

import butterknife.Bind;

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
 * 主控界面（主界面）
 */
public class FunctionHomeFragment extends BaseFragment {

    /**
     * Argument keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Polling period passed to Timer.schedule, which counts milliseconds, so 1 * 60 * 60 = 3600
     * ms: the query chain restarts about every 3.6 seconds while isQuery is true.
     */
    private static final long REFRESH_PERIOD = 1 * 60 * 60;
    private static FunctionHomeFragment instance;
    /**
     * Repeat interval in milliseconds for the held expand command; with the first run at delay 0,
     * a one-second hold sends the press command at 0, 200, 400, 600, 800 and 1000 ms, about six
     * times.
     */
    private static long EXPAND_CTRL_CMD_INTERVAL_TIME = 200;
    /**
     * Delay in milliseconds (16 s) after a connection error before the screen falls back to
     * MainActivity, if no reconnect has been reported by then.
     */
    private static final long CONNECT_TIME = 16000;
    @Bind(R.id.tv_function_home_power)
    TextView tv_function_home_power;
    @Bind(R.id.tv_function_home_batteryvoltage)
    TextView tv_function_home_batteryvoltage;
    @Bind(R.id.tv_function_home_powertype)
    TextView tv_function_home_powertype;
    @Bind(R.id.tv_function_home_electric_value)
    TextView tv_function_home_electric_value;
    @Bind(R.id.iv_function_home_battery_server)
    ImageView iv_function_home_battery_server;
    @Bind(R.id.tv_function_home_SOC)
    TextView tv_function_home_SOC;
    @Bind(R.id.tv_function_home_rest_time)
    TextView tv_function_home_rest_time;
    @Bind(R.id.tv_function_home_rest_time_value)
    TextView tv_function_home_rest_time_value;
    @Bind(R.id.tv_function_home_startbattery)
    TextView tv_function_home_startbattery;
    @Bind(R.id.tv_function_home_innertank_tem)
    TextView tv_function_home_innertank_tem;
    @Bind(R.id.tv_function_home_externaltank_tem)
    TextView tv_function_home_externaltank_tem;
    @Bind(R.id.iv_function_home_inner_temp)
    ImageView iv_function_home_inner_temp;
    @Bind(R.id.tv_function_home_inner_temp)
    TextView tv_function_home_inner_temp;
    @Bind(R.id.iv_function_home_external_temp)
    ImageView iv_function_home_external_temp;
    @Bind(R.id.tv_function_home_external_temp)
    TextView tv_function_home_external_temp;
    @Bind(R.id.tv_function_home_blacktank_tem)
    TextView tv_function_home_blacktank_tem;
    @Bind(R.id.iv_function_home_inner_tank)
    ImageView iv_function_home_inner_tank;
    @Bind(R.id.iv_function_home_external_tank)
    ImageView iv_function_home_external_tank;
    @Bind(R.id.iv_function_home_black_tank)
    ImageView iv_function_home_black_tank;
    @Bind(R.id.tv_function_home_inner_tank)
    TextView tv_function_home_inner_tank;
    @Bind(R.id.tv_function_home_external_tank)
    TextView tv_function_home_external_tank;
    @Bind(R.id.tv_function_home_black_tank)
    TextView tv_function_home_black_tank;
    @Bind(R.id.iv_function_home_graywatertank)
    ImageView iv_function_home_graywatertank;
    @Bind(R.id.tv_function_home_batterycapacity)
    TextView tv_function_home_batterycapacity;
    @Bind(R.id.tx_function_home_solar_state)
    TextView tx_function_home_solar_state;
    @Bind(R.id.tx_function_home_solar_energy_today)
    TextView tx_function_home_solar_energy_today;
    /**
     * Overflow alerts currently shown, kept so an open one can be dismissed before a new one
     * appears and when the fragment pauses.
     */
    private Dialog mBlackWaterLevelAlertDialog = null;
    private Dialog mGrayWaterLevelAlertDialog = null;

    @Bind(R.id.tv_homebutton1_expand_side_plus)
    TextView tv_homebutton1_expand_side_plus;
    @Bind(R.id.tv_homebutton1_expand_side_minus)
    TextView tv_homebutton1_expand_side_minus;
    @Bind(R.id.tv_homebutton1_expand_back_plus)
    TextView tv_homebutton1_expand_back_plus;
    @Bind(R.id.tv_homebutton1_expand_back_minus)
    TextView tv_homebutton1_expand_back_minus;

    @Bind(R.id.iv_homebutton1_expand_side_plus)
    ImageView iv_homebutton1_expand_side_plus;
    @Bind(R.id.iv_homebutton1_expand_side_minus)
    ImageView iv_homebutton1_expand_side_minus;
    @Bind(R.id.iv_homebutton1_expand_back_plus)
    ImageView iv_homebutton1_expand_back_plus;
    @Bind(R.id.iv_homebutton1_expand_back_minus)
    ImageView iv_homebutton1_expand_back_minus;

    @Bind(R.id.v_homebutton1_expand_side_plus)
    View v_homebutton1_expand_side_plus;
    @Bind(R.id.v_homebutton1_expand_side_minus)
    View v_homebutton1_expand_side_minus;
    @Bind(R.id.v_homebutton1_expand_back_plus)
    View v_homebutton1_expand_back_plus;
    @Bind(R.id.v_homebutton1_expand_back_minus)
    View v_homebutton1_expand_back_minus;

    @Bind(R.id.ll_homebutton1_expand_side_plus)
    LinearLayout ll_homebutton1_expand_side_plus;
    @Bind(R.id.ll_homebutton1_expand_side_minus)
    LinearLayout ll_homebutton1_expand_side_minus;
    @Bind(R.id.ll_homebutton1_expand_back_plus)
    LinearLayout ll_homebutton1_expand_back_plus;
    @Bind(R.id.ll_homebutton1_expand_back_minus)
    LinearLayout ll_homebutton1_expand_back_minus;

    /**
     * SOC value the charging animation was last started for; -1 means none, so the next real
     * reading passed to showAnimProgress restarts the animation.
     */
    private byte mLastSOC = -1;

    @Bind(R.id.vp_function_home)
    ViewPagerForScrollView vp_function_home;

    @Bind(R.id.ll_homebutton1_expand)
    LinearLayout ll_homebutton1_expand;
    /**
     * Charging animation taken from the battery image background, kept so a running one can be
     * stopped before a new one is started.
     */
    private AnimationDrawable mAnimation;

    @Bind(R.id.ll_function_home_dots)
    LinearLayout ll_function_home_dots;
    @Bind(R.id.iv_dot_last)
    ImageView iv_dot_last;
    private String mParam1;
    private String mParam2;

    private OnFunctionListener mListener;

    private MyFragmentStatePagerAdapter myFragmentStatePagerAdapter;

    /**
     * One dot view per pager page, taken from the children of the dots layout; the dot of the
     * current page is disabled to mark it.
     */
    private ImageView[] points;
    /**
     * Index of the page whose button fragment may query; it is kept in step with the disabled dot.
     */
    private int currentIndex = 0;

    /**
     * Shared protocol instance used to build every polling request; its sequence string is copied
     * after each build so that replies can be matched to it.
     */
    CrystalProtocol crystalProtocol = new CrystalProtocol();
    // 1：发送请求电源的命令；2：进行温度查看的命令；3：进行水位查看的命令；4：进行灰水查看的命令；5：进行电池容量的查看；6：进行太阳能的数据的查看；7：（判断舵机情况）
    private int requestPoint = 0;
    private int newConnect = 0;// 连接状态──1：连接成功，0：未连接成功，-1：连接失败

    // 启动电池电压
    private double mStartBattery = 0;
    /**
     * Bluetooth address read from preferences by requestPower; every later request in the chain
     * and every expand control frame reuses it, so requestPower has to run before them.
     */
    private String deviceAddress;
    /**
     * Polling timer, created anew in each onResume because a cancelled Timer cannot schedule
     * again, and cancelled in onPause.
     */
    private Timer tim;
    /**
     * Sequence string of the last query frame sent; the Handler decodes only replies carrying the
     * same value, so a late reply to an older request is ignored.
     */
    private String sequenceString;

    /**
     * Pressed state per expand button layout: 1 while held, 0 once released, absent before the
     * first touch. The touch listeners use it to drop repeated DOWN or UP events and to let a held
     * button be released even when the battery gate would block new input.
     */
    private Map<LinearLayout, Integer> llState;// 记录舵机按钮状态

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FunctionHomeFragment.
     */
    public static FunctionHomeFragment newInstance(String param1, String param2) {
        // Each call builds a fresh fragment and stores it in the static field before attaching the
        // arguments bundle.
        instance = new FunctionHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    public FunctionHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Copies the two factory arguments when a bundle was attached; without newInstance both stay
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home;
    }

    /**
     * Set when the view is destroyed and cleared when members are initialised; the Handler checks
     * it so queued replies never touch views that are gone.
     */
    private boolean mDestoryViewed = false;

    /**
     * Order of setup: clear the destroyed flag, build the pager and dots, wire the expand buttons,
     * register for replies and connection events, and finally start the charging animation with a
     * placeholder SOC of 45 until a real reading arrives.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        mDestoryViewed = false;
        initFunctionButtons();
        initExpandView();

        IntentFilter filter = new IntentFilter();
        // Reply action for command type 0051 as configured in the application; any broadcast that
        // is neither of the two LeProxy actions below is treated as reply data.
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        // Registered with the local broadcast manager, so only in-process broadcasts arrive;
        // onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

        showAnimProgress(iv_function_home_battery_server, (byte) 45);

    }

    /**
     * Routes BLE events. Services discovered marks the link as up, and a connect error starts the
     * fallback delay. Any other registered action forwards its byte payload to mHandler as message
     * 1, so decoding runs on the Handler's thread rather than inside the broadcast callback.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED")) {
                    // Recording success lets a pending fallback runnable see that the link came
                    // back, so it skips the jump to MainActivity.
                    newConnect = 1;
                } else if (intent.getAction().equals(".LeProxy.ACTION_CONNECT_ERROR")) {
                    // Only the first error after a good or unknown state reacts; further errors
                    // while already at -1 neither toast again nor queue more delayed runnables.
                    if (newConnect != -1) {
                        ToastUtil.show(mContext, R.string.scan_disconnected);
                        newConnect = -1;
                        mConnectHandler = new Handler();
                        mConnectHandler.postDelayed(mConnectRunable, CONNECT_TIME);
                    }

                } else {
                    intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                    intent.getStringExtra(".LeProxy.EXTRA_UUID");
                    byte[] upData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    // The payload may be null; the Handler discards null or empty data.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = upData;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Created on the first connection error after a good state and used only to run
     * mConnectRunable after CONNECT_TIME.
     */
    private Handler mConnectHandler;
    /**
     * Runs CONNECT_TIME after an error. If services have not been rediscovered meanwhile, so
     * newConnect is still -1, it opens MainActivity; otherwise it does nothing.
     */
    private Runnable mConnectRunable = new Runnable() {

        @Override
        public void run() {
            mConnectHandler.removeCallbacks(mConnectRunable);
            if (newConnect == -1) {
                ActivityUtil.getInstance().start(mActivity, new Intent(mContext, MainActivity.class));
            }
        }
    };

    /**
     * Processes replies on its thread. Message 1 decodes a polling reply for the step in
     * requestPoint and sends the next query; message 2 checks a control reply. Nothing is
     * processed once the view has been destroyed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!mDestoryViewed) {
                CommonResponseBody commonResponse;
                switch (msg.what) {
                    case 1:
                        byte[] data = (byte[]) msg.obj;
                        // An empty or missing payload leaves requestPoint unchanged, so the chain
                        // waits until the next timer tick restarts it at requestPower.
                        if (data == null || data.length < 1) {
                            break;
                        }
                        byte[] sequenceBytes = new byte[4];
                        CrystalProtocol crystalProtocol = new CrystalProtocol();
                        // Unescapes the frame starting after its first byte; at least 9 bytes are
                        // required because the sequence sits at offsets 5 to 8.
                        byte[] beforeData = crystalProtocol.befoeEscape(data, 1, data.length - 1);
                        if (beforeData == null || beforeData.length < 9) {
                            break;
                        }

                        // Copies the four sequence bytes at offsets 5..8 of the unescaped frame
                        // for comparison with the last request.
                        for (int i = 0; i < 4; i++) {
                            sequenceBytes[i] = beforeData[i + 5];
                        }
                        // Replies whose sequence differs from the last sent request are dropped
                        // without advancing the chain, so a stale or unrelated frame is never
                        // decoded as the current query.
                        if (crystalProtocol.getStringFromBytesArray(sequenceBytes).equals(sequenceString)) {
                            commonResponse = new CommonResponseBody();
                            // Result 0 means success, and only then is the body parsed. A failed
                            // result, a missing body or a body shorter than the current step needs
                            // all fall to the else branch, which skips the display update but
                            // still sends the next query.
                            int rs = ResponseUtil.isSuccess(commonResponse, data);
                            byte[] body = rs == 0 ? crystalProtocol.parseProtocolBody(beforeData) : null;
                            if (rs == 0 && body != null && body.length >= getRequiredBodyLength(requestPoint)) {
                                // Power reply layout: voltage short at 9-10, signed current int at
                                // 11-14, SOC byte at 15, remaining minutes at 16-17 and
                                // start-battery voltage at 18-19; voltages and current are in
                                // hundredths.
                                if (requestPoint == 1) {
                                    byte[] voltage = new byte[2];
                                    voltage[0] = body[9];
                                    voltage[1] = body[10];
                                    short voltageShort = BytesUtil.byte2short(voltage);
                                    byte[] electric = {body[11], body[12], body[13], body[14]};
                                    int electricCurrent = BytesUtil.byte2Int(electric);
                                    // Zero or negative current is shown as discharging in red,
                                    // positive current as charging in green.
                                    if (electricCurrent <= 0) {// 放电
                                        tv_function_home_powertype.setText(R.string.function_discharge_powe);
                                        tv_function_home_electric_value.setTextColor(Color.RED);
                                    } else {//充电
                                        tv_function_home_powertype.setText(R.string.function_charging_powe);
                                        tv_function_home_electric_value.setTextColor(Color.GREEN);
                                    }

                                    // Power from hundredths of volts times hundredths of amps:
                                    // voltage 1280 (12.80 V) and current -500 (-5.00 A) give 1280
                                    // * 500 * 0.0001 = 64.0. The sign is dropped because the label
                                    // already shows the direction.
                                    double power = voltageShort * Math.abs(electricCurrent) * 0.01 * 0.01;
                                    tv_function_home_power.setText(String.format("", power));

                                    tv_function_home_batteryvoltage.setText(String.format("", voltageShort * 0.01));
                                    tv_function_home_electric_value.setText(String.format("", electricCurrent * 0.01));

                                    // SOC is a Java signed byte, so a raw value above 127 reads as
                                    // negative.
                                    tv_function_home_SOC.setText((int) body[15] + "%");
                                    // Discharging shows a static level image, which also resets
                                    // mLastSOC, and charging shows the animation, so returning to
                                    // charging always restarts the animation.
                                    if (electricCurrent <= 0) {
                                        tv_function_home_rest_time.setText(R.string.function_rest_discharge);
                                        setSOCImage(iv_function_home_battery_server,body[15]);
                                    } else {
                                        tv_function_home_rest_time.setText(R.string.function_rest_charge);
                                        showAnimProgress(iv_function_home_battery_server, body[15]);
                                    }

                                    byte[] time = new byte[2];
                                    time[0] = body[16];
                                    time[1] = body[17];
                                    // Remaining time arrives in minutes and hours are total
                                    // minutes divided by 60, e.g. 135 gives 2; the text joins
                                    // hours and minutes with a colon and no zero padding.
                                    int hours = BytesUtil.byte2short(time) / 60;
                                    int min = BytesUtil.byte2Int(time) % 60;
                                    tv_function_home_rest_time_value.setText(hours + ":" + min);

                                    byte[] voltageStart = new byte[2];
                                    voltageStart[0] = body[18];
                                    voltageStart[1] = body[19];
                                    // Stored because it gates the expand buttons and
                                    // isShowExpandFragment, not only for display; it keeps the
                                    // last good reading until another power reply succeeds.
                                    mStartBattery = BytesUtil.byte2short(voltageStart) * 0.01;
                                    tv_function_home_startbattery.setText(String.format("", mStartBattery));

                                    // requestPoint is advanced before sending, so the step already
                                    // matches the reply this request will produce.
                                    requestPoint = 2;
                                    requestTemperature();
                                } else if (requestPoint == 2) {// 温度
                                    // Temperature reply: signed bytes at 9 and 10 for the two
                                    // tanks, 13 and 14 for inside and outside, and 15 for the
                                    // black tank; bytes 11 and 12 are not read.
                                    byte tem = body[9];
                                    setTankTemperatureImage(iv_function_home_inner_tank, tem);
                                    tv_function_home_innertank_tem.setText(tem + "");

                                    tem = body[10];
                                    setTankTemperatureImage(iv_function_home_external_tank, tem);
                                    tv_function_home_externaltank_tem.setText(tem + "");

                                    // Same colour bands as setTankTemperatureImage: 30 or more
                                    // red, below 10 blue, otherwise green, so 25 shows green.
                                    if (body[13] >= 30) {
                                        iv_function_home_inner_temp.setImageResource(R.mipmap.temp_red_in);
                                    } else if (body[13] < 10) {
                                        iv_function_home_inner_temp.setImageResource(R.mipmap.temp_blue_in);
                                    } else {
                                        iv_function_home_inner_temp.setImageResource(R.mipmap.temp_green_in);
                                    }
                                    tv_function_home_inner_temp.setText((int) body[13] + "");

                                    if (body[14] >= 30) {
                                        iv_function_home_external_temp.setImageResource(R.mipmap.temp_red_out);
                                    } else if (body[14] < 10) {
                                        iv_function_home_external_temp.setImageResource(R.mipmap.temp_blue_out);
                                    } else {
                                        iv_function_home_external_temp.setImageResource(R.mipmap.temp_green_out);
                                    }
                                    tv_function_home_external_temp.setText((int) body[14] + "");

                                    tem = body[15];
                                    setTankTemperatureImage(iv_function_home_black_tank, tem);
                                    tv_function_home_blacktank_tem.setText(tem + "");

                                    // 请求水位
                                    requestPoint = 3;
                                    requestWaterLevel();
                                } else if (requestPoint == 3) {// 水位

                                    // Water-level reply: three shorts at 9-10, 11-12 and 13-14
                                    // shown as percentages, with the two-byte array reused for
                                    // each pair.
                                    byte[] array = new byte[2];
                                    array[0] = body[9];
                                    array[1] = body[10];
                                    tv_function_home_inner_tank.setText(BytesUtil.byte2short(array) + "%");

                                    array[0] = body[11];
                                    array[1] = body[12];
                                    tv_function_home_external_tank.setText(BytesUtil.byte2short(array) + "%");

                                    array[0] = body[13];
                                    array[1] = body[14];
                                    // A full black tank (exactly 100) shows the alert only while
                                    // FunctionActivity's static flag is set, and then clears that
                                    // flag; any other level sets it again. So one alert appears
                                    // per overflow episode, and the flag is shared beyond this
                                    // fragment instance.
                                    if (BytesUtil.byte2short(array) == 100) {
                                        if (FunctionActivity.mShowBlackWaterOverflowAlert) {
                                            // Any alert still open is dismissed first, so only one
                                            // black-water dialog exists at a time.
                                            dismissBlackWaterLevelAlert();
                                            mBlackWaterLevelAlertDialog =
                                            DialogUtil.showBlackGrayWaterTankAlert(mContext,
                                                    R.string.black_water_level_overflow);

                                            FunctionActivity.mShowBlackWaterOverflowAlert = false;
                                        }

                                    } else {
                                        FunctionActivity.mShowBlackWaterOverflowAlert = true;
                                    }
                                    tv_function_home_black_tank.setText(BytesUtil.byte2short(array) + "%");

                                    requestPoint = 4;
                                    // 进行灰水的查看
                                    requestGrayWaterTank();
                                } else if (requestPoint == 4) {// 灰水
                                    // Gray-water reply carries a single short at 9-10; the value
                                    // 100 means full and switches the tank icon to the danger
                                    // image.
                                    byte[] grayArray = new byte[2];
                                    grayArray[0] = body[9];
                                    grayArray[1] = body[10];
                                    short state = BytesUtil.byte2short(grayArray);
                                    if (state == 100) {
                                        // Same one-shot alert pattern as the black tank, using its
                                        // own static flag.
                                        if (FunctionActivity.mShowGrayWaterOverflowAlert) {
                                            dismissGrayWaterLevelAlert();
                                            mGrayWaterLevelAlertDialog =
                                            DialogUtil.showBlackGrayWaterTankAlert(mContext,
                                                    R.string.gray_water_level_overflow);
                                            FunctionActivity.mShowGrayWaterOverflowAlert = false;
                                        }

                                        iv_function_home_graywatertank.setImageResource(R.mipmap.water_danger);
                                    } else {
                                        FunctionActivity.mShowGrayWaterOverflowAlert = true;
                                        iv_function_home_graywatertank.setImageResource(R.mipmap.water_normal);
                                    }

                                    requestPoint = 5;
                                    // 查看电池容量
                                    requestBatteryCapacity();
                                } else if (requestPoint == 5) {// 电池容量
                                    // Battery capacity is a short at 9-10 shown as a plain number.
                                    byte[] ah = new byte[2];
                                    ah[0] = body[9];
                                    ah[1] = body[10];
                                    tv_function_home_batterycapacity.setText(BytesUtil.byte2short(ah) + "");

                                    requestPoint = 6;
                                    // 查看太阳能板
                                    requestSolarData();
                                } else if (requestPoint == 6) {
                                    // Step 6 has no entry in getRequiredBodyLength, so its length
                                    // is checked here; a short body skips the display but still
                                    // moves on to step 7.
                                    if (body.length >= 15) {
                                        byte[] solarArray = new byte[2];
                                        solarArray[0] = body[9];
                                        solarArray[1] = body[10];
                                        short solarState = BytesUtil.byte2short(solarArray);
                                        // The first short is divided by 10 for display, so 137
                                        // shows as 13.7.
                                        tx_function_home_solar_state.setText((solarState / 10.0f) + "");

                                        solarArray[0] = body[11];
                                        solarArray[1] = body[12];
                                        solarState = BytesUtil.byte2short(solarArray);
                                        // The second short only picks the icon: above zero shows
                                        // the on image beside the first value, zero or below the
                                        // off image. setBounds is needed because
                                        // setCompoundDrawables draws a drawable only within bounds
                                        // already set on it.
                                        Drawable drawable = getResources()
                                                .getDrawable(solarState > 0 ? R.mipmap.solar_on : R.mipmap.solar_off);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tx_function_home_solar_state.setCompoundDrawables(drawable, null, null, null);

                                        solarArray[0] = body[13];
                                        solarArray[1] = body[14];
                                        solarState = BytesUtil.byte2short(solarArray);
                                        // The third short is split into an integer part and two
                                        // truncated decimals: 12345 gives 12 + "." + 3 + 4 =
                                        // "12.34".
                                        tx_function_home_solar_energy_today.setText(
                                                (solarState / 1000) + "." + (solarState % 1000 / 100)
                                                        + (solarState % 100 / 10) + "");
                                    }

                                    // Step 6 always moves on to step 7, whether or not the solar
                                    // fields were long enough to show.
                                    requestPoint = 7;
                                    requestExpandState();
                                } else if (requestPoint == 7) {
                                    requestPoint = 8;
                                    if (myFragmentStatePagerAdapter != null
                                            && myFragmentStatePagerAdapter.getCount() > currentIndex) {
                                        myFragmentStatePagerAdapter.getItem(currentIndex).requestQueryStart();
                                    }
                                }
                            } else {
                                // The failure path mirrors the success chain step for step, so one
                                // bad reply never stalls the cycle; the views of that step keep
                                // their previous text.
                                if (requestPoint == 1) {
                                    requestPoint = 2;
                                    requestTemperature();
                                } else if (requestPoint == 2) {
                                    requestPoint = 3;
                                    requestWaterLevel();
                                } else if (requestPoint == 3) {
                                    requestPoint = 4;
                                    requestGrayWaterTank();
                                } else if (requestPoint == 4) {
                                    requestPoint = 5;
                                    requestBatteryCapacity();
                                } else if (requestPoint == 5) {
                                    requestPoint = 6;
                                    requestSolarData();
                                } else if (requestPoint == 6) {
                                    requestPoint = 7;
                                    requestExpandState();
                                } else if (requestPoint == 7) {
                                    requestPoint = 8;
                                    if (myFragmentStatePagerAdapter != null
                                            && myFragmentStatePagerAdapter.getCount() > currentIndex) {
                                        myFragmentStatePagerAdapter.getItem(currentIndex).requestQueryStart();
                                    }
                                }

                            }
                        }

                        break;

                    // Checks a control reply; result code 7 is reported with a toast and every
                    // other result is ignored.
                    case 2:
                        LogUtil.d("");
                        byte[] rsData = (byte[]) msg.obj;
                        commonResponse = new CommonResponseBody();
                        int rsControl = ResponseUtil.isSuccess(commonResponse, rsData);
                        if (rsControl == 7) {
                            ToastUtil.show(mContext, R.string.error_0007);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Sets up the pager of button pages. An offscreen limit of 3 keeps up to three pages on each
     * side alive, so with at most four pages none is destroyed while swiping. Selecting a page
     * calls setCurDot, which also moves the query rights to that page.
     */
    private void initFunctionButtons() {
        myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(getFragmentManager());
        vp_function_home.setOffscreenPageLimit(3);
        vp_function_home.setAdapter(myFragmentStatePagerAdapter);
        vp_function_home.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("" + position);
                setCurDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Dots are built after the adapter is set because initGuidePoint sizes them from the
        // adapter's count.
        initGuidePoint();
    }

    /**
     * Repeating command tasks, one per expand button; each is replaced on every press and
     * cancelled on release.
     */
    private ExpandDoorTask mSlidePlusTask;
    private ExpandDoorTask mSlideMinusTask;
    private ExpandDoorTask mBackPlusTask;
    private ExpandDoorTask mBackMinusTask;

    /**
     * Timer task that resends one control command on each run. Its cancel override sends the
     * release command once before stopping further runs, so releasing a button both ends the
     * repeat and sends the stop command to the device.
     */
    private class ExpandDoorTask extends TimerTask {
        private String mEquipment;
        private byte[] mCommandAddress;
        private byte[] mCommand;
        private byte[] mCancelCommand;

        ExpandDoorTask(String equipment, byte[] commandAddress, byte[] command, byte[] cancelCommand) {
            this.mEquipment = equipment;
            this.mCommandAddress = commandAddress;
            this.mCommand = command;
            this.mCancelCommand = cancelCommand;
        }

        @Override
        public boolean cancel() {
            // Runs on the calling thread, which is the UI thread when cancel comes from onTouch,
            // before the task is marked cancelled.
            sendControl(mEquipment, mCommandAddress, mCancelCommand);
            return super.cancel();
        }

        @Override
        public void run() {
            sendControl(mEquipment, mCommandAddress, mCommand);
        }
    }

    /**
     * At most one expand timer is kept; each new press replaces it.
     */
    private Timer mExpandDoorTimer = null;

    /**
     * Cancels any previous timer, so an earlier repeating command stops before the new one is
     * scheduled; synchronized on the fragment.
     */
    private synchronized Timer getNewExpandDoorTimer() {
        if (mExpandDoorTimer != null) {
            mExpandDoorTimer.cancel();
        }
        mExpandDoorTimer = new Timer();
        return mExpandDoorTimer;
    }

    /**
     * Wires the four press-and-hold expand buttons with one pattern. A press marks that button
     * held and the other three released, pauses polling and starts repeating 0x01. A release or
     * cancel marks it released, cancels the task, which sends 0x00, and resumes polling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initExpandView() {
        // A fresh state map for each setup; entries appear on first use.
        llState = new HashMap<>();
        ll_homebutton1_expand_back_plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 启动电池电压低于13.4时才可操作舵机; a held one can still be let go
                if (!(mStartBattery >= Constants.START_BATTERY_THRESHOLD) || Integer.valueOf(1).equals(llState.get(v))) {
                    // Input passes the gate only while the start battery is below
                    // Constants.START_BATTERY_THRESHOLD (a NaN reading also passes, since the test
                    // is negated) or when this button is already held, so a hold can always be
                    // ended. UP and CANCEL both release, so a gesture taken over by a parent still
                    // stops the command.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A release is acted on only if the button is not already marked released,
                        // so a stray second UP does not cancel twice.
                        if (llState.get(ll_homebutton1_expand_back_plus) == null
                                || llState.get(ll_homebutton1_expand_back_plus) != 0) {
                            changeExpandButtonState(ll_homebutton1_expand_back_plus,
                                    iv_homebutton1_expand_back_plus, tv_homebutton1_expand_back_plus,
                                    v_homebutton1_expand_back_plus, R.mipmap.tuozhan_hou_shen_close, 0);
                            // Cancelling sends the release command 0x00 once, through
                            // ExpandDoorTask.cancel.
                            mBackPlusTask.cancel();
                            // Polling resumes, and the timer's next tick restarts the query chain.
                            isQuery = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A second DOWN while held is ignored, so only one task runs per hold.
                        if (llState.get(ll_homebutton1_expand_back_plus) == null
                                || llState.get(ll_homebutton1_expand_back_plus) != 1) {
                            changeExpandButtonState(ll_homebutton1_expand_back_plus,
                                    iv_homebutton1_expand_back_plus, tv_homebutton1_expand_back_plus,
                                    v_homebutton1_expand_back_plus, R.mipmap.tuozhan_hou_shen_open, 1);
                            // The other three buttons are shown as released, so at most one expand
                            // button looks active.
                            changeExpandButtonState(ll_homebutton1_expand_side_plus,
                                    iv_homebutton1_expand_side_plus, tv_homebutton1_expand_side_plus,
                                    v_homebutton1_expand_side_plus, R.mipmap.tuozhan_ce_shen_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_back_minus,
                                    iv_homebutton1_expand_back_minus, tv_homebutton1_expand_back_minus,
                                    v_homebutton1_expand_back_minus, R.mipmap.tuozhan_hou_suo_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_side_minus,
                                    iv_homebutton1_expand_side_minus, tv_homebutton1_expand_side_minus,
                                    v_homebutton1_expand_side_minus, R.mipmap.tuozhan_ce_suo_close, 0);
                            // Polling pauses while a button is held, so query frames do not
                            // interleave with the repeated control frames.
                            isQuery = false;
                            // Command 0x01 is repeated while held, and 0x00 is the release command
                            // sent on cancel.
                            mBackPlusTask = new ExpandDoorTask("", new byte[]{}, new byte[]{0x01}, new byte[]{0x00});
                            mExpandDoorTimer = getNewExpandDoorTimer();
                            // The first send happens at once (delay 0), then again every
                            // EXPAND_CTRL_CMD_INTERVAL_TIME ms until released.
                            mExpandDoorTimer.schedule(mBackPlusTask, 0, EXPAND_CTRL_CMD_INTERVAL_TIME);

                        }
                    }
                }

                // Returning true consumes every event, so MOVE and UP events of the same gesture
                // keep arriving here even when the gate rejected the DOWN.
                return true;
            }
        });

        // Side-plus button: same logic as back-plus, with its own task field and open image.
        ll_homebutton1_expand_side_plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 启动电池电压低于13.4时才可操作舵机; a held one can still be let go
                if (!(mStartBattery >= Constants.START_BATTERY_THRESHOLD) || Integer.valueOf(1).equals(llState.get(v))) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (llState.get(ll_homebutton1_expand_side_plus) == null
                                || llState.get(ll_homebutton1_expand_side_plus) != 0) {
                            changeExpandButtonState(ll_homebutton1_expand_side_plus,
                                    iv_homebutton1_expand_side_plus, tv_homebutton1_expand_side_plus,
                                    v_homebutton1_expand_side_plus, R.mipmap.tuozhan_ce_shen_close, 0);
                            mSlidePlusTask.cancel();
                            isQuery = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (llState.get(ll_homebutton1_expand_side_plus) == null
                                || llState.get(ll_homebutton1_expand_side_plus) != 1) {
                            changeExpandButtonState(ll_homebutton1_expand_side_plus,
                                    iv_homebutton1_expand_side_plus, tv_homebutton1_expand_side_plus,
                                    v_homebutton1_expand_side_plus, R.mipmap.tuozhan_ce_shen_open, 1);
                            changeExpandButtonState(ll_homebutton1_expand_back_plus,
                                    iv_homebutton1_expand_back_plus, tv_homebutton1_expand_back_plus,
                                    v_homebutton1_expand_back_plus, R.mipmap.tuozhan_hou_shen_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_back_minus,
                                    iv_homebutton1_expand_back_minus, tv_homebutton1_expand_back_minus,
                                    v_homebutton1_expand_back_minus, R.mipmap.tuozhan_hou_suo_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_side_minus,
                                    iv_homebutton1_expand_side_minus, tv_homebutton1_expand_side_minus,
                                    v_homebutton1_expand_side_minus, R.mipmap.tuozhan_ce_suo_close, 0);
                            isQuery = false;
                            mSlidePlusTask = new ExpandDoorTask("", new byte[]{}, new byte[]{0x01}, new byte[]{0x00});
                            mExpandDoorTimer = getNewExpandDoorTimer();
                            mExpandDoorTimer.schedule(mSlidePlusTask, 0, EXPAND_CTRL_CMD_INTERVAL_TIME);

                        }
                    }
                }

                return true;
            }
        });

        // Back-minus button: same logic, with its own task field and open image.
        ll_homebutton1_expand_back_minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 启动电池电压低于13.4时才可操作舵机; a held one can still be let go
                if (!(mStartBattery >= Constants.START_BATTERY_THRESHOLD) || Integer.valueOf(1).equals(llState.get(v))) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (llState.get(ll_homebutton1_expand_back_minus) == null
                                || llState.get(ll_homebutton1_expand_back_minus) != 0) {
                            changeExpandButtonState(ll_homebutton1_expand_back_minus,
                                    iv_homebutton1_expand_back_minus, tv_homebutton1_expand_back_minus,
                                    v_homebutton1_expand_back_minus, R.mipmap.tuozhan_hou_suo_close, 0);
                            mBackMinusTask.cancel();
                            isQuery = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (llState.get(ll_homebutton1_expand_back_minus) == null
                                || llState.get(ll_homebutton1_expand_back_minus) != 1) {
                            changeExpandButtonState(ll_homebutton1_expand_back_minus,
                                    iv_homebutton1_expand_back_minus, tv_homebutton1_expand_back_minus,
                                    v_homebutton1_expand_back_minus, R.mipmap.tuozhan_hou_suo_open, 1);
                            changeExpandButtonState(ll_homebutton1_expand_back_plus,
                                    iv_homebutton1_expand_back_plus, tv_homebutton1_expand_back_plus,
                                    v_homebutton1_expand_back_plus, R.mipmap.tuozhan_hou_shen_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_side_plus,
                                    iv_homebutton1_expand_side_plus, tv_homebutton1_expand_side_plus,
                                    v_homebutton1_expand_side_plus, R.mipmap.tuozhan_ce_shen_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_side_minus,
                                    iv_homebutton1_expand_side_minus, tv_homebutton1_expand_side_minus,
                                    v_homebutton1_expand_side_minus, R.mipmap.tuozhan_ce_suo_close, 0);
                            isQuery = false;
                            mBackMinusTask = new ExpandDoorTask("", new byte[]{}, new byte[]{0x01}, new byte[]{0x00});
                            mExpandDoorTimer = getNewExpandDoorTimer();
                            mExpandDoorTimer.schedule(mBackMinusTask, 0, EXPAND_CTRL_CMD_INTERVAL_TIME);

                        }
                    }
                }

                return true;
            }
        });

        // Side-minus button: same logic, with its own task field and open image.
        ll_homebutton1_expand_side_minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 启动电池电压低于13.4时才可操作舵机; a held one can still be let go
                if (!(mStartBattery >= Constants.START_BATTERY_THRESHOLD) || Integer.valueOf(1).equals(llState.get(v))) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (llState.get(ll_homebutton1_expand_side_minus) == null
                                || llState.get(ll_homebutton1_expand_side_minus) != 0) {
                            changeExpandButtonState(ll_homebutton1_expand_side_minus,
                                    iv_homebutton1_expand_side_minus, tv_homebutton1_expand_side_minus,
                                    v_homebutton1_expand_side_minus, R.mipmap.tuozhan_ce_suo_close, 0);
                            mSlideMinusTask.cancel();
                            isQuery = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (llState.get(ll_homebutton1_expand_side_minus) == null
                                || llState.get(ll_homebutton1_expand_side_minus) != 1) {
                            changeExpandButtonState(ll_homebutton1_expand_side_minus,
                                    iv_homebutton1_expand_side_minus, tv_homebutton1_expand_side_minus,
                                    v_homebutton1_expand_side_minus, R.mipmap.tuozhan_ce_suo_open, 1);
                            changeExpandButtonState(ll_homebutton1_expand_back_minus,
                                    iv_homebutton1_expand_back_minus, tv_homebutton1_expand_back_minus,
                                    v_homebutton1_expand_back_minus, R.mipmap.tuozhan_hou_suo_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_back_plus,
                                    iv_homebutton1_expand_back_plus, tv_homebutton1_expand_back_plus,
                                    v_homebutton1_expand_back_plus, R.mipmap.tuozhan_hou_shen_close, 0);
                            changeExpandButtonState(ll_homebutton1_expand_side_plus,
                                    iv_homebutton1_expand_side_plus, tv_homebutton1_expand_side_plus,
                                    v_homebutton1_expand_side_plus, R.mipmap.tuozhan_ce_shen_close, 0);

                            isQuery = false;
                            mSlideMinusTask = new ExpandDoorTask("", new byte[]{}, new byte[]{0x01}, new byte[]{0x00});
                            mExpandDoorTimer = getNewExpandDoorTimer();
                            mExpandDoorTimer.schedule(mSlideMinusTask, 0, EXPAND_CTRL_CMD_INTERVAL_TIME);
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Applies released styling for state 0 and pressed styling for any other state to the layout,
     * text and underline, and sets the given image. It also records the state in llState, which
     * the touch listeners read to filter duplicate events.
     */
    private void changeExpandButtonState(LinearLayout lineaLayout, ImageView imageView, TextView textView, View view,
            int imageId, int state) {
        if (state == 0) {
            lineaLayout.setBackgroundResource(R.drawable.bt_function_unpress);
            textView.setTextColor(getResources().getColor(R.color.colorBlack_five));
            view.setBackgroundResource(R.drawable.line_unpress);
            llState.put(lineaLayout, state);
        } else {
            lineaLayout.setBackgroundResource(R.drawable.bt_function_press);
            textView.setTextColor(getResources().getColor(R.color.color_positive));
            view.setBackgroundResource(R.drawable.line_press);
            llState.put(lineaLayout, state);
        }
        imageView.setImageResource(imageId);
    }

    /**
     * Adds or removes the fourth button page; does nothing while the adapter has not been created.
     */
    public void isShowLastFragment(boolean isShow) {
        if (myFragmentStatePagerAdapter != null) {
            if (isShow)
                myFragmentStatePagerAdapter.addHomeButton4Fragment();
            else
                myFragmentStatePagerAdapter.removeHomeButton4Fragment();
        }
    }

    /**
     * Showing the expand panel replaces the pager and dots, but only while the start battery is
     * below the threshold; otherwise the request is ignored. Hiding always restores the pager and
     * dots, which become visible rather than merely not invisible.
     */
    public void isShowExpandFragment(boolean isShow) {
        if (isShow) {// 显示扩展界面
            if (!(mStartBattery >= Constants.START_BATTERY_THRESHOLD)) {// 小于13.4才弹出扩展部分
                vp_function_home.setVisibility(View.GONE);
                ll_function_home_dots.setVisibility(View.INVISIBLE);
                ll_homebutton1_expand.setVisibility(View.VISIBLE);
            }
        } else {// 不显示扩展界面
            vp_function_home.setVisibility(View.VISIBLE);
            ll_function_home_dots.setVisibility(View.VISIBLE);
            ll_homebutton1_expand.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the expand panel is displayed, judged only by its visibility.
     */
    public boolean isExpandFragmentShowing() {
        return ll_homebutton1_expand.getVisibility() == View.VISIBLE;
    }

    /**
     * 请求电源的请求命令 控制类型：0050 控制内容：FFFF0103 0107
     */
    private void requestPower() {
        // Starts a new polling cycle: resetting requestPoint to 1 makes the Handler decode the
        // next matching reply as power data.
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        // The address is read again on every cycle, so a changed stored address takes effect on
        // the next tick.
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc",
                "bluetoothAddress");
        // Type 0x0050 (80), used by every query in the chain.
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel("FFFF", "0103", "0107");
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        // Recorded right after the frame is built and before sending, so an early reply already
        // finds the new value.
        forSequenceString(crystalProtocol);

        // The reply comes back through the broadcast receiver and mHandler, not as a return value.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 请求温度 控制类型：0050
     */
    private void requestTemperature() {
        String str = "";
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel(str, str, str);
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        // Each step replaces sequenceString, so only the reply to this temperature request is
        // accepted next.
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 查看水位 控制类型：0050 控制内容：0100 0102
     */
    private void requestWaterLevel() {
        String str = "";
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel(str, "0100", "0102");
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 查看灰水 控制类型：0050 控制内容：0121 0121
     */
    private void requestGrayWaterTank() {
        String str = "";
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel(str, "0121", "0121");
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 电池容量 控制类型：0050 控制内容: FFFF0004 0004
     */
    private void requestBatteryCapacity() {
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel("FFFF", "0004", "0004");
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 太阳板 控制类型：0050 控制内容：0005 1069
     */
    private void requestSolarData() {
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel("0005", "1069", "");
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 舵机打开关闭状态 控制类型：0050
     */
    private void requestExpandState() {
        // Sent as step 7; its reply only advances the chain to the page query.
        short command_type = Short.parseShort("0050", 16);
        RequestDataModel requestDataModel = new RequestDataModel("", "", "");
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, command_type,
                DataUtil.hexToByteArray(requestDataModel.toString()));
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * 控制舵机动作的请求命令 长按：01 松手：00
     */
    private void sendControl(String typeStr, byte[] address, byte[] content) {
        // Address block layout: typeStr bytes, a 0x00 separator, then the address bytes. A 2-byte
        // type and a 1-byte address give 2 + 1 + 1 = 4 bytes in the order type, type, 0x00,
        // address.
        byte[] type = DataUtil.hexToByteArray(typeStr);
        byte[] addressBytes = new byte[type.length + address.length + 1];
        int i;
        for (i = 0; i < type.length; i++) {
            addressBytes[i] = type[i];
        }
        addressBytes[type.length] = 0x00;
        for (i = (type.length + 1); i < addressBytes.length; i++) {
            addressBytes[i] = address[(i - type.length - 1)];
        }

        // Control frames use their own protocol instance and never call forSequenceString, so they
        // leave the sequence matching of the query chain untouched.
        CrystalBodyControl bodyControl = new CrystalBodyControl();
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        // The control body is encoded with the application key before framing, unlike the query
        // requests, which frame their body directly.
        byte[] protocolBody = EncodeUtil.encodeData(bodyControl.getControlBodyBytes(addressBytes, content),
                DeviceApplication.getInstantce().key);

        // Type 64 is 0x0040, the control type, distinct from the 0x0050 query type.
        byte[] data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 64,
                protocolBody);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * Rebuilds the dot bookkeeping from the current page count. The last dot is shown only with
     * four pages, each dot i is the i-th child of the dots layout and carries i as its tag, and
     * the current page's dot is disabled. Called again whenever a page is added or removed.
     */
    private void initGuidePoint() {
        points = new ImageView[myFragmentStatePagerAdapter.getCount()];
        if (points.length == 4) {
            iv_dot_last.setVisibility(View.VISIBLE);
        } else {
            iv_dot_last.setVisibility(View.GONE);
        }
        for (int i = 0; i < myFragmentStatePagerAdapter.getCount(); i++) {
            points[i] = (ImageView) ll_function_home_dots.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag holds the page index. Moving the pager fires onPageSelected, which
                    // already calls setCurDot, so the explicit call that follows returns early on
                    // the now-equal index.
                    int position = Integer.valueOf((Integer) v.getTag());
                    setCurView(position);
                    setCurDot(position);
                }
            });
            points[i].setTag(i);
        }
        // currentIndex must be within the new count; removeHomeButton4Fragment lowers it from 3 to
        // 2 before calling this.
        points[currentIndex].setEnabled(false);
    }

    /**
     * Positions outside the page range are ignored.
     */
    private void setCurView(int position) {
        if (position < 0 || position >= myFragmentStatePagerAdapter.getCount()) {
            return;
        }
        vp_function_home.setCurrentItem(position);
    }

    /**
     * Ignores out-of-range positions and the current one. Otherwise it swaps the disabled dot,
     * lets the new page query and starts it at once, and stops the old page from querying. Only
     * then is currentIndex updated, because the old-page steps still need it.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > myFragmentStatePagerAdapter.getCount() - 1 || currentIndex == positon) {
            return;
        }

        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);

        myFragmentStatePagerAdapter.getItem(positon).setQuery(true);
        myFragmentStatePagerAdapter.getItem(positon).requestQueryStart();

        myFragmentStatePagerAdapter.getItem(currentIndex).setQuery(false);

        currentIndex = positon;
    }

    /**
     * Keeps context and activity in the inherited fields and requires the host to implement
     * OnFunctionListener, throwing a RuntimeException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null) {
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }

        if (context instanceof OnFunctionListener) {
            mListener = (OnFunctionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the references taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    /**
     * Order matters: the flag is set first so that any message already queued is ignored, then the
     * receiver is removed. A pending fallback runnable is removed only when an error state is
     * recorded.
     */
    @Override
    public void onDestroyView() {
        mDestoryViewed = true;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        if (newConnect == -1 && mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectRunable);
        }
        super.onDestroyView();
    }

    /**
     * Closes the overflow alerts, stops polling and stops any repeating expand command; tim exists
     * here because onResume always runs before onPause.
     */
    @Override
    public void onPause() {
        dismissBlackWaterLevelAlert();
        dismissGrayWaterLevelAlert();
        super.onPause();
        LogUtil.d("onPause   执行");
        tim.cancel();
        if (mExpandDoorTimer != null) {
            mExpandDoorTimer.cancel();
            mExpandDoorTimer = null;
        }
    }

    private void dismissBlackWaterLevelAlert() {
        if (mBlackWaterLevelAlertDialog != null && mBlackWaterLevelAlertDialog.isShowing()) {
            mBlackWaterLevelAlertDialog.dismiss();
        }
        mBlackWaterLevelAlertDialog = null;
    }

    private void dismissGrayWaterLevelAlert() {
        if (mGrayWaterLevelAlertDialog != null && mGrayWaterLevelAlertDialog.isShowing()) {
            mGrayWaterLevelAlertDialog.dismiss();
        }
        mGrayWaterLevelAlertDialog = null;
    }

    /**
     * Starts polling with a fresh Timer: the first tick comes after 200 ms, then one every
     * REFRESH_PERIOD (3600 ms). Each tick runs on the Timer's thread and sends only while isQuery
     * is set, which a held expand button clears.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume   执行");
        tim = new Timer();
        TimerTask mRefreshTask = new TimerTask() {

            @Override
            public void run() {
                if (isQuery) {// 处与主界面才主动发查询请求
                    LogUtil.d("");
                    requestPower();
                }

            }
        };
        tim.schedule(mRefreshTask, 200, REFRESH_PERIOD);
    }

    /**
     * Three colour bands: 30 and above red, below 10 blue, otherwise green; so -5 is blue, 10 is
     * green and 30 is red.
     */
    private void setTankTemperatureImage(ImageView imageView, short tem) {
        if (tem >= 30) {
            imageView.setImageResource(R.mipmap.clearwater_red);
        } else if (tem < 10) {
            imageView.setImageResource(R.mipmap.clearwater_blue);
        } else {
            imageView.setImageResource(R.mipmap.clearwater_green);
        }
    }

    /**
     * Copies the sequence of the frame just built; every polling request calls it before sending.
     */
    private void forSequenceString(CrystalProtocol crystalProtocol) {
        sequenceString = crystalProtocol.getSequenceString();
    }

    /**
     * Minimum body length per step, one past the highest index that step reads: power reads up to
     * 19, temperature 15, water level 14, gray tank and capacity 10. Other steps return 0 and
     * check lengths themselves where needed.
     */
    private int getRequiredBodyLength(int point) {
        switch (point) {
            case 1:
                return 20;
            case 2:
                return 16;
            case 3:
                return 15;
            case 4:
            case 5:
                return 11;
            default:
                return 0;
        }
    }

    /**
     * Maps SOC to one of eight static images: 0 or below, then bands ending at 20, 35, 50, 65, 80
     * and 95, and above 95 full; 42 falls in the band up to 50. Resets mLastSOC so the next
     * charging reply restarts the animation.
     */
    private void setSOCImage(ImageView image, byte soc) {
        mLastSOC = -1;
        if (soc <= 0) {
            image.setBackgroundResource(R.mipmap.battery_0);
        } else if (soc <= 20) {
            image.setBackgroundResource(R.mipmap.battery_1);
        } else if (soc <= 35) {
            image.setBackgroundResource(R.mipmap.battery_2);
        } else if (soc <= 50) {
            image.setBackgroundResource(R.mipmap.battery_3);
        } else if (soc <= 65) {
            image.setBackgroundResource(R.mipmap.battery_4);
        } else if (soc <= 80) {
            image.setBackgroundResource(R.mipmap.battery_5);
        }  else if (soc <= 95) {
            image.setBackgroundResource(R.mipmap.battery_6);
        }  else {
            image.setBackgroundResource(R.mipmap.battery_7);
        }
    }

    /**
     * Restarts the charging animation only when soc differs from the last value shown; soc drives
     * only that check, while the animation itself is the same fixed drawable. start is posted to
     * the view's queue so it runs after the background has been set.
     */
    public void showAnimProgress(ImageView imageView, final byte soc) {
        if (mLastSOC != soc) {
            mLastSOC = soc;
            if (imageView != null && mAnimation != null && mAnimation.isRunning()) {
                mAnimation.stop();
            }

            imageView.setBackgroundResource(R.drawable.battery_charging_0);
            mAnimation = (AnimationDrawable) imageView.getBackground();
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    mAnimation.start();
                }
            });
        }
    }

    /**
     * Holds the button pages in a mutable list, three at first, with a fourth appended or removed
     * on request. getItem returns the stored instances, and setCurDot also calls it directly to
     * reach the live page fragments.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private List<BaseFunctionButtonFragment> fragmentList;
        private FragmentManager mFragmentManager;

        private FunctionHomeButton1Fragment homeButton1Fragment;
        private FunctionHomeButton2Fragment homeButton2Fragment;
        private FunctionHomeButton3Fragment homeButton3Fragment;
        private FunctionHomeButton4Fragment homeButton4Fragment;

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            fragmentList = new ArrayList<>();
            homeButton1Fragment = FunctionHomeButton1Fragment.newInstance("", "");
            homeButton2Fragment = FunctionHomeButton2Fragment.newInstance("", "");
            homeButton3Fragment = FunctionHomeButton3Fragment.newInstance("", "");
            // The fourth page is created up front, but only addHomeButton4Fragment puts it in the
            // list.
            homeButton4Fragment = FunctionHomeButton4Fragment.newInstance("", "");

            fragmentList.add(homeButton1Fragment);
            fragmentList.add(homeButton2Fragment);
            fragmentList.add(homeButton3Fragment);
        }

        @Override
        public BaseFunctionButtonFragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Appends the fourth page only when exactly three are present, so repeated calls do not
         * add it twice. The adapter is notified before the dots are rebuilt from the new count.
         */
        public void addHomeButton4Fragment() {
            if (fragmentList.size() == 3) {//添加充放电按钮面板
                if (homeButton4Fragment == null)
                    homeButton4Fragment = FunctionHomeButton4Fragment.newInstance("", "");
                fragmentList.add(homeButton4Fragment);
                notifyDataSetChanged();
                initGuidePoint();
            }
        }

        /**
         * Removes the fourth page only when four are present. If it was the current page,
         * currentIndex moves to page 2 first, so initGuidePoint does not index a dot that no
         * longer exists.
         */
        public void removeHomeButton4Fragment() {
            if (fragmentList.size() == 4) {//移除充放电按钮面板
                fragmentList.remove(homeButton4Fragment);
                if (currentIndex == 3) {// 已经切换到最后的界面
                    currentIndex = 2;
                }
                notifyDataSetChanged();
                initGuidePoint();
            }
        }
    }
}
