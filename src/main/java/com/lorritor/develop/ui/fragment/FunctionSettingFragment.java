/*
 * Settings screen with two lists: a battery section whose three values are read from the connected
 * device, and a system section for burning, registration or password change, alias, reconnect and
 * about. While the fragment is resumed, a Timer sends a query every 1600 ms if isQuery is true,
 * and records the frame's sequence string before sending. The broadcast receiver passes query
 * replies to mHandler, which accepts only a reply with that sequence and writes type, capacity and
 * low-voltage point into batteryAdapter. Tapping a battery row opens an editor for a result, and
 * upDataPoint tells onActivityResult which row the returned value belongs to.
 */
package com.lorritor.develop.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.RequestDataModel;
import com.lorritor.develop.model.ShowItemModel;
import com.lorritor.develop.model.db.DBBLEModel;
import com.lorritor.develop.myinterface.OnFunctionListener;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.AboutActivity;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.ui.activity.BatteryParamSettingActivity;
import com.lorritor.develop.ui.activity.FileChooseWebActivity;
import com.lorritor.develop.ui.activity.FunctionBurnActivity;
import com.lorritor.develop.ui.activity.RegisterActivity;
import com.lorritor.develop.ui.activity.UpdatePwdActivity;
import com.lorritor.develop.ui.activity.WaySelectActivity;
import com.lorritor.develop.ui.adapter.ShowItemAdapter;
import com.lorritor.develop.ui.view.DialogBTAlias;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.BluetoothUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.ListViewUtil;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PermissionsCheckerUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.lorritor.develop.util.VersionUtil;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import butterknife.Bind;

public class FunctionSettingFragment extends BaseFragment {
    /**
     * Bound by FunctionSettingFragment$$ViewBinder; holds the three battery rows built in
     * initData.
     */
    @Bind(R.id.lv_setting_battery)
    ListView lv_setting_battery;
    @Bind(R.id.lv_setting_system)
    ListView lv_setting_system;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed with every BatteryParamSettingActivity launch and matched in
     * onActivityResult.
     */
    private static final int START_BATTERY_PARAM = 0x3e8;

