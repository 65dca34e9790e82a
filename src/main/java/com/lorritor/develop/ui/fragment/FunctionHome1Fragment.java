/*
 * Shows a dashboard for a Bluetooth LE device: battery, temperatures, tank levels, and a pager of
 * button pages with clickable dot indicators. While resumed, a timer starts a query chain every
 * 5000 ms whenever the inherited isQuery flag is set. Each reply arrives as a local broadcast and
 * is passed to mHandler. There it is matched against the sequence of the last request, drawn into
 * the views, and used to send the next request, with requestPoint recording the step (1 to 5, then
 * 6 when finished). After the fifth step the visible button page is told to start its own queries.
 * Connection broadcasts update newConnect, and a connection error schedules a return to
 * MainActivity unless services are rediscovered within 16000 ms.
 */
package com.lorritor.develop.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.RequestDataModel;
import com.lorritor.develop.myinterface.OnFunctionListener;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.ui.activity.MainActivity;
import com.lorritor.develop.ui.view.ViewPagerForScrollView;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * home界面
 */
public class FunctionHome1Fragment extends BaseFragment {
    // Constant
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /** 请求设备状态的时间间隔，单位ms */
    private static final long REFRESH_PERIOD = 5000L;
    /**
     * Delay before a connection error sends the user to MainActivity; if a services-discovered
     * broadcast sets newConnect to 1 in the meantime, the delayed runnable does nothing.
     */
    private static final long CONNECT_TIME = 16000L;

    // Member
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach, which throws unless the host activity implements this interface; cleared in
     * onDetach.
     */
    private OnFunctionListener mListener;
    /**
     * Holds the most recent fragment built by newInstance and is overwritten on every call.
     */
    private static FunctionHome1Fragment instance;
    /**
     * Shared by every request method: each builds its frame with this object, and
     * forSequenceString then reads the sequence from it that replies are compared against.
     */
    CrystalProtocol crystalProtocol = new CrystalProtocol();
    /**
     * Loaded from preferences only in requestPower and reused by the later requests of the same
     * chain.
     */
    private String deviceAddress;

    /**
     * Step whose reply is awaited: 1 power, 2 temperature, 3 water level, 4 gray tank, 5 battery
     * capacity, 6 finished; mHandler reads it to pick the decoder and advances it before sending
     * the next request.
     */
    private int requestPoint = 0;
    /**
     * 0 until a connection broadcast arrives, 1 after services are discovered, -1 after a
     * connection error; while it is -1 further errors do not schedule another redirect.
     */
    private int newConnect = 0;
    /**
     * Created on a connection error; onDestroyView removes the pending redirect from it.
     */
    private Handler mConnectHandler;
    /**
     * Last percent passed to showAnimProgress, used to skip restarting the charging animation for
     * the same value; -1 means none, and setSOCImage resets it so the next charging reply restarts
     * the animation.
     */
    private byte mLastSOC = -1;
    /**
     * Sequence of the most recent request; replies carrying another sequence are dropped, so only
     * the answer to the latest request advances the chain.
     */
    private String sequenceString;
    /** 定时器类对象，用于定时执行特定功能 */
    private Timer tim;

    /**
     * Puts both strings into the argument bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    public static FunctionHome1Fragment newInstance(String param1, String param2) {
        instance = new FunctionHome1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made without newInstance, and both params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home_1;
    }

    /***
     * 开始注册广播
     * @param savedInstanceState
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // Builds the pager and dots from the already bound view fields; the adapter it creates is
        // what isShowLastFragment and mHandler later depend on.
        initFunctionButtons();
        IntentFilter intentFilter = new IntentFilter();
        // The first action comes from the application's command table for type "0051"; broadcasts
        // with that action fall into the data branch of receiver.
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        // Starts the charging animation before any data arrives and records 45 in mLastSOC, so a
        // later charging reply of exactly 45 leaves it running untouched.
        showAnimProgress(iv_function_home_battery_server, (byte) 45);
    }


//////////////////////////////////////////////////////////////////////////////////
    /** dots操作  */
    private ImageView[] points;  //用于存储小圆点图片数组的地址
    /** 滑动fragment */
    ViewPagerForScrollView vp_function_home;
    /** 记录当前页数 */
    private int currentIndex = 0;
    /** Viewpage控制器 */
    private MyFragmentStatePagerAdapter myFragmentStatePagerAdapter;
    /** dot外框 */
    LinearLayout ll_function_home_dots;
    /** 第四个小圆点 */
    ImageView iv_dot_last;




