/*
 * Shows nine valve toggle buttons for a device reached at a stored Bluetooth address and keeps
 * them in step with the states the device reports. requestQueryStart sends a framed query, and the
 * broadcast receiver passes each reply to mHandler. The handler checks the reply's sequence number
 * and maps status bytes to button looks through changeButtonState, which also records each state
 * in llButton4State. A tap reads that record and, if it is known, sends the opposite state through
 * sendControl. sendControl files the pending change in controlButton4Map under the frame's
 * sequence string, and the button changes only when a matching success reply arrives.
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

import butterknife.Bind;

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
 * The view must be set up by initAllMembersView before any query, and a query reply must have
 * filled in states before taps do more than show a wait dialog.
 */
public class FunctionHomeButton8Fragment extends BaseFunctionButtonFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set by newInstance to the fragment it last built.
     */
    private static FunctionHomeButton8Fragment instance = null;
    private static final long REFRESH_PERIOD = 1500;

    private String mParam1;
    private String mParam2;

    private OnFunctionListener mListener;

    /**
     * Read from preferences by each query request and reused by sendControl, so a control send
     * relies on a query having run earlier in this fragment.
     */
    private String deviceAddress;

    /**
     * Holds the sequence string of the most recently built frame, written by forSequenceString for
     * both queries and control sends. The query-reply branch of mHandler drops any reply whose
     * sequence differs from it.
     */
    private String sequenceString;

    /**
     * True from onDestroyView until the next initAllMembersView. While it is set, mHandler returns
     * at once so queued messages do not touch released views.
     */
    private boolean mDestoryViewed = false;

    boolean[] press = new boolean[9];

    /**
     * Shared by both query requests, so their frames and recorded sequence come from this one
     * instance. sendControl and mHandler build fresh instances instead.
     */
    private CrystalProtocol crystalProtocol = new CrystalProtocol();

    /**
     * Records which query the next matching reply answers: 0 before any query, 1 after
     * requestMASTERData and 2 after requestLCM15Data. Only a success reply while it is 1 updates
     * the buttons.
     */
    private int requestPoint = 0;

    /**
     * Each of the nine controls has four bound views: container, icon, label and line. They are
     * assigned by the generated binder, so the names must match the assignments there.
     */
    @Bind(R.id.ll_homebutton4_valueA1)
    LinearLayout ll_homebutton4_valueA1;
    @Bind(R.id.iv_homebutton4_valueA1)
    ImageView iv_homebutton4_valueA1;
    @Bind(R.id.tv_homebutton4_valueA1)
    TextView tv_homebutton4_valueA1;
    @Bind(R.id.v_homebutton4_valueA1)
    View v_homebutton4_valueA1;
    @Bind(R.id.ll_homebutton4_valueB1)
    LinearLayout ll_homebutton4_valueB1;
    @Bind(R.id.iv_homebutton4_valueB1)
    ImageView iv_homebutton4_valueB1;
    @Bind(R.id.tv_homebutton4_valueB1)
    TextView tv_homebutton4_valueB1;
    @Bind(R.id.v_homebutton4_valueB1)
    View v_homebutton4_valueB1;
    @Bind(R.id.ll_homebutton4_valueC4)
    LinearLayout ll_homebutton4_valueC4;
    @Bind(R.id.iv_homebutton4_valueC4)
    ImageView iv_homebutton4_valueC4;
    @Bind(R.id.tv_homebutton4_valueC4)
    TextView tv_homebutton4_valueC4;
    @Bind(R.id.v_homebutton4_valueC4)
    View v_homebutton4_valueC4;
    @Bind(R.id.ll_homebutton4_valueA2)
    LinearLayout ll_homebutton4_valueA2;
    @Bind(R.id.iv_homebutton4_valueA2)
    ImageView iv_homebutton4_valueA2;
    @Bind(R.id.tv_homebutton4_valueA2)
    TextView tv_homebutton4_valueA2;
    @Bind(R.id.v_homebutton4_valueA2)
    View v_homebutton4_valueA2;
    @Bind(R.id.ll_homebutton4_valueB2)
    LinearLayout ll_homebutton4_valueB2;
    @Bind(R.id.iv_homebutton4_valueB2)
    ImageView iv_homebutton4_valueB2;
    @Bind(R.id.tv_homebutton4_valueB2)
    TextView tv_homebutton4_valueB2;
    @Bind(R.id.v_homebutton4_valueB2)
    View v_homebutton4_valueB2;
    @Bind(R.id.ll_homebutton4_valueC5)
    LinearLayout ll_homebutton4_valueC5;
    @Bind(R.id.iv_homebutton4_valueC5)
    ImageView iv_homebutton4_valueC5;
    @Bind(R.id.tv_homebutton4_valueC5)
    TextView tv_homebutton4_valueC5;
    @Bind(R.id.v_homebutton4_valueC5)
    View v_homebutton4_valueC5;
    @Bind(R.id.ll_homebutton4_drain1)
    LinearLayout ll_homebutton4_drain1;
    @Bind(R.id.iv_homebutton4_drain1)
    ImageView iv_homebutton4_drain1;
    @Bind(R.id.tv_homebutton4_drain1)
    TextView tv_homebutton4_drain1;
    @Bind(R.id.v_homebutton4_drain1)
    View v_homebutton4_drain1;
    @Bind(R.id.ll_homebutton4_drain2)
    LinearLayout ll_homebutton4_drain2;
    @Bind(R.id.iv_homebutton4_drain2)
    ImageView iv_homebutton4_drain2;
    @Bind(R.id.tv_homebutton4_drain2)
    TextView tv_homebutton4_drain2;
    @Bind(R.id.v_homebutton4_drain2)
    View v_homebutton4_drain2;
    @Bind(R.id.ll_homebutton4_drain3)
    LinearLayout ll_homebutton4_drain3;
    @Bind(R.id.iv_homebutton4_drain3)
    ImageView iv_homebutton4_drain3;
    @Bind(R.id.tv_homebutton4_drain3)
    TextView tv_homebutton4_drain3;
    @Bind(R.id.v_homebutton4_drain3)
    View v_homebutton4_drain3;

    //用于判断各控制按钮所处的状态
    // 1 表示按下    0 表示未按下
    private Map<LinearLayout, Byte> llButton4State;

    /**
     * The platform recreates fragments through a public no-argument constructor, so arguments
     * travel through newInstance and the Bundle instead.
     */
    public FunctionHomeButton8Fragment() {
    }

    /**
     * Puts both parameters into the arguments Bundle so they survive recreation; onCreate reads
     * them back.
     */
    public static FunctionHomeButton8Fragment newInstance(String param1, String param2) {
        instance = new FunctionHomeButton8Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built without newInstance, which leaves both
        // parameters null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * mListener is set only when the host implements OnFunctionListener and otherwise stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            if (context instanceof OnFunctionListener) {
                mListener = (OnFunctionListener) context;
                LogUtil.d("");
            }
            // mContext and mActivity are set for any non-null context. The cast of getActivity
            // fails if the host is not a BaseActivity.
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }
    }

    /**
     * Clears the host references after detaching. Anything that reads mContext afterwards, such as
     * showWaitQueryDialog, would get null.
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
        LogUtil.d("onResume   执行");
    }

    /**
     * The layout returned here is the one whose ids the generated binder looks up.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_home_button8;
    }

    /**
     * Resets the destroyed flag, subscribes to the two reply actions and starts an empty state
     * map. Every button therefore reads as unknown until a query reply fills it in again.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        mDestoryViewed = false;
        IntentFilter intentFilter = new IntentFilter();
        // The actions come from the application's command-type table by code. The receiver
        // compares against literal action strings, so both places must name the same actions for
        // replies to be handled.
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());

        // Registered on mContext, which onAttach set. onDestroyView unregisters the same receiver,
        // so each view creation pairs with one removal.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        // Keyed by container view, so a newly created view starts with no recorded states.
        llButton4State = new HashMap<LinearLayout, Byte>();
    }

    /**
     * Shared tap handler for all nine containers. A null recorded state (no query reply yet) shows
     * the wait dialog. State 1 requests 0 with the closed icon, and state 0 requests 1 with the
     * open icon. The button is not changed here; the prepared model is applied when a success
     * reply with the same sequence arrives.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_homebutton4_valueA1:
                // get returns null before a query reply has set this button. Unboxing null in the
                // comparisons below would throw, so this check must come first.
                if (llButton4State.get(ll_homebutton4_valueA1) == null) {
                    showWaitQueryDialog();
                    return;
                }
                // The Byte is unboxed for the comparison. For example, a recorded 1 (open) makes
                // the request carry state byte 0 and the model hold the closed icon with state 0.
                if (llButton4State.get(ll_homebutton4_valueA1) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueA1, tv_homebutton4_valueA1,
                            iv_homebutton4_valueA1, v_homebutton4_valueA1, R.mipmap.drainage_valve_close,
                            (byte) 0);
                    // The one-byte state array is what carries the requested value. The model
                    // rides along in controlButton4Map until the reply arrives.
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_valueA1) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueA1, tv_homebutton4_valueA1,
                            iv_homebutton4_valueA1, v_homebutton4_valueA1, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    // Reached only if a value other than 0 or 1 was recorded for this button.
                    showWaitQueryDialog();
                }
                break;
            // B1 repeats the A1 logic with its own four views.
            case R.id.ll_homebutton4_valueB1:
                if (llButton4State.get(ll_homebutton4_valueB1) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_valueB1) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueB1, tv_homebutton4_valueB1,
                            iv_homebutton4_valueB1, v_homebutton4_valueB1, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_valueB1) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueB1, tv_homebutton4_valueB1,
                            iv_homebutton4_valueB1, v_homebutton4_valueB1, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_valueC4:
                if (llButton4State.get(ll_homebutton4_valueC4) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_valueC4) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueC4, tv_homebutton4_valueC4,
                            iv_homebutton4_valueC4, v_homebutton4_valueC4, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_valueC4) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueC4, tv_homebutton4_valueC4,
                            iv_homebutton4_valueC4, v_homebutton4_valueC4, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_valueA2:
                if (llButton4State.get(ll_homebutton4_valueA2) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_valueA2) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueA2, tv_homebutton4_valueA2,
                            iv_homebutton4_valueA2, v_homebutton4_valueA2, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_valueA2) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueA2, tv_homebutton4_valueA2,
                            iv_homebutton4_valueA2, v_homebutton4_valueA2, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_valueB2:
                if (llButton4State.get(ll_homebutton4_valueB2) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_valueB2) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueB2, tv_homebutton4_valueB2,
                            iv_homebutton4_valueB2, v_homebutton4_valueB2, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_valueB2) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueB2, tv_homebutton4_valueB2,
                            iv_homebutton4_valueB2, v_homebutton4_valueB2, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_valueC5:
                if (llButton4State.get(ll_homebutton4_valueC5) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_valueC5) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueC5, tv_homebutton4_valueC5,
                            iv_homebutton4_valueC5, v_homebutton4_valueC5, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_valueC5) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_valueC5, tv_homebutton4_valueC5,
                            iv_homebutton4_valueC5, v_homebutton4_valueC5, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            // The drain buttons use the same toggle rule and the same valve icons as the value
            // buttons.
            case R.id.ll_homebutton4_drain1:
                if (llButton4State.get(ll_homebutton4_drain1) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_drain1) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_drain1, tv_homebutton4_drain1,
                            iv_homebutton4_drain1, v_homebutton4_drain1, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_drain1) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_drain1, tv_homebutton4_drain1,
                            iv_homebutton4_drain1, v_homebutton4_drain1, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_drain2:
                if (llButton4State.get(ll_homebutton4_drain2) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_drain2) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_drain2, tv_homebutton4_drain2,
                            iv_homebutton4_drain2, v_homebutton4_drain2, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_drain2) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_drain2, tv_homebutton4_drain2,
                            iv_homebutton4_drain2, v_homebutton4_drain2, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
            case R.id.ll_homebutton4_drain3:
                if (llButton4State.get(ll_homebutton4_drain3) == null) {
                    showWaitQueryDialog();
                    return;
                }
                if (llButton4State.get(ll_homebutton4_drain3) == 1) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_drain3, tv_homebutton4_drain3,
                            iv_homebutton4_drain3, v_homebutton4_drain3, R.mipmap.drainage_valve_close, (byte) 0);
                    sendControl("", new byte[]{}, new byte[]{0},
                            model);
                } else if (llButton4State.get(ll_homebutton4_drain3) == 0) {
                    ControlChangeModel model = new ControlChangeModel(ll_homebutton4_drain3, tv_homebutton4_drain3,
                            iv_homebutton4_drain3, v_homebutton4_drain3, R.mipmap.drainage_valve_open, (byte) 1);
                    sendControl("", new byte[]{}, new byte[]{1},
                            model);
                } else {
                    showWaitQueryDialog();
                }
                break;
        }
    }

    /**
     * First step of the query chain. Setting requestPoint to 1 means a matching success reply
     * updates all nine buttons and then starts the second query.
     */
    private void requestMASTERData() {
        requestPoint = 1;
        DeviceApplication.getInstantce().getSpUtil();
        // The address is re-read from preferences on each query, and sendControl later sends to
        // this same field.
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        // Parsed as hex, "0050" gives 0x50, which is 80.
        short commandId = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "", "");
        // The frame is built on the shared crystalProtocol instance. forSequenceString must read
        // that same instance right afterwards so the recorded sequence belongs to this frame.
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil
                .hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        // Sent without resend. If no reply comes, requestPoint stays 1 and nothing in this class
        // retries.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }

    /**
     * Builds the same request as requestMASTERData but sets requestPoint to 2. A reply at that
     * point changes no buttons here.
     */
    private void requestLCM15Data() {
        requestPoint = 2;
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
        short commandId = Short.parseShort("0050", 16);
        RequestDataModel model = new RequestDataModel("", "", "");
        byte[] sendData = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil
                .hexToByteArray(model.toString()));
        forSequenceString(crystalProtocol);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendData, false);
    }


    /**
     * Moves each reply's bytes into a Message so parsing happens in mHandler. what 1 marks a query
     * reply and what 2 a control reply; other actions are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is dropped before getAction is read.
            if (intent == null)
                return;
            if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) {

                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                // The address and UUID extras are read, but only the data bytes are passed on.
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                mHandler.sendMessage(message);
            } else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONTROL_RESPONSE")) {

                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                Message message = new Message();
                message.what = 2;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * A Handler built without a Looper uses the one current when the fragment was constructed,
     * which is why handleMessage can update views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages queued before onDestroyView still arrive, and this flag keeps them away
            // from released views.
            if (mDestoryViewed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    byte[] responseData = (byte[]) msg.obj;

                    // Bytes 5 to 8 of the unescaped frame hold the sequence, so
                    // unescapedData[5..8] become receiveSequence[0..3]. An unescaped frame shorter
                    // than nine bytes would throw here.
                    byte[] receiveSequence = new byte[4];
                    CrystalProtocol crystalProtocol = new CrystalProtocol();
                    // Unescaping starts at the second raw byte and covers the rest of the frame.
                    byte[] unescapedData = crystalProtocol.befoeEscape(responseData, 1, responseData.length - 1);
                    for (int i = 0; i < 4; i++) {
                        receiveSequence[i] = unescapedData[i + 5];
                    }
                    String receiveSequenceString = crystalProtocol.getStringFromBytesArray(receiveSequence);

                    // Replies to any frame other than the one last recorded in sequenceString are
                    // dropped here.
                    if (!receiveSequenceString.equals(sequenceString)) {
                        return;
                    }

                    // isSuccess reads the raw reply, and a return of 0 means success.
                    if (ResponseUtil.isSuccess(new CommonResponseBody(), responseData) == 0) {
                        CrystalProtocol crystalProtocol1 = new CrystalProtocol();
                        // The body is parsed from the unescaped frame, not the raw bytes.
                        byte[] bodyDatas = crystalProtocol1.parseProtocolBody(unescapedData);
                        if (requestPoint == 1) {
                            // Status 0, 4 or 5 shows the closed look with state 0, and 1, 2 or 3
                            // shows the open look with state 1. Any other value leaves this button
                            // and its recorded state unchanged. Byte 9 drives A1.
                            if (bodyDatas[9] == 0 || bodyDatas[9] == 4 || bodyDatas[9] == 5) {
                                changeButtonState(ll_homebutton4_valueA1, iv_homebutton4_valueA1,
                                        tv_homebutton4_valueA1, v_homebutton4_valueA1, R.mipmap
                                                .drainage_valve_close, (byte) 0);
                            } else if (bodyDatas[9] == 1 || bodyDatas[9] == 2 || bodyDatas[9] == 3) {
                                changeButtonState(ll_homebutton4_valueA1, iv_homebutton4_valueA1,
                                        tv_homebutton4_valueA1, v_homebutton4_valueA1, R.mipmap
                                                .drainage_valve_open, (byte) 1);
                            }


                            // The body byte order is 9 A1, 10 A2, 11 B1, 12 B2, 13 to 15 drains 1
                            // to 3, 16 C4, then the last byte for C5. This is not the order in
                            // which the buttons are declared.
                            if (bodyDatas[10] == 0 || bodyDatas[10] == 4 || bodyDatas[10] == 5) {
                                changeButtonState(ll_homebutton4_valueA2, iv_homebutton4_valueA2,
                                        tv_homebutton4_valueA2, v_homebutton4_valueA2, R.mipmap
                                                .drainage_valve_close, (byte) 0);
                            } else if (bodyDatas[10] == 1 || bodyDatas[10] == 2 || bodyDatas[10] == 3) {
                                changeButtonState(ll_homebutton4_valueA2, iv_homebutton4_valueA2,
                                        tv_homebutton4_valueA2, v_homebutton4_valueA2, R.mipmap
                                                .drainage_valve_open, (byte) 1);
                            }


                            if (bodyDatas[11] == 0 || bodyDatas[11] == 4 || bodyDatas[11] == 5) {
                                changeButtonState(ll_homebutton4_valueB1, iv_homebutton4_valueB1,
                                        tv_homebutton4_valueB1, v_homebutton4_valueB1, R.mipmap
                                                .drainage_valve_close, (byte) 0);
                            } else if (bodyDatas[11] == 1 || bodyDatas[11] == 2 || bodyDatas[11] == 3) {
                                changeButtonState(ll_homebutton4_valueB1, iv_homebutton4_valueB1,
                                        tv_homebutton4_valueB1, v_homebutton4_valueB1, R.mipmap
                                                .drainage_valve_open, (byte) 1);
                            }


                            if (bodyDatas[12] == 0 || bodyDatas[12] == 4 || bodyDatas[12] == 5) {
                                changeButtonState(ll_homebutton4_valueB2, iv_homebutton4_valueB2,
                                        tv_homebutton4_valueB2, v_homebutton4_valueB2, R.mipmap
                                                .drainage_valve_close, (byte) 0);
                            } else if (bodyDatas[12] == 1 || bodyDatas[12] == 2 || bodyDatas[12] == 3) {
                                changeButtonState(ll_homebutton4_valueB2, iv_homebutton4_valueB2,
                                        tv_homebutton4_valueB2, v_homebutton4_valueB2, R.mipmap
                                                .drainage_valve_open, (byte) 1);
                            }


                            if (bodyDatas[13] == 0 || bodyDatas[13] == 4 || bodyDatas[13] == 5) {
                                changeButtonState(ll_homebutton4_drain1, iv_homebutton4_drain1,
                                        tv_homebutton4_drain1, v_homebutton4_drain1, R.mipmap.drainage_valve_close,
                                        (byte) 0);
                            } else if (bodyDatas[13] == 1 || bodyDatas[13] == 2 || bodyDatas[13] == 3) {
                                changeButtonState(ll_homebutton4_drain1, iv_homebutton4_drain1,
                                        tv_homebutton4_drain1, v_homebutton4_drain1, R.mipmap.drainage_valve_open,
                                        (byte) 1);
                            }


                            if (bodyDatas[14] == 0 || bodyDatas[14] == 4 || bodyDatas[14] == 5) {
                                changeButtonState(ll_homebutton4_drain2, iv_homebutton4_drain2,
                                        tv_homebutton4_drain2, v_homebutton4_drain2, R.mipmap.drainage_valve_close,
                                        (byte) 0);
                            } else if (bodyDatas[14] == 1 || bodyDatas[14] == 2 || bodyDatas[14] == 3) {
                                changeButtonState(ll_homebutton4_drain2, iv_homebutton4_drain2,
                                        tv_homebutton4_drain2, v_homebutton4_drain2, R.mipmap.drainage_valve_open,
                                        (byte) 1);
                            }


                            if (bodyDatas[15] == 0 || bodyDatas[15] == 4 || bodyDatas[15] == 5) {
                                changeButtonState(ll_homebutton4_drain3, iv_homebutton4_drain3,
                                        tv_homebutton4_drain3, v_homebutton4_drain3, R.mipmap.drainage_valve_close,
                                        (byte) 0);
                            } else if (bodyDatas[15] == 1 || bodyDatas[15] == 2 || bodyDatas[15] == 3) {
                                changeButtonState(ll_homebutton4_drain3, iv_homebutton4_drain3,
                                        tv_homebutton4_drain3, v_homebutton4_drain3, R.mipmap.drainage_valve_open,
                                        (byte) 1);
                            }


                            if (bodyDatas[16] == 0 || bodyDatas[16] == 4 || bodyDatas[16] == 5) {
                                changeButtonState(ll_homebutton4_valueC4, iv_homebutton4_valueC4,
                                        tv_homebutton4_valueC4, v_homebutton4_valueC4, R.mipmap.drainage_valve_close,
                                        (byte) 0);
                            } else if (bodyDatas[16] == 1 || bodyDatas[16] == 2 || bodyDatas[16] == 3) {
                                changeButtonState(ll_homebutton4_valueC4, iv_homebutton4_valueC4,
                                        tv_homebutton4_valueC4, v_homebutton4_valueC4, R.mipmap.drainage_valve_open,
                                        (byte) 1);
                            }


                            // C5 reads the final body byte rather than a fixed index, so for
                            // example an 18-byte body gives index 17.
                            if (bodyDatas[bodyDatas.length - 1] == 0 || bodyDatas[bodyDatas.length - 1] == 4
                                    || bodyDatas[bodyDatas.length - 1] == 5) {
                                changeButtonState(ll_homebutton4_valueC5, iv_homebutton4_valueC5,
                                        tv_homebutton4_valueC5, v_homebutton4_valueC5, R.mipmap.drainage_valve_close,
                                        (byte) 0);
                            } else if (bodyDatas[bodyDatas.length - 1] == 1 || bodyDatas[bodyDatas.length - 1] == 2
                                    || bodyDatas[bodyDatas.length - 1] == 3) {
                                changeButtonState(ll_homebutton4_valueC5, iv_homebutton4_valueC5,
                                        tv_homebutton4_valueC5, v_homebutton4_valueC5, R.mipmap.drainage_valve_open,
                                        (byte) 1);
                            }


                            // After a successful first query the chain moves to the second query.
                            // Its reply reaches the requestPoint == 2 branch, which does nothing.
                            requestLCM15Data();
                        } else if (requestPoint == 2) {
                        }
                    } else {
                        // On a failure reply the chain still moves on. The buttons keep their
                        // earlier recorded states, which are null if no success has arrived yet.
                        if (requestPoint == 1) {
                            requestLCM15Data();
                        } else if (requestPoint == 2) {
                        }
                    }
                    break;
                // Control reply. The sequence is extracted the same way as for queries, but it is
                // looked up in controlButton4Map rather than compared with sequenceString.
                case 2:
                    LogUtil.d("");
                    byte[] response = (byte[]) msg.obj;
                    byte[] responseSequence = new byte[4];
                    CrystalProtocol protocol1 = new CrystalProtocol();
                    byte[] unescapedResponse = protocol1.befoeEscape(response, 1, response.length - 1);
                    for (int i = 0; i < 4; i++) {
                        responseSequence[i] = unescapedResponse[i + 5];
                    }
                    String responseSequenceString = new CrystalProtocol().getStringFromBytesArray(responseSequence);

                    // Only replies whose sequence sendControl stored are handled; any other
                    // sequence is logged and ignored.
                    if (!controlButton4Map.containsKey(responseSequenceString)) {
                        LogUtil.d(responseSequenceString);
                        return;
                    }
                    // Result 0 applies the pending model and removes its entry, so a repeated
                    // reply does nothing. Result 7 shows an error toast and keeps the entry, and
                    // any other code is ignored with the entry left in place.
                    int resultCode = ResponseUtil.isSuccess(new CommonResponseBody(), response);
                    if (resultCode == 0) {//0 成功
                        ControlChangeModel model = controlButton4Map.get(responseSequenceString);
                        changeButtonState(model.linearLayout, model.imageView, model.textView, model
                                .view_line, model.imageId, model.state);
                        controlButton4Map.remove(responseSequenceString);
                    } else if (resultCode == 7) {//7
                        ToastUtil.show(mContext, R.string.error_0007);
                    }
                    break;
            }
        }
    };

    /**
     * Shows the closed look for state 0 and the pressed look for any other value, and sets the
     * icon in both cases. It also records the state in llButton4State under the container, which
     * is the value onClick reads to choose the next request.
     */
    private void changeButtonState(LinearLayout button, ImageView iconImage, TextView nameText, View view_line,
                                   int resource, byte state) {
        if (state == 0) {//state == 0    关闭
            button.setBackgroundResource(R.drawable.bt_function_unpress);
            // getResources needs the fragment to be attached, which the mDestoryViewed check in
            // mHandler supports but does not guarantee.
            nameText.setTextColor(getResources().getColor(R.color.colorBlack_five));
            view_line.setBackgroundResource(R.drawable.line_unpress);
            llButton4State.put(button, state);
        } else {
            button.setBackgroundResource(R.drawable.bt_function_press);
            nameText.setTextColor(getResources().getColor(R.color.color_positive));
            view_line.setBackgroundResource(R.drawable.line_press);
            llButton4State.put(button, state);
        }
        iconImage.setImageResource(resource);
    }


    /**
     * Copies the given instance's current sequence into the field and returns it, so call it right
     * after building the frame on that same instance.
     */
    private String forSequenceString(CrystalProtocol crystalProtocol) {
        sequenceString = crystalProtocol.getSequenceString();
        return sequenceString;
    }

    /**
     * Builds the control body as key bytes, a zero separator and then data bytes, adds the state
     * through CrystalBodyControl, encodes it with the application key and frames it. It records
     * the model under the frame's sequence and then sends the frame to deviceAddress.
     */
    private void sendControl(String key, byte[] data, byte[] state, ControlChangeModel model) {
        byte[] keyBytes = DataUtil.hexToByteArray(key);
        // The length is key + data + 1. For example, a 2-byte key and 3 data bytes give [k0, k1,
        // 0, d0, d1, d2], six bytes.
        byte[] sendDatas = new byte[keyBytes.length + data.length + 1];
        for (int i = 0; i < keyBytes.length; i++) {
            sendDatas[i] = keyBytes[i];
        }
        sendDatas[keyBytes.length] = (byte) 0x00;
        // The data index is i minus the key length minus 1, so the first data byte lands right
        // after the separator.
        for (int i = keyBytes.length + 1; i < sendDatas.length; i++) {
            sendDatas[i] = data[i - keyBytes.length - 1];
        }
        sendDatas = new CrystalBodyControl().getControlBodyBytes(sendDatas, state);
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        // Uses a fresh protocol instance with command id 64, which is 0x40, and reads its sequence
        // immediately below.
        sendDatas = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 64,
                EncodeUtil.encodeData(sendDatas, DeviceApplication.getInstantce().key));
        // forSequenceString also writes the field. After a control send, the query-reply check
        // therefore compares against this control frame's sequence.
        String sequenceString = forSequenceString(crystalProtocol);

        // The entry is stored before sending, so a fast reply always finds its model.
        controlButton4Map.put(sequenceString, model);
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, sendDatas, false);
    }

    /**
     * Pending control changes keyed by frame sequence string. Entries leave only on a success
     * reply.
     */
    Map<String, ControlChangeModel> controlButton4Map = new HashMap<>();

    /**
     * Sets the flag before unregistering, so a Message already queued in mHandler is ignored
     * instead of touching views being released. super runs last.
     */
    @Override
    public void onDestroyView() {
        mDestoryViewed = true;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    // 1 开  0 关
    class ControlChangeModel {
        /**
         * The four views the pending change will restyle, as passed to changeButtonState.
         */
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        View view_line;
        /**
         * Boxed from the int constructor argument and unboxed again when passed back to
         * changeButtonState.
         */
        Integer imageId;
        /**
         * Holds the state to apply on success: 1 for open and 0 for closed, matching what onClick
         * requested.
         */
        byte state;

        public ControlChangeModel(LinearLayout linearLayout, TextView textView, ImageView imageView, View view_line,
                                  int imageId, byte state) {
            this.linearLayout = linearLayout;
            this.textView = textView;
            this.imageView = imageView;
            this.view_line = view_line;
            this.imageId = imageId;
            this.state = state;
        }
    }

    /**
     * Tells the user the states are not known yet. The single button only dismisses, and building
     * the dialog needs mContext, so the fragment must be attached.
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

    private void requestCloseAllValue() {
        // No recorded state for A1 means no query has answered yet, so nothing is sent.
        if (llButton4State.get(ll_homebutton4_valueA1) == null) {
            return;
        }
        // When A1 is recorded as open, one close request is sent for A1, and its model applies the
        // closed look once a success reply arrives.
        if (llButton4State.get(ll_homebutton4_valueA1) == 1) {
            ControlChangeModel model1 = new ControlChangeModel(ll_homebutton4_valueA1, tv_homebutton4_valueA1,
                    iv_homebutton4_valueA1, v_homebutton4_valueA1, R.mipmap.drainage_valve_close, (byte) 0);
            sendControl("", new byte[]{}, new byte[]{0},
                    model1);
        } else if (llButton4State.get(ll_homebutton4_valueA1) == 1) {
            if (llButton4State.get(ll_homebutton4_valueB1) == 1) {
                ControlChangeModel model2 = new ControlChangeModel(ll_homebutton4_valueB1, tv_homebutton4_valueB1,
                        iv_homebutton4_valueB1, v_homebutton4_valueB1, R.mipmap.drainage_valve_close, (byte) 0);
                sendControl("", new byte[]{}, new byte[]{0},
                        model2);
                return;
            } else if (llButton4State.get(ll_homebutton4_valueC4) == 1) {
                ControlChangeModel model3 = new ControlChangeModel(ll_homebutton4_valueC4, tv_homebutton4_valueC4,
                        iv_homebutton4_valueC4, v_homebutton4_valueC4, R.mipmap.drainage_valve_close, (byte) 0);
                sendControl("", new byte[]{}, new byte[]{0},
                        model3);
                return;
            } else if (llButton4State.get(ll_homebutton4_valueA2) == 1) {
                ControlChangeModel model4 = new ControlChangeModel(ll_homebutton4_valueA2, tv_homebutton4_valueA2,
                        iv_homebutton4_valueA2, v_homebutton4_valueA2, R.mipmap.drainage_valve_close, (byte) 0);
                sendControl("", new byte[]{}, new byte[]{0},
                        model4);
                return;
            } else if (llButton4State.get(ll_homebutton4_valueB2) == 1) {
                ControlChangeModel model5 = new ControlChangeModel(ll_homebutton4_valueB2, tv_homebutton4_valueB2,
                        iv_homebutton4_valueB2, v_homebutton4_valueB2, R.mipmap.drainage_valve_close, (byte) 0);
                sendControl("", new byte[]{}, new byte[]{0},
                        model5);
                return;
            }
        } else {
            showWaitQueryDialog();
        }
    }

    /**
     * Entry point for refreshing the states, which starts the two-step query chain. Replies are
     * only handled after initAllMembersView has registered the receiver and while the view exists.
     */
    @Override
    public void requestQueryStart() {
        LogUtil.d("");
        requestMASTERData();
    }
}