    /**
     * Milliseconds between ticks of the Timer started in onResume.
     */
    private static final long REFRESH_PERIOD = 1600;
    /**
     * Set by each newInstance call to the fragment it just built; a later call replaces it.
     */
    private static FunctionSettingFragment instance;
    /**
     * Saved Bluetooth address, read at the end of initData; used for queries, the connect request
     * and the alias lookup.
     */
    String deviceAddress;
    /**
     * Gates all three battery rows in doBatteryItemClick; when false, taps on them do nothing.
     */
    private boolean batteryEnable = true;
    private String mParam1;
    private String mParam2;
    private OnFunctionListener mListener;
    /**
     * Last values parsed by mHandler from a query reply, passed as the "data" extra when a row is
     * edited; null until a reply has arrived.
     */
    private String mBatteryType;
    private String mBatteryCapacity;
    private String mBatteryLowVoltage;
    /**
     * Byte at index 24 of the parsed reply body, passed as the "range" extra to the low-voltage
     * editor; 0 until a reply has arrived.
     */
    private byte dcVoltagePosition;
    private ShowItemAdapter batteryAdapter;
    /**
     * Row index, 0 to 2, of the last opened battery editor, so onActivityResult knows which row to
     * update.
     */
    private int upDataPoint;
    /**
     * Sequence string of the last query sent by requestSystemHeadData; mHandler drops replies
     * whose sequence differs.
     */
    private String sequenceString;
    private PermissionsCheckerUtil mPermissionsChecker;
    /**
     * Request code for the Bluetooth and location permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_BT = 101;
    /**
     * Created in onResume and cancelled in onPause, so queries only run while the fragment is
     * resumed.
     */
    private Timer tim;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FunctionSettingFragment.
     */
    public static FunctionSettingFragment newInstance(String param1, String param2) {
        // Keeps the new fragment in the static instance field as well as returning it.
        instance = new FunctionSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    public FunctionSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the empty constructor is used directly, both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The checker must exist before checkBluettoth can run; initData then builds both lists
        // and reads deviceAddress.
        mPermissionsChecker = new PermissionsCheckerUtil(mContext);
        initData();
        // When fromFile is non-empty, behaves as if the first system row was tapped, opening the
        // burn or file-choose screen at once.
        if (!TextUtils.isEmpty(DeviceApplication.getInstantce().fromFile)) {
            doSytemItemClick(0);
        }

        // Listens for the action returned for type "0031" and for the services-discovered action,
        // which makes the receiver send a connect request to deviceAddress.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0031").getAction());
        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initAllMembersView; onPause and onResume also unregister
        // and register this same receiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached context and casts the host to BaseActivity; a host that is not a
        // BaseActivity fails here with ClassCastException.
        if (context != null) {
            mContext = context;
            mActivity = (BaseActivity) getActivity();
        }
        // The host must implement OnFunctionListener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFunctionListener) {
            mListener = (OnFunctionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("setting onPause   执行");
        // Stops broadcast delivery and the periodic query; onResume restores both with a new
        // Timer, because a cancelled Timer cannot be scheduled again.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        tim.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("setting onResume   执行");
        // This filter holds the actions returned for types "0031", "0041" and "0051"; the
        // services-discovered action from initAllMembersView is not in it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0031").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
        tim = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread; a query goes out only while isQuery is true,
                // otherwise the tick does nothing.
                if (isQuery) {
                    LogUtil.d("setting 开始查询");
                    requestSystemHeadData();
                }
            }
        };
        // First tick after 50 ms, then one every REFRESH_PERIOD (1600 ms).
        tim.schedule(tt, 50, REFRESH_PERIOD);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the host; code that uses mContext or mActivity after this sees
        // null.
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_setting;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("结果");
        // A cancelled or failed editor leaves the rows unchanged.
        if (resultCode != mActivity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case START_BATTERY_PARAM:
                if (data != null) {
                    String upData = data.getStringExtra("upData");
                    if (!TextUtils.isEmpty(upData)) {
                        // Only the capacity and low-voltage rows take the returned value; a result
                        // for row 0 changes nothing shown. For row 2, "12" becomes "12.0V" through
                        // Double.parseDouble, and a non-numeric value throws
                        // NumberFormatException.
                        if (upDataPoint == 1) {
                            batteryAdapter.getItem(upDataPoint).setItemValue(upData + "AH");
                        } else if (upDataPoint == 2) {
                            batteryAdapter.getItem(upDataPoint).setItemValue(Double.parseDouble(upData) + "V");
                        }
                        batteryAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    private void initData() {

        // Battery rows get ids 0 to 2 matching their positions, which doBatteryItemClick,
        // onActivityResult and mHandler address by index; their values stay empty until a reply
        // arrives.
        List<ShowItemModel> batteryList = new ArrayList<>();
        ShowItemModel model1 = new ShowItemModel();
        model1.setId(0);
        model1.setResourceId(R.mipmap.nav_battery_selected);
        model1.setIsHaveArrow(true);
        model1.setItemName(mContext.getResources().getString(R.string.setting_battery_type));
        model1.setItemValue("");
        batteryList.add(model1);
        ShowItemModel model2 = new ShowItemModel();
        model2.setId(1);
        model2.setResourceId(R.mipmap.nav_battery);
        model2.setIsHaveArrow(true);
        model2.setItemName(mContext.getResources().getString(R.string.setting_battery_ah_param));
        model2.setItemValue("");
        batteryList.add(model2);
        ShowItemModel model3 = new ShowItemModel();
        model3.setId(2);
        model3.setResourceId(R.mipmap.nav_battery);
        model3.setIsHaveArrow(true);
        model3.setItemName(mContext.getResources().getString(R.string.setting_battery_ah_point));
        model3.setItemValue("");
        batteryList.add(model3);

        batteryAdapter = new ShowItemAdapter(mContext, batteryList, 1);
        lv_setting_battery.setAdapter(batteryAdapter);
        // Called after setAdapter so the height is computed from the rows just attached.
        ListViewUtil.setListViewHeightBasedOnChildren(lv_setting_battery);

        lv_setting_battery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doBatteryItemClick(position);
            }
        });


        // System rows get ids 0 to 4 matching the positions handled in doSytemItemClick.
        List<ShowItemModel> systemList = new ArrayList<>();
        ShowItemModel model4 = new ShowItemModel();
        model4.setId(0);
        model4.setResourceId(R.mipmap.burn);
        model4.setItemName(mContext.getString(R.string.setting_system_burn));
        model4.setItemValue("");
        model4.setIsHaveArrow(true);
        systemList.add(model4);

        DeviceApplication.getInstantce().getSpUtil();
        String userName = PreferencesUtil.getString(mContext, "preferences_okntc", "userName");
        ShowItemModel model5 = new ShowItemModel();
        model5.setId(1);
        // Same test as position 1 in doSytemItemClick: a stored name of "admin" or an empty one
        // shows the register row, any other the change-password row, so label and action match.
        if ("admin".equals(userName) || userName.equals("")) {
            model5.setItemName(mContext.getString(R.string.setting_system_register));
            model5.setResourceId(R.mipmap.register);
        } else {
            model5.setItemName(mContext.getString(R.string.ble_update_pwd));
            model5.setResourceId(R.mipmap.update_password);
        }

        model5.setItemValue("");
        model5.setIsHaveArrow(true);
        systemList.add(model5);

        ShowItemModel model8 = new ShowItemModel();
        model8.setId(2);
        model8.setResourceId(R.mipmap.bluetooth);
        model8.setItemName(mContext.getString(R.string.setting_system_set_alias));
        model8.setItemValue("");
        model8.setIsHaveArrow(true);
        systemList.add(model8);

        ShowItemModel model6 = new ShowItemModel();
        model6.setId(3);
        model6.setResourceId(R.mipmap.bluetooth);
        model6.setItemName(mContext.getString(R.string.setting_system_connect_other));
        model6.setItemValue("");
        model6.setIsHaveArrow(true);
        systemList.add(model6);
        ShowItemModel model7 = new ShowItemModel();
        model7.setId(4);
        model7.setResourceId(R.mipmap.nav_issue);
        model7.setItemName(mContext.getString(R.string.setting_system_about));
        model7.setItemValue("V" + VersionUtil.getVersionName(mContext));
        model7.setIsHaveArrow(true);
        systemList.add(model7);


        ShowItemAdapter systemAdapter = new ShowItemAdapter(mContext, systemList, 1);
        lv_setting_system.setAdapter(systemAdapter);
        ListViewUtil.setListViewHeightBasedOnChildren(lv_setting_system);

        lv_setting_system.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                     @Override
                                                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                         doSytemItemClick(position);
                                                     }
                                                 }
        );
        DeviceApplication.getInstantce().getSpUtil();
        // deviceAddress is only set once initData finishes; the receiver, the queries and the
        // alias dialog read it.
        deviceAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
    }

    /**
     * Each case stores the row in upDataPoint, then launches the editor with that row as "type"
     * and its last value as "data"; positions outside 0 to 2 do nothing.
     */
    private void doBatteryItemClick(int i) {
        Intent intent = new Intent(mContext, BatteryParamSettingActivity.class);
        switch (i) {
            case 0:
                if (!batteryEnable)
                    return;
                upDataPoint=i;
                intent.putExtra("type", i);
                intent.putExtra("data", mBatteryType);
                ActivityUtil.getInstance().startResult(mActivity, intent, START_BATTERY_PARAM);
                break;
            case 1:
                if (!batteryEnable)
                    return;
                upDataPoint=i;
                intent.putExtra("type", i);
                intent.putExtra("data", mBatteryCapacity);
                ActivityUtil.getInstance().startResult(mActivity, intent, START_BATTERY_PARAM);
                break;
            case 2:
                if (!batteryEnable)
                    return;
                upDataPoint=i;
                intent.putExtra("type", i);
                // Only the low-voltage editor also gets the range byte from the last reply.
                intent.putExtra("range", dcVoltagePosition);
                intent.putExtra("data", mBatteryLowVoltage);
                ActivityUtil.getInstance().startResult(mActivity, intent, START_BATTERY_PARAM);
                break;
        }
    }

    /**
     * Maps a type byte to a label by array index: 1 gives "AGM", 7 gives "Flooded"; 0, negative
     * values and values of 8 or more give an empty string.
     */
    private String batteryTypeNumber2String(byte number) {
        String batteryType = "";
        String[] target = new String[]{
                "",
                "AGM",
                "GEL",
                "Traction",
                "Semi-Traction",
                "Lead-carbon",
                "LFP",
                "Flooded"};
        if (number >= target.length || number < 0)
            return batteryType;
        else
            batteryType = target[number];
        return batteryType;
    }

    /**
     * Handles a system-row tap by position; also called with 0 from initAllMembersView.
     */
    private void doSytemItemClick(int position) {
        Intent intent = new Intent();
        switch (position) {

            case 0:
                DeviceApplication.getInstantce().getSpUtil();
                String address = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

                // Device version 1 opens FunctionBurnActivity, any other value
                // FileChooseWebActivity; both get the saved address.
                if (DeviceApplication.getInstantce().getDeviceversion()==1)
                    intent.setClass(mContext, FunctionBurnActivity.class);
                else
                    intent.setClass(mContext, FileChooseWebActivity.class);
                intent.putExtra("address", address);
                ActivityUtil.getInstance().start(mActivity, intent);
                break;
            case 1:
                DeviceApplication.getInstantce().getSpUtil();
                String userName = PreferencesUtil.getString(mContext, "preferences_okntc", "userName");

                DeviceApplication.getInstantce().getSpUtil();
                String registerAddress = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");

                DeviceApplication.getInstantce().getSpUtil();
                String temConnectName = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothName");

                // The register screen gets the saved address, the saved name and type 1; the
                // change-password screen gets no extras.
                if (!"admin".equals(userName) && !userName.equals("")) {
                    intent.setClass(mContext, UpdatePwdActivity.class);
                } else {
                    intent.setClass(mContext, RegisterActivity.class);
                    intent.putExtra("registerAddress", registerAddress);
                    intent.putExtra("temConnectName", temConnectName);
                    intent.putExtra("type", 1);
                }

                ActivityUtil.getInstance().start(mActivity, intent);
                break;
            case 2:
                showSetBTAlias();
                break;
            case 3:
                // Reconnecting starts only after the user confirms; cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.ble_connect_other_cue);
                builder.setPositiveButton(R.string.ble_disconnect_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkBluettoth();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ble_disconnect_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
                break;
            case 4:
                intent.setClass(mContext, AboutActivity.class);
                ActivityUtil.getInstance().start(mActivity, intent);
                break;
        }
    }

    private void showSetBTAlias() {
        final DialogBTAlias dialog = new DialogBTAlias(mContext);
        // Looks up stored aliases by deviceAddress; the first match, if any, fills the dialog and
        // is the row updated later.
        final List<DBBLEModel> dbbleModelList = DBBLEModel.find(DBBLEModel.class, "address = ?", deviceAddress);
        //first time open , show default content
        if (dbbleModelList != null && dbbleModelList.size() > 0) {
            dialog.setContent(dbbleModelList.get(0).getAlias());
        }
        //set the botton on the dialog box click events
        dialog.setNegativeButton(getText(R.string.bt_cancel).toString(), new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getText(R.string.bt_ok).toString(), new View.OnClickListener() {
            public void onClick(View v) {
                String content = dialog.getContent();

                // An empty entry shows a toast and returns without dismissing, so the user can
                // type again.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(mContext, R.string.et_empty);
                    return;
                }
                // With no stored row a new DBBLEModel is saved; otherwise only the first matching
                // row is updated.
                if (dbbleModelList == null || dbbleModelList.size() == 0) {
                    DBBLEModel dbbleModel = new DBBLEModel(deviceAddress, content);
                    dbbleModel.save();
                } else {
                    DBBLEModel dbbleModel = dbbleModelList.get(0);
                    dbbleModel.setAlias(content);
                    dbbleModel.update();
                }
                dialog.dismiss();
            }
        });
    }

    private void checkBluettoth() {
        // All four permissions are requested together if any is missing; the outcome arrives in
        // onRequestPermissionsResult.
        String[] permissionsBT = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

        if (mPermissionsChecker.lacksPermissions(permissionsBT)) {
            ActivityCompat.requestPermissions(mActivity, // 请求权限
                    permissionsBT, PERMISSION_REQUEST_BT);
        } else {
            startBT();
        }
    }

    private void startBT() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gets a toast and nothing else.
        if (bluetoothAdapter == null) {
            ToastUtil.show(mContext, R.string.error_bluetooth_not_supported);
        } else {
            // If Bluetooth is off it is only switched on here; the disconnect and device selection
            // happen on a later tap, once the adapter reports enabled.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            } else {
                DeviceApplication.getInstantce().getSpUtil();
                String address = PreferencesUtil.getString(mContext, "preferences_okntc", "bluetoothAddress");
                //断开当前连接：
                LeProxy.getInstance().disconnect(address);
                //选择其他设备连接
                Intent connectOtherIntent = new Intent(mContext, WaySelectActivity.class);
                connectOtherIntent.putExtra("type", 0);
                connectOtherIntent.putExtra("connectOther", true);
                // WaySelectActivity gets type 0 and connectOther true, and is opened through
                // removeAllAndStartIntent instead of the plain start used elsewhere.
                ActivityUtil.getInstance().removeAllAndStartIntent(mActivity, connectOtherIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_BT:
                // startBT runs only if every result is PERMISSION_GRANTED; one denial stops it,
                // and an empty results array leaves success true.
                boolean success = true;
                for (int gResult : grantResults) {
                    if (gResult != PackageManager.PERMISSION_GRANTED) {
                        success = false;
                        break;
                    }
                }
                if (success)
                    startBT();
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            // After services are discovered, a connect request goes to the saved deviceAddress,
            // not to any address carried in the intent.
            if (intent.getAction().equals(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED")){
                BluetoothUtil.getInstance().sendConnectRequest(mContext,deviceAddress,0);
            }else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_CONFIG_RESPONSE")) {

                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");

                CommonResponseBody body = new CommonResponseBody();

                // A result of 0 shows the success toast and 0x06 a specific error toast; any other
                // code shows nothing.
                int isSuc = ResponseUtil.isSuccess(body, value);
                LogUtil.d("收到了广播");

                if (isSuc == 0) {
                    ToastUtil.show(mContext, R.string.ammend_suc);
                } else if (isSuc == 0x06) {
                    ToastUtil.show(mContext, R.string.error_0006);
                }
            }  else if (intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")) {

                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                // Query replies go to mHandler as message 1 instead of being parsed in the
                // receiver.
                Message msg=new Message();
                msg.what=1;
                msg.obj=value;
                mHandler.sendMessage(msg);
            }
        }


    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Bytes 5 to 8 of the unescaped frame hold the sequence to match, so fewer
                    // than 9 bytes are dropped.
                    byte[]sourcePdu=new byte[4];
                    byte[] response = (byte[]) msg.obj;
                    if (response == null || response.length < 1)
                        break;
                    CrystalProtocol cp = new CrystalProtocol();
                    // Unescapes the frame starting after its first byte; an empty reply is dropped
                    // before this.
                    response = cp.befoeEscape(response, 1, response.length - 1);
                    if (response == null || response.length < 9)
                        break;
                    for (int i=0;i<4;i++){
                        sourcePdu[i]=response[i+5];
                    }
                    String sourcePduString=cp.getStringFromBytesArray(sourcePdu);
                    // only accept the response to the last sent query
                    if (sourcePduString.equals(sequenceString)) {
                        // Success is judged on the raw bytes in msg.obj, not on the unescaped
                        // copy.
                        int isSuc = ResponseUtil.isSuccess(new CommonResponseBody(), (byte[]) msg.obj);
                        if (isSuc == 0) {
                            response = new CrystalProtocol().parseProtocolBody(response);
                            // The parsed body must reach index 24, the last byte read below, so
                            // shorter bodies are ignored.
                            if (response == null || response.length < 25)
                                break;
                            // Body index 9 is the type byte, 10 and 11 the capacity, 13 and 14 the
                            // low-voltage point, 24 the range byte.
                            mBatteryType = batteryTypeNumber2String(response[9]);
                            batteryAdapter.getItem(0).setItemValue(mBatteryType);
                            byte[] sb = new byte[2];
                            sb[0] = response[10];
                            sb[1] = response[11];
                            // Capacity is the short built from bytes 10 and 11 by
                            // BytesUtil.byte2short, shown with an AH suffix.
                            mBatteryCapacity = String.valueOf(BytesUtil.byte2short(sb));
                            batteryAdapter.getItem(1).setItemValue(mBatteryCapacity + "AH");

                            sb[0] = response[13];
                            sb[1] = response[14];
                            // The low-voltage point is that short divided by 10 as a double: 125
                            // gives "12.5", shown as 12.5V.
                            mBatteryLowVoltage = String.valueOf(((double) BytesUtil.byte2short(sb)) / 10);
                            batteryAdapter.getItem(2).setItemValue(mBatteryLowVoltage + "V");
                            dcVoltagePosition = response[24];

                            // One refresh after all three rows and the range byte are set.
                            batteryAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    private void requestSystemHeadData() {
        // Hex "0050" parses to 80, which is passed as the operator id.
        short operatorId = Short.parseShort("0050", 16);
        RequestDataModel requestData = new RequestDataModel("FFFF", "0003", "0009");
        CrystalProtocol cp = new CrystalProtocol();
        // Builds the escaped frame from the protocol version, 0, the operator id and the bytes of
        // requestData's hex string.
        byte[] data = cp.getEscapedSendData(Constants.Cystal_VERSION, 0, operatorId, DataUtil.hexToByteArray(requestData.toString()));

        // The sequence is recorded before sending, so a reply that arrives at once can already be
        // matched in mHandler.
        forSequenceString(cp);

        // The frame is not resent here; the next timer tick sends another query.
        LeProxy.getInstance().sendBatchWithoutResend(deviceAddress, data, false);
    }

    /**
     * Copies the frame's sequence string into sequenceString, the value mHandler compares replies
     * with, and returns it.
     */
    private String forSequenceString(CrystalProtocol cp) {
        sequenceString = cp.getSequenceString();
        return sequenceString;
    }

}