    private void initFunctionButtons() {
        FragmentManager fragmentManager = getFragmentManager();
        myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(fragmentManager);

        // Keeps up to three pages on each side alive, so with at most four pages none is destroyed
        // while swiping.
        vp_function_home.setOffscreenPageLimit(3);
        vp_function_home.setAdapter(myFragmentStatePagerAdapter);

        //监听页面更改事件来改变当前小圆点

        vp_function_home.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * This method will be invoked when a new page becomes selected.
             */
            @Override
            public void onPageSelected(int position) {

                // Both a swipe and a dot click reach setCurDot, which moves the selected dot and
                // the query flags to the new page.
                LogUtil.d("当前按钮页:" + position);


                setCurDot(position);
            }

            /**
             * 页面滑动事件
             */
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // Must follow setAdapter, since the number of dots is taken from the adapter.
        initGuidePoint();
    }

    /**
     * 控制第四个fragment的展示或者隐藏
     * @param isShow
     */
    public void isShowLastFragment(boolean isShow) {
        // Calls made before initAllMembersView has built the adapter are ignored, so the pager
        // keeps its initial three pages.
        if (myFragmentStatePagerAdapter == null) {
            return;
        }
        if (isShow) {
            myFragmentStatePagerAdapter.addHomeButton4Fragment();
        } else {
            myFragmentStatePagerAdapter.removeHomeButton4Fragment();
        }
    }


    //预设个小圆点
    private void initGuidePoint() {
        // One slot per page, filled from the container's children by index, so the layout must
        // hold at least as many dots as pages.
        points = new ImageView[myFragmentStatePagerAdapter.getCount()];
        // The fourth dot is shown only when four pages exist; the first three are left as the
        // layout has them.
        if (points.length == 4) {
            iv_dot_last.setVisibility(View.VISIBLE);
        } else {
            iv_dot_last.setVisibility(View.GONE);
        }
        for (int i = 0; i < myFragmentStatePagerAdapter.getCount(); i++) {
            //得到ImageView，即一个小圆点点
            points[i] = (ImageView) ll_function_home_dots.getChildAt(i);
            // Enabled marks an unselected dot; the dot for currentIndex is disabled after the
            // loop.
            points[i].setEnabled(true);

            /**点点点击事件相应   */
            points[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set below holds the page index, so the listener reads its position
                    // from the clicked view rather than from the loop.
                    int position = (Integer) v.getTag();
                    setCurView(position);
                    setCurDot(position);
                }
            });

