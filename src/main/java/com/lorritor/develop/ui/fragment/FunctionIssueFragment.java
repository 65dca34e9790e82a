/*
 * Polls a Bluetooth LE device and shows its readings in a list. While the fragment is resumed and
 * isQuery is set, a timer sends a first query every 1.6 seconds. Each reply arrives as a local
 * broadcast, is passed to a handler, and is kept only if its four-byte sequence number matches the
 * one saved at send time. A matching reply to the first query fills rows 0 to 3 and sends the
 * second query, whose reply fills rows 4 to 17 and rebuilds the list. The shared requestPoint
 * field tells the handler which query a reply answers, so the two queries always run in that
 * order. A second list shows the application's issue records.
 */
package com.lorritor.develop.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.RequestDataModel;
import com.lorritor.develop.myinterface.OnFunctionListener;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.ui.adapter.IssueAdapter;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.ListViewUtil;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.ble.api.DataUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FunctionIssueFragment extends BaseFragment{

    ListView lv_issue_test;
    ListView lv_fragment_issue;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the fragment most recently built by newInstance.
     */
    private static FunctionIssueFragment instance;

    private String mParam1;
    private String mParam2;
    private ArrayAdapter arrayAdapter;
    private String deviceAddress;
    /**
     * Sequence string of the last request sent; replies carrying any other sequence are dropped.
     */
    private String sequenceString;
    private Timer tim;
    private static final long REFRESH_PERIOD = 1_600;       // 每隔1.6秒查询一次,修改数据更新刷新率
    /**
     * Holds 1 while the first (LCM15) reply is awaited and 2 while the second is awaited; the
     * request methods set it and the handler reads it to choose how to parse a reply.
     */
    private int requestPoint = 0;
    /**
     * Eighteen display rows: indexes 0 to 3 come from the first reply and 4 to 17 from the second;
     * rows the current poll does not fill keep whatever they held before.
     */
    private String[] adapterData = new String[18];

    private IssueAdapter issueAdapter;
    private OnFunctionListener mListener;

    public FunctionIssueFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static FunctionIssueFragment newInstance(String param1, String param2) {
        instance = new FunctionIssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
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
    protected void initAllMembersView(Bundle savedInstanceState) {
        if(issueAdapter==null){     // 首次创建适配器，之后刷新数据; a view made anew gets the same adapter
            issueAdapter = new IssueAdapter(mContext, DeviceApplication.getInstantce().getIssueModelList());
            lv_fragment_issue.setAdapter(issueAdapter);
        }else {
            lv_fragment_issue.setAdapter(issueAdapter);
            issueAdapter.refreshData(DeviceApplication.getInstantce().getIssueModelList());
        }
        // Runs after the adapter is attached, so the measurement uses the current rows.
        ListViewUtil.setListViewHeightBasedOnChildren(lv_fragment_issue);

        initData();
    }

    private void initData(){
        DeviceApplication.getInstantce().getSpUtil();
        // Address that every request in this class is sent to.
        deviceAddress = PreferencesUtil.getString(mContext,"preferences_okntc","bluetoothAddress");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null){
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }

        // The hosting activity must implement OnFunctionListener; any other host makes attach fail
        // with a RuntimeException.
        if (context instanceof OnFunctionListener) {
            mListener = (OnFunctionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
        // Dropping the adapter makes the next initAllMembersView build a fresh one for the new
        // context.
        issueAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause   执行");
        // Unregistering and cancelling here stops both sending and reply handling while the
        // fragment is not in the foreground.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        tim.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume   执行");
        // 注册广播接收
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action is mapped to command type "0051" reach the receiver, which
        // then checks the action again.
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        // A cancelled Timer cannot schedule new tasks, so each resume creates a new one.
        tim = new Timer();
        TimerTask task = new TimerTask() {      // 每1.6秒，请求一次协议0050：
            @Override
            public void run() {
                if (isQuery) {
                    LogUtil.d("issue 开始查询");
                    requestLCM15();
                }
            }
        };
        // A delay of 0 sends the first query at once, then every 1600 ms on the timer's own
        // thread, so requests and the writes to requestPoint and sequenceString happen off the
        // handler's thread.
        tim.schedule(task,0,REFRESH_PERIOD);
    }

    //request LCM15 的协议
    private void requestLCM15() {
        // Marks that the next accepted reply answers this query.
        requestPoint = 1;
        String comNum = "0050";
        // Parsed as hexadecimal, so "0050" becomes 80.
        short communicateNumber = Short.parseShort(comNum,16);
        short packageNumber = 0;
        RequestDataModel requestDataModel = new RequestDataModel("000C","0122","0126");
        CrystalProtocol protocol = new CrystalProtocol();
        // The body bytes come from the hex string form of the request model, framed with packet
        // number 0.
        byte[] sendData = protocol.getEscapedSendData(Constants.Cystal_VERSION,packageNumber,communicateNumber,DataUtil.hexToByteArray(requestDataModel.toString()));
        // Saved so the handler can match the reply to this request; a newer request replaces it,
        // so late replies to older requests are dropped.
        sequenceString = protocol.getSequenceString();  // 此次序列号
        // Sent without resend: if this request or its reply is lost, nothing is retried until the
        // next timer tick, which starts again from the first query.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,sendData,false);
    }

    //request master 的协议
    private void requestMaster(){
        // Same frame layout as requestLCM15 with a different request model; the value 2 makes the
        // handler parse the reply with the second layout.
        requestPoint = 2;
        String comNum = "0050";
        short communicateNumber = Short.parseShort(comNum,16);
        short packageNumber = 0;
        RequestDataModel requestDataModel = new RequestDataModel("000D","50C8","50F8");
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] sendData = protocol.getEscapedSendData(Constants.Cystal_VERSION,packageNumber,communicateNumber,DataUtil.hexToByteArray(requestDataModel.toString()));
        sequenceString = protocol.getSequenceString();  // 此次序列号
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress,sendData,false);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }
            String action = intent.getAction();
            // Passes the raw reply bytes to mHandler as message 1, so parsing and list updates run
            // on the handler's thread rather than in the receiver.
            if (action.equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")){// 接收到数据
                intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                byte[] data = (byte[]) msg.obj;
                CrystalProtocol c = new CrystalProtocol();
                // The sequence and body fields below are read from these unescaped bytes; only the
                // success check uses the raw data.
                byte[] befEscape = c.befoeEscape(data, 1, data.length - 1);
                byte[] snBytes = new byte[4];
                // The sequence number sits at unescaped bytes 5 to 8, so befEscape[5], [6], [7]
                // and [8] become snBytes[0] to [3].
                for(int i=0; i<snBytes.length; i++){
                    snBytes[i] = befEscape[i+5];
                }
                String snStr = c.getStringFromBytesArray(snBytes);
                if(!snStr.equals(sequenceString)){          // 收到的不是本次发送的协议的回复
                    return;
                }
                // Only a result of 0 goes on to parsing.
                int result = ResponseUtil.isSuccess(new CommonResponseBody(), data);
                if(result==0) {
                    byte[] bFromPro = c.parseProtocolBody(befEscape);
                    // Replies to the first query carry four two-byte values at body offsets 9-10,
                    // 11-12, 13-14 and 17-18; offsets 15-16 are not displayed.
                    if(requestPoint==1){
                        byte arr00,arr01;
                        byte arr10,arr11;
                        byte arr20,arr21;
                        byte arr90,arr91;
                        short arr0,arr1,arr2,arr9;
                        arr00 = bFromPro[9];
                        arr01 = bFromPro[10];
                        // byte2short joins the pair into one 16-bit signed value.
                        arr0 = BytesUtil.byte2short(new byte[]{arr00,arr01});
                        adapterData[0] = getResources().getString(R.string.lcm15_122)+"  "+arr0;
                        arr10 = bFromPro[11];
                        arr11 = bFromPro[12];
                        arr1 = BytesUtil.byte2short(new byte[]{arr10,arr11});
                        adapterData[1] = getResources().getString(R.string.lcm15_123)+"  "+arr1+"%";
                        arr20 = bFromPro[13];
                        arr21 = bFromPro[14];
                        arr2 = BytesUtil.byte2short(new byte[]{arr20,arr21});
                        adapterData[2] = getResources().getString(R.string.lcm15_124)+"  "+arr2;
                        arr90 = bFromPro[17];
                        arr91 = bFromPro[18];
                        arr9 = BytesUtil.byte2short(new byte[]{arr90,arr91});
                        adapterData[3] = getResources().getString(R.string.lcm15_124)+"  "+arr9+"℃";
                        // The second query is sent straight from the handler once the first reply
                        // is parsed, so one timer tick runs both queries back to back.
                        requestMaster();
                    }else if(requestPoint==2){
                        // Each field in this reply is one signed byte, so a raw 0xFF shows as -1.
                        byte arr0 = bFromPro[9];
                        adapterData[4] = getResources().getString(R.string.ADO1)+"  "+arr0+"℃";

                        byte arr1 = bFromPro[10];
                        adapterData[5] = getResources().getString(R.string.ADO2)+"  "+arr1+"℃";

                        byte arr2 = bFromPro[11];
                        adapterData[6] = getResources().getString(R.string.ADO3)+"  "+arr2+"℃";

                        byte arr3 = bFromPro[12];
                        adapterData[7] = getResources().getString(R.string.ADO4)+"  "+arr3+"℃";

                        // Body offset 13 is skipped; the ST rows come from offsets 43 to 48 and
                        // 57.
                        byte arr5 = bFromPro[14];
                        adapterData[8] = getResources().getString(R.string.ADO6)+"  "+arr5+"℃";

                        byte arr6 = bFromPro[15];
                        adapterData[9] = getResources().getString(R.string.ADO7)+"  "+arr6+"℃";

                        byte arr7 = bFromPro[16];
                        adapterData[10] = getResources().getString(R.string.ADO8)+"  "+arr7+"℃";

                        byte ST02 = bFromPro[43];
                        adapterData[11] = getResources().getString(R.string.ST02)+"  "+ST02;

                        byte ST03 = bFromPro[44];
                        adapterData[12] = getResources().getString(R.string.ST03)+"  "+ST03;

                        byte ST04 = bFromPro[45];
                        adapterData[13] = getResources().getString(R.string.ST04)+"  "+ST04;

                        byte ST05 = bFromPro[46];
                        adapterData[14] = getResources().getString(R.string.ST05)+"  "+ST05;

                        byte ST06 = bFromPro[47];
                        adapterData[15] = getResources().getString(R.string.ST06)+"  "+ST06;

                        byte ST07 = bFromPro[48];
                        adapterData[16] = getResources().getString(R.string.ST07)+"  "+ST07;

                        byte ST16 = bFromPro[57];
                        adapterData[17] = getResources().getString(R.string.ST16)+"  "+ST16;

                        // A new adapter over the same array is built on every accepted second
                        // reply, showing all 18 rows, including those kept from earlier polls.
                        arrayAdapter = new ArrayAdapter<>(mContext,R.layout.simple_item,R.id.tv_simple,adapterData);
                        lv_issue_test.setAdapter(arrayAdapter);
                        ListViewUtil.setListViewHeightBasedOnChildren(lv_issue_test);
                    }
                }else {
                    if(requestPoint==1){
                        requestMaster();
                    }
                }
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_issue;
    }
}
