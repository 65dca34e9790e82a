/*
 * Shows one row per device unit with its version, plus a last row for the app itself. On start it
 * registers a local receiver, shows any equipment list already cached in the application, and
 * sends an equipment-tree query over BLE. Replies go from the receiver to mHandler, which accepts
 * only the reply whose sequence matches the last query. It stores the parsed list in the
 * application and rebuilds the rows. A failed reply schedules another query after 1600 ms, so
 * queries repeat until one succeeds or the activity is destroyed.
 */
package com.lorritor.develop.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.AboutItemModel;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.model.EquipmentModel;
import com.lorritor.develop.model.RequestDataModel;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.adapter.AboutItemAdapter;
import com.lorritor.develop.ui.view.DialogLoad;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.EquipmentTreeUtil;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.VersionUtil;
import com.ble.api.DataUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统信息界面
 * 展示设备各个单元的版本信息
 */
public class AboutActivity extends BaseActivity {

    TextView tv_head_base3_title;
    ListView lv_about;
    private AboutItemAdapter aboutItemAdapter;
    private String deviceAddress;
    private DialogLoad dialogLoadInit;
    /**
     * Sequence of the most recent query, set by forSequenceString and compared with each reply so
     * that stale replies are dropped.
     */
    private String sequenceString = "";