            //将位置通过tag进行存储
            points[i].setTag(i);
        }

        //设置选取中的item为false
        points[currentIndex].setEnabled(false);
    }


    /**
     * 此处传入类型为int类型数字
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored; setCurrentItem also fires onPageSelected, so the
        // listener and the click both call setCurDot, and whichever comes second returns early
        // because currentIndex already matches.
        if (position < 0 || position >= myFragmentStatePagerAdapter.getCount()) {
            return;
        }
        vp_function_home.setCurrentItem(position);
    }

    /**
     * 设置当前显示的小圆点
     *
     * @param positon 当前小圆点下标
     */
    private void setCurDot(int positon) {
        // Returns when the index is outside the pages or already current. Example with three
        // pages, moving from 0 to 2: dot 2 is disabled, dot 0 enabled, page 2's query flag set
        // true and page 0's false, then currentIndex becomes 2.
        if (positon < 0 || positon > myFragmentStatePagerAdapter.getCount() - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
        myFragmentStatePagerAdapter.getItem(positon).setQuery(true);
        myFragmentStatePagerAdapter.getItem(currentIndex).setQuery(false);
        currentIndex = positon;

    }

    /**
     * 构建fragment适配器组件
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager;
        /**
         * Pages in display order; getItem and getCount read this list, so the pager reflects
         * additions and removals after notifyDataSetChanged.
         */
        private List<BaseFunctionButtonFragment> fragmentList;
        private FunctionHomeButton1Fragment homeButton1Fragment;
        private FunctionHomeButton2Fragment homeButton2Fragment;
        private FunctionHomeButton3Fragment homeButton3Fragment;
        private FunctionHomeButton4Fragment homeButton4Fragment;

        public MyFragmentStatePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            mFragmentManager = fragmentManager;
            fragmentList = new ArrayList<>();
            homeButton1Fragment = FunctionHomeButton1Fragment.newInstance("", "");
            homeButton2Fragment = FunctionHomeButton2Fragment.newInstance("", "");
            homeButton3Fragment = FunctionHomeButton3Fragment.newInstance("", "");
            // The fourth page is created up front but only joins the list through
            // addHomeButton4Fragment, so the pager starts with three pages.
            homeButton4Fragment = FunctionHomeButton4Fragment.newInstance("", "");
            fragmentList.add(homeButton1Fragment);
            fragmentList.add(homeButton2Fragment);
            fragmentList.add(homeButton3Fragment);
        }

        @Override
        public BaseFunctionButtonFragment getItem(int position) {

            // Returns the held instance instead of creating a new one, so setQuery and
            // requestQueryStart reach the same pages the pager shows.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addHomeButton4Fragment() {
            // Only adds when exactly three pages are present, so repeated calls never append the
            // fourth page twice.
            if (fragmentList.size() != 3) {
                return;
            }
            if (homeButton4Fragment == null) {
                homeButton4Fragment = FunctionHomeButton4Fragment.newInstance("", "");
            }
            fragmentList.add(homeButton4Fragment);
            notifyDataSetChanged();
            // Rebuilds the dot array for the new count, which also makes the fourth dot visible.
            initGuidePoint();
        }

        public void removeHomeButton4Fragment() {
            // Only removes when four pages are present; otherwise the call does nothing.
            if (fragmentList.size() != 4) {
                return;
            }
            fragmentList.remove(homeButton4Fragment);
            // If the removed page was selected, the selection falls back to the third page so
            // points[currentIndex] stays inside the rebuilt array.
            if (currentIndex == 3) {
                currentIndex = 2;
            }
            notifyDataSetChanged();
            initGuidePoint();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext and mActivity are inherited fields; they stay set until onDetach clears them.
        if (context != null) {
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }
        // Attaching to a host that does not implement OnFunctionListener throws, so the fragment
        // cannot run without one.
        if (context instanceof OnFunctionListener) {
            mListener = (OnFunctionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initAllMembersView; mContext is still set here because
        // onDetach runs later.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);

        // A redirect to MainActivity is pending only after a connection error; removing it stops
        // the redirect once the view is gone.
        if (newConnect == -1 && mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectRunable);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause   执行");
        // Stops the periodic query; onResume makes a new Timer, since a cancelled Timer cannot be
        // scheduled again.
        tim.cancel();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume   执行");
        // A fresh Timer for each resume, paired with the cancel in onPause.
        tim = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; only the first request is sent here, and replies
                // are drawn later by mHandler.
                if (isQuery) {
                    LogUtil.d("home 开始查询");
                    requestPower();

                }
            }
        };
        // First run at once, then every 5000 ms; each run restarts the chain at step 1, whether or
        // not the previous chain reached step 6.
        tim.schedule(task, 0, REFRESH_PERIOD);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //控件部分

    ///////////////电池相关组件//////////////////////
    /** 功率标签 */
    TextView tv_function_home_powertype;
    /** 功率数量  */
    TextView tv_function_home_power;
    /** 电池电压 */
    TextView tv_function_home_batteryvoltage;
    /** 启动电池 */
    TextView tv_function_home_startbattery;
    /** 电池电量 */
    TextView tv_function_home_SOC;
    /** 电池容量 */
    TextView tv_function_home_batterycapacity;
    /** 电池图片 */
    ImageView iv_function_home_battery_server;

    ////////////////温度相关组件///////////////////////////
    /** 仓内温度数值 */
    TextView tv_function_home_inner_temp;
    /** 仓外温度数值 */
    TextView tv_function_home_external_temp;
    /** 清水箱温度数值 */
    TextView tv_function_home_innertank_tem;
    /** 污水箱温度数值 */
    TextView tv_function_home_externaltank_tem;
    /** 混合水箱温度数值 */
    TextView tv_function_home_blacktank_tem;
    /** 仓内温度小人 */
    ImageView iv_function_home_inner_temp;
    /** 仓外温度小人 */
    ImageView iv_function_home_external_temp;

    /////////////水量相关组件//////////////////////

    /** 清水箱小图片 */
    ImageView iv_function_home_inner_tank;
    /** 污水箱小图片 */
    ImageView iv_function_home_external_tank;
    /** 混合水箱小图片 */
    ImageView iv_function_home_black_tank;
    /** 清水箱容量 */
    TextView tv_function_home_inner_tank;
    /** 污水箱容量 */
    TextView tv_function_home_external_tank;
    /** 混合水箱容量 */
    TextView tv_function_home_black_tank;
    /** 灰水箱小图片 */
    ImageView iv_function_home_graywatertank;

    /////////////充电时间相关控件///////////////////
    /** 剩余时间标签 */
    TextView tv_function_home_rest_time;
    /** 主电池电流 */
    TextView tv_function_home_electric_value;
    /** 剩余时间  */
    TextView tv_function_home_rest_time_value;

    /**
     * Step 1 of the chain and the only place deviceAddress is loaded, so the other request methods
     * rely on it having run first.
     */
    private void requestPower() {
        // Set before sending so that the reply is decoded as power data.
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        // The address is read from preferences on every cycle, so a newly stored address takes
        // effect on the next timer tick.
        String mac = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        deviceAddress = mac;
        // Every request in this class parses this same hex command type and differs only in the
        // three strings of its RequestDataModel.
        short commandType = Short.parseShort("0050", 16);
        // The model's three hex strings become the payload through its toString and
        // DataUtil.hexToByteArray.
        RequestDataModel mDataModel = new RequestDataModel("FFFF", "0103", "0107");
        byte[] sendBytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType,
            DataUtil.hexToByteArray(mDataModel.toString()));
        // Called after building the frame so it captures the sequence that went into this frame,
        // which replies are matched against.
        forSequenceString(crystalProtocol);

        // Sent once with no resend; if no reply comes, the chain stops at this step until the next
        // timer tick restarts it.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendBytes, false);

    }

    /***
     * 请求温度数据
     */
    private void requestTemperature() {
        // Step 2, sent from mHandler after step 1's reply and reusing deviceAddress from
        // requestPower.
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel mDataModel = new RequestDataModel("000D", "50C9", "50CF");
        byte[] sendBytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType,
            DataUtil.hexToByteArray(mDataModel.toString()));
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendBytes, false);
    }

    /**
     * Step 3; its reply carries three 2-byte tank levels.
     */
    private void requestWaterLevel() {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel mDataModel = new RequestDataModel("000A", "0100", "0102");
        byte[] sendBytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType,
            DataUtil.hexToByteArray(mDataModel.toString()));
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendBytes, false);
    }

    /**
     * Step 4; its reply carries one 2-byte value for the gray tank.
     */
    private void requestGrayWaterTank() {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel mDataModel = new RequestDataModel("000C", "0121", "0121");
        byte[] sendBytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType,
            DataUtil.hexToByteArray(mDataModel.toString()));
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendBytes, false);
    }

    /**
     * Step 5, the last request; its reply hands querying over to the visible button page.
     */
    private void requestBatteryCapacity() {
        short commandType = Short.parseShort("0050", 16);
        RequestDataModel mDataModel = new RequestDataModel("FFFF", "0004", "0004");
        byte[] sendBytes = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandType,
            DataUtil.hexToByteArray(mDataModel.toString()));
        forSequenceString(crystalProtocol);

        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendBytes, false);
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    // BROADCAST RECEIVE

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }
            // Rediscovered services mark the link as up; a pending redirect then finds newConnect
            // is 1 and does nothing.
            if (intent.getAction().equals(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED")) {
                newConnect = 1;
            } else if (intent.getAction().equals(".LeProxy.ACTION_CONNECT_ERROR")) {
                // Only the first error shows the toast and schedules the redirect; later errors
                // while newConnect is -1 are ignored.
                if (newConnect != -1) {
                    ToastUtil.show(mContext, R.string.scan_disconnected);
                    newConnect = -1;
                    // The Handler is bound to the thread running onReceive, which is the main
                    // thread for LocalBroadcastManager.
                    mConnectHandler = new Handler();
                    mConnectHandler.postDelayed(mConnectRunable, CONNECT_TIME);
                }
            } else {
                intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                intent.getStringExtra(".LeProxy.EXTRA_UUID");
                // Any other registered action is treated as a device reply, and its raw bytes go
                // to mHandler, which parses them and updates the views on its own thread.
                byte[] msgBytes = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message message = new Message();
                message.what = 1;
                message.obj = msgBytes;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Posted with a 16000 ms delay after a connection error and removed in onDestroyView.
     */
    private Runnable mConnectRunable = new Runnable() {
        @Override
        public void run() {
            mConnectHandler.removeCallbacks(mConnectRunable);
            // Still -1 after the delay means no reconnection happened, so the user is sent to
            // MainActivity.
            if (newConnect == -1) {
                ActivityUtil.getInstance()
                    .start(mActivity, new Intent(mContext, MainActivity.class));
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is the only kind of message sent here, by receiver.
            if (msg.what == 1) {
                byte[] data = (byte[]) msg.obj;
                byte[] recivedSeqBytes = new byte[4];
                // A local protocol object is enough for parsing, since the sequence to compare
                // against is already held in sequenceString.
                CrystalProtocol crystalProtocol = new CrystalProtocol();
                //取得反转义后数据
                byte[] afterEscapeArr = crystalProtocol.befoeEscape(data, 1, data.length - 1);
                // The unescaped bytes at indexes 5 to 8 hold the sequence of the request this
                // reply answers.
                for(int i = 0; i < 4; i ++){
                    //截取byte[]中得序列号
                    recivedSeqBytes[i] = afterEscapeArr[i+5];
                }

                // Replies whose sequence differs from the latest request are dropped, so a late
                // answer is never decoded as the current step.
                String recivedSquence = crystalProtocol.getStringFromBytesArray(recivedSeqBytes);
                //序列号与发送的不一致，则啥也不做
                if(!recivedSquence.equals(sequenceString)){
                    return;
                }
                CommonResponseBody responseBody = new CommonResponseBody();
                // A result of 0 means success; any other result skips the display and continues
                // the chain in the branches further down.
                if (ResponseUtil.isSuccess(responseBody, data) == 0) {

                    byte[] backData = crystalProtocol.parseProtocolBody(afterEscapeArr);
                    if (requestPoint == 1) {
                        // Voltage and current are in hundredths, as the 0.01 scaling below shows;
                        // current is a signed 4-byte value.
                        short voltage = BytesUtil.byte2short(new byte[]{backData[9], backData[10]});   //电压
                        int electricity = BytesUtil.byte2Int(new byte[]{backData[11], backData[12], backData[13],
                                backData[14]}); //电流
                        // Zero current counts as discharging, as does any negative value.
                        if (electricity <= 0) {	//当放电时
                            tv_function_home_powertype.setText(R.string.function_discharge_powe);
                            tv_function_home_electric_value.setTextColor(Color.RED);
                        } else {		//当充电时
                            tv_function_home_powertype.setText(R.string.function_charging_powe);
                            tv_function_home_electric_value.setTextColor(Color.GREEN);
                        }
                        // Example: voltage 1250 and current -500 give 1250 × 500 = 625000, ×
                        // 0.0001 = 62.5, shown as "62.5W" with "12.5V" and "-5.0A" in red under
                        // the discharge label.
                        double powerDouble = voltage * Math.abs(electricity);
                        powerDouble = powerDouble * 0.01 * 0.01;//缩小了1万倍 所以乘以0.0001
                        tv_function_home_power.setText(String.format("%.1fW", powerDouble));//功率
                        tv_function_home_batteryvoltage.setText(String.format("%.1fV", voltage * 0.01)); //主电池电压
                        tv_function_home_electric_value
                            .setText(String.format("%.1fA", electricity * 0.01));//主电池电流

                        // The charge percent is shown as the raw signed byte.
                        tv_function_home_SOC.setText(backData[15] + "%");// 电量
                        // Discharging shows a static level image, while charging shows the
                        // animation, whose restart is governed by mLastSOC.
                        if (electricity <= 0) {	//当放电时
                            tv_function_home_rest_time.setText(R.string.function_rest_discharge);
                            setSOCImage(iv_function_home_battery_server, backData[15]);
                        } else {
                            tv_function_home_rest_time.setText(R.string.function_rest_charge);
                            showAnimProgress(iv_function_home_battery_server, backData[15]);
                        }
                        // Remaining time is split into minutes and seconds: 135 gives "2:15" and
                        // 125 gives "2:5".
                        int time = BytesUtil.byte2short(new byte[]{backData[16], backData[17]});
                        int timeM = time / 60;
                        int timeS = BytesUtil.byte2Int(new byte[]{backData[16], backData[17]}) % 60;
                        tv_function_home_rest_time_value.setText("" + timeM + ":" + timeS);
                        // Same 0.01 scale as the main voltage: 1280 is shown as "12.8V".
                        short startingVoltage = BytesUtil.byte2short(new byte[]{backData[18], backData[19]});   //启动电池电压

                        tv_function_home_startbattery.setText(String.format("%.1fV", startingVoltage * 0.01));


                        // Advanced before sending, so that the next matching reply is read as
                        // temperature data.
                        requestPoint = 2;
                        requestTemperature();
                    } else if (requestPoint == 2) {
                        // Tank temperatures are single signed bytes, so -3 shows the blue image
                        // and "-3℃".
                        byte innerTankTempByte = backData[9];
                        setTankTemperatureImage(iv_function_home_inner_tank, (short)innerTankTempByte);
                        tv_function_home_innertank_tem.setText((int) innerTankTempByte + "℃");

                        byte externalTankTempByte = backData[10];
                        setTankTemperatureImage(iv_function_home_external_tank, (short)externalTankTempByte);
                        tv_function_home_externaltank_tem.setText((int) externalTankTempByte + "℃");

                        // Same thresholds as setTankTemperatureImage: 30 and above is red, below
                        // 10 is blue, anything else green, so 25 gives green.
                        if (backData[13] >= 30) {
                            iv_function_home_inner_temp.setImageResource(R.mipmap.temp_red_in);
                        } else if (backData[13] < 10) {
                            iv_function_home_inner_temp.setImageResource(R.mipmap.temp_blue_in);
                        } else {
                            iv_function_home_inner_temp.setImageResource(R.mipmap.temp_green_in);
                        }
                        tv_function_home_inner_temp.setText(backData[13] + "℃");//仓内温度

                        if (backData[14] >= 30) {
                            iv_function_home_external_temp.setImageResource(R.mipmap.temp_red_out);
                        } else if (backData[14] < 10) {
                            iv_function_home_external_temp.setImageResource(R.mipmap.temp_blue_out);
                        } else {
                            iv_function_home_external_temp.setImageResource(R.mipmap.temp_green_out);
                        }
                        tv_function_home_external_temp.setText(backData[14] + "℃");//仓外温度温度

                        byte blackTankTempByte = backData[15];
                        setTankTemperatureImage(iv_function_home_black_tank, (short)blackTankTempByte);
                        tv_function_home_blacktank_tem.setText((int) blackTankTempByte + "℃");//混合水箱温度

                        requestPoint = 3;
                        requestWaterLevel();
                    } else if (requestPoint == 3) {
                        // Each tank level is a 2-byte value shown as a percentage, taken from the
                        // byte pairs at 9-10, 11-12 and 13-14.
                        byte[] innerTankBytes = new byte[2];
                        innerTankBytes[0] = backData[9];
                        innerTankBytes[1] = backData[10];
                        short innnerTankCapacity = BytesUtil.byte2short(innerTankBytes);    //清水水箱容量
                        tv_function_home_inner_tank.setText(innnerTankCapacity + "%");

                        byte[] externalTankBytes = new byte[2];
                        externalTankBytes[0] = backData[11];
                        externalTankBytes[1] = backData[12];
                        short externalTankCapacity = BytesUtil.byte2short(externalTankBytes);   //污水水箱容量
                        tv_function_home_external_tank.setText(externalTankCapacity + "%");

                        byte[] blackTankBytes = new byte[2];
                        blackTankBytes[0] = backData[13];
                        blackTankBytes[1] = backData[14];
                        short blackTankCapacity = BytesUtil.byte2short(blackTankBytes);
                        tv_function_home_black_tank.setText(blackTankCapacity + "%");

                        requestPoint = 4;
                        requestGrayWaterTank();
                    } else if (requestPoint == 4) {
                        byte[] grayWaterBytes = new byte[2];
                        grayWaterBytes[0] = backData[9];
                        grayWaterBytes[1] = backData[10];
                        short grayWaterTank = BytesUtil.byte2short(grayWaterBytes);    //灰水箱
                        // Only exactly 100 shows the warning image, so 99 still shows the normal
                        // one.
                        if(grayWaterTank == 100){
                            iv_function_home_graywatertank.setImageResource(R.mipmap.water_danger);
                        }else{
                            iv_function_home_graywatertank.setImageResource(R.mipmap.water_normal);
                        }
                        requestPoint = 5;
                        requestBatteryCapacity();
                    } else if (requestPoint == 5) {
                        byte[] batteryCapacityBytes = new byte[2];
                        batteryCapacityBytes[0] = backData[9];
                        batteryCapacityBytes[1] = backData[10];
                        short batteryCapacity = BytesUtil.byte2short(batteryCapacityBytes);    //电池容量
                        tv_function_home_batterycapacity.setText(batteryCapacity + "AH");

                        // 6 ends the chain: further replies match no step and do nothing until
                        // requestPower sets step 1 again.
                        requestPoint = 6;

                        // Guards against a selected index beyond the page count after the fourth
                        // page has been removed.
                        if (myFragmentStatePagerAdapter != null && myFragmentStatePagerAdapter.getCount() > currentIndex) {
                            myFragmentStatePagerAdapter.getItem(currentIndex).requestQueryStart();
                        }

                    }
                } else if (requestPoint == 1) {
                    //请求失败时直接进入下一步
                    requestPoint = 2;
                    // A failed reply skips that step's display and moves on, so a single rejected
                    // request does not stop the rest of the chain.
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
                    // A failure at step 5 still hands querying over to the visible page, just as a
                    // success does.
                    requestPoint = 6;
                    if (myFragmentStatePagerAdapter != null && myFragmentStatePagerAdapter.getCount() > currentIndex) {
                        myFragmentStatePagerAdapter.getItem(currentIndex).requestQueryStart();
                    }
                }
            }

        }
    };


    /**
     * Examples: 30 gives red, 10 gives green, 9 gives blue.
     */
    private void setTankTemperatureImage(ImageView imageView, short temper){
        if (temper >= 30) {
            imageView.setImageResource(R.mipmap.clearwater_red);
        } else if (temper < 10) {
            imageView.setImageResource(R.mipmap.clearwater_blue);
        } else {
            imageView.setImageResource(R.mipmap.clearwater_green);
        }
    }

    /**
     * Must be called right after each getEscapedSendData on the same protocol object, so that the
     * stored sequence belongs to the frame just built.
     */
    private void forSequenceString(CrystalProtocol crystalProtocol){
        //序列号
        sequenceString = crystalProtocol.getSequenceString();

    }


    //电池图片
    private void setSOCImage(ImageView iv, byte SOC) {
        // Resets the charging marker, so the next charging reply restarts the animation even with
        // an unchanged percent.
        mLastSOC = -1;
        // Eight images by range: 0 and below, 1-20, 21-35, 36-50, 51-65, 66-80, 81-95, above 95;
        // for example 30 shows battery_2.
        if (SOC <= 0) {
            iv.setBackgroundResource(R.mipmap.battery_0);
        } else if (SOC <= 20) {
            iv.setBackgroundResource(R.mipmap.battery_1);
        } else if (SOC <= 35) {
            iv.setBackgroundResource(R.mipmap.battery_2);
        } else if (SOC <= 50) {
            iv.setBackgroundResource(R.mipmap.battery_3);
        } else if (SOC <= 65) {
            iv.setBackgroundResource(R.mipmap.battery_4);
        } else if (SOC <= 80) {
            iv.setBackgroundResource(R.mipmap.battery_5);
        } else if (SOC <= 95) {
            iv.setBackgroundResource(R.mipmap.battery_6);
        } else {
            iv.setBackgroundResource(R.mipmap.battery_7);
        }
    }

    private AnimationDrawable mAnimation;

    /**
     * Returns early when the percent equals mLastSOC; the percent serves only this check, since
     * the same drawable is always loaded.
     */
    public void showAnimProgress(ImageView iv, byte addPercent) {
        if (mLastSOC == addPercent) return;
            mLastSOC = addPercent;
            if (iv != null) {
                // Stops a running animation before its background is replaced.
                if (mAnimation != null && mAnimation.isRunning()) {
                    mAnimation.stop();
                }
            }
            iv.setBackgroundResource(R.drawable.battery_charging_0);
            // Relies on the battery_charging_0 resource being an animation, since the background
            // is cast to AnimationDrawable.
            mAnimation = (AnimationDrawable) iv.getBackground();

            // The start is posted to the view's queue so it runs after the new background is set
            // and the view can draw it.
            iv.post(new Runnable() {
                @Override
                public void run() {
                    mAnimation.start();
                }
            });


    }

}