    // 单元编号 -> 单元名称
    Map<String,String> versionMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initData();
    }

    private void initData() {

        versionMap.put("FFFF",getResources().getString(R.string.about_os));
        versionMap.put("0001",getResources().getString(R.string.about_ccs));
        versionMap.put("0003",getResources().getString(R.string.about_combi));
        versionMap.put("0004",getResources().getString(R.string.about_medu));
        versionMap.put("0005",getResources().getString(R.string.about_spctrl));
        versionMap.put("0006",getResources().getString(R.string.about_splcd));
        versionMap.put("0007",getResources().getString(R.string.about_crystal));
        versionMap.put("000A",getResources().getString(R.string.about_lcm10));
        // Same key as the line above, so this put replaces it and 000A shows the about_rs32 name.
        versionMap.put("000A",getResources().getString(R.string.about_rs32));
        versionMap.put("000B",getResources().getString(R.string.about_cmp));
        versionMap.put("000C",getResources().getString(R.string.about_lcm15));
        versionMap.put("000D",getResources().getString(R.string.about_master));
        versionMap.put("000E",getResources().getString(R.string.about_dx));
        versionMap.put("000F",getResources().getString(R.string.about_ddx));
        versionMap.put("0012",getResources().getString(R.string.about_switch));


        // Runs after setContentView in onCreate, so the bound title view is already set.
        tv_head_base3_title.setText(R.string.setting_system_about);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").
                getAction());
        // Registered before the first query is sent so its reply is not missed; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        DeviceApplication.getInstantce().getSpUtil();
        deviceAddress = PreferencesUtil.getString(this, "preferences_okntc", "bluetoothAddress");

        // Cached models from an earlier query are shown at once, and the query below still runs to
        // refresh them.
        if (DeviceApplication.getInstantce().getEquipmentModels()!=null) {
            initAboutData();
        }
        queryEquipmentTree();
    }

    private void initAboutData() {

        List<EquipmentModel> equipmentModelList = DeviceApplication.getInstantce().getEquipmentModels();
        if (equipmentModelList==null) {
            LogUtil.d("equipmentModelList空了");
            return;
        }
        List<AboutItemModel> aboutItemModels = new ArrayList<>();
        int i = 0;
        byte[] segmentIdHead = new byte[2];

        // Row ids are list indices from 0 to size-1, and the app row added after the loop takes id
        // size.
        for (i=0;i<equipmentModelList.size();i++) {
            AboutItemModel aboutItemModel = new AboutItemModel();
            aboutItemModel.setId(i);
            EquipmentModel equipmentModel = equipmentModelList.get(i);

            // Only the first two segment-id bytes choose the unit name, so getSegmentId must hold
            // at least two bytes.
            segmentIdHead[0] = equipmentModel.getSegmentId()[0];
            segmentIdHead[1] = equipmentModel.getSegmentId()[1];

            CrystalProtocol cp = new CrystalProtocol();
            String segmentIdHex = cp.getStringFromBytesArray(segmentIdHead);
            LogUtil.d("lyy", "segmentId:|" + segmentIdHex + "|");

            // The first four characters, uppercased, are the lookup key into versionMap; a code
            // absent from the map leaves the row's name null.
            String seg = cp.getStringFromBytesArray(segmentIdHead).substring(0, 4).toUpperCase();
            aboutItemModel.setVersionName(versionMap.get(seg));

            byte[] versionId = equipmentModel.getVersionId();

            try {
                // The version bytes are shown as UTF-8 text; the 1.0 fallback applies only if that
                // charset is reported unsupported.
                String verStr = new String(versionId, "utf-8");
                LogUtil.d("lyy", "   "+verStr);
                aboutItemModel.setVersionCode(verStr);
            } catch (UnsupportedEncodingException e) {
                aboutItemModel.setVersionCode("1.0");
                e.printStackTrace();
            }
            aboutItemModels.add(aboutItemModel);
        }

        AboutItemModel aboutItemModel = new AboutItemModel();
        aboutItemModel.setId(equipmentModelList.size());
        aboutItemModel.setVersionName(getResources().getString(R.string.about_app));
        aboutItemModel.setVersionCode(VersionUtil.getVersionName(this));
        aboutItemModels.add(aboutItemModel);

        // A new adapter is built on every call, replacing any rows shown before.
        aboutItemAdapter = new AboutItemAdapter(this,aboutItemModels);
        lv_about.setAdapter(aboutItemAdapter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData. A retry still waiting and the loading dialog go too.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        mHandler.removeCallbacksAndMessages(null);
        if (dialogLoadInit != null) {
            dialogLoadInit.closeProgress();
        }
        super.onDestroy();
    }

    /**
     * Wired to the back header by the view binder; other ids are ignored.
     */
    public void onClick(View v) {
        if (v.getId()==R.id.ll_head_base3_back) {
            onBackPressed();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only replies with this exact action are forwarded, and their data bytes are posted
            // to mHandler as message 1 so parsing runs on the thread that created mHandler rather
            // than inside onReceive.
            if(intent != null){
                if(intent.getAction() != null){
                    if(intent.getAction().equals(".OKNTC.ACTION_COMMEND_QUERY_RESPONSE")){
                        intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                        intent.getStringExtra(".LeProxy.EXTRA_UUID");
                        byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                        Message message=new Message();
                        message.what=1;
                        message.obj=data;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
    };

    /**
     * Message 1 carries a raw reply and message 2 starts a new query; together with
     * queryEquipmentTree they form the retry loop.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    byte[] responseData = (byte[]) msg.obj;
                    byte[] seq = new byte[4];

                    //c.处理响应的数据，解析
                    CrystalProtocol cryst = new CrystalProtocol();
                    // Unescaping skips byte 0 and covers the remaining length-1 bytes; the reply's
                    // sequence is then bytes 5 to 8 of the unescaped frame.
                    byte[] unescapedData = cryst.befoeEscape(responseData,
                            1,
                            (responseData.length-1));
                    System.arraycopy(unescapedData,5,
                            seq,0,4);

                    // A reply whose sequence differs from the last query's is dropped without
                    // notice, so a late reply to an earlier query is not processed.
                    String responseSequence = cryst.getStringFromBytesArray(seq);
                    if (!responseSequence.equals(sequenceString)) {
                        return;
                    }
                    CommonResponseBody commonRS = new CommonResponseBody();
                    // Zero from isSuccess counts as success; any other result takes the retry
                    // branch.
                    if (ResponseUtil.isSuccess(commonRS, responseData) == 0) {
                        //如果成功
                        if (dialogLoadInit != null) {
                            dialogLoadInit.closeProgress();
                        }
                        byte[] bodyData = cryst.parseProtocolBody(unescapedData);
                        //d.拿到响应数据按照协议去除多余数据，只保留body数据,再解析body里的格式做别的业务
                        EquipmentTreeUtil eq = new EquipmentTreeUtil();
                        // The first 9 body bytes are skipped. A body of 20 bytes yields 11 data
                        // bytes, while a body shorter than 9 yields an empty array and no copy.
                        byte[] data = new byte[Math.max(bodyData.length - 9, 0)];
                        if (bodyData.length >= 9) {
                            System.arraycopy(bodyData, 9, data, 0, data.length);
                        }
                        //e.做响应数据的实际业务(处理body数据)
                        List<EquipmentModel> equipmentModelList = eq.parseEquipmentData(data);
                        // A null parse result ends handling with the dialog already closed and no
                        // retry scheduled.
                        if (equipmentModelList == null) {
                            return;
                        }
                        boolean isParseSuccess = false;

                        // The cached list is replaced only if none exists or the new one is
                        // longer. With 3 cached and 5 parsed the rows are rebuilt; with 3 cached
                        // and 3 parsed nothing changes.
                        if (DeviceApplication.getInstantce().getEquipmentModels()==null ||
                                DeviceApplication.getInstantce().getEquipmentModels().size()<equipmentModelList.size()) {
                            DeviceApplication.getInstantce().setEquipmentModels(equipmentModelList);

                            isParseSuccess = true;
                        }

                        if (isParseSuccess) {
                            initAboutData();
                        }

                    } else {
                        //如果出错设置时间延迟再次请求
                        mHandler.sendEmptyMessageDelayed(2, 1600L);
                        return;
                    }

                    break;
                case 2:
                    // Retry step: sends a fresh query, which also resets the expected sequence.
                    queryEquipmentTree();
                    break;
            }
        }
    };

    private void queryEquipmentTree() {
        // 0050 read as hex gives command id 0x50, that is 80.
        short commandId =  Short.parseShort("0050",16);
        RequestDataModel model = new RequestDataModel("FFFF","0200","0200");

        CrystalProtocol cp = new CrystalProtocol();
        // The request payload is the model's string form, converted from hex to bytes before
        // framing.
        byte[] sendData = cp.getEscapedSendData(Constants.Cystal_VERSION, 0x00, commandId, DataUtil.hexToByteArray(model.toString()));

        // Read from the same CrystalProtocol instance after it built the frame, so the handler can
        // match the reply.
        forSequenceString(cp);
        try {
            // An interrupted send is only logged, and the dialog logic below still runs.
            LeProxy.getInstance().sendBatch(deviceAddress, sendData,false,3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The loading dialog appears only when no equipment list is cached yet. It is created
        // once, reused after that, and not shown twice.
        if (DeviceApplication.getInstantce().getEquipmentModels()==null) {
            if (dialogLoadInit==null) {
                dialogLoadInit = new DialogLoad(this,null);
            }
            if (!dialogLoadInit.isShowProgress()) {
                dialogLoadInit.showProgress();
            }
        }
    }

    private String forSequenceString(CrystalProtocol cp) {
        // Stores the sequence in the field that mHandler checks.
        sequenceString = cp.getSequenceString();
        return sequenceString;
    }
}
