/*
 * Lets the user pick a protocol command, enter its payload in hex, send it as an escaped frame to
 * the Bluetooth LE device whose address came in the launching intent, and see the reply decoded. A
 * payload is entered in a separate hex-input screen that returns its result through
 * onActivityResult. sendData builds the frame with the shared CrystalProtocol object, fills the
 * display fields and sends through LeProxy. Replies arrive as local broadcasts, which are
 * registered only between onResume and onPause. The receiver passes each reply to mHandler, which
 * shows the raw, unescaped and head-plus-body forms and parses the body only when the CRC16
 * matches.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CRC16Util;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.BluetoothUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.ToastUtil;
import com.ble.api.DataUtil;

public class BluetoothServiceActivity extends BaseActivity {

    // 请求码——选择十六进制输入界面
    private static final int REQ_HEX_INPUT  = 0x0003;

    @Bind(R.id.s_bluetooth_service_command)
    Spinner s_bluetooth_service_command;//发送的命令类型
    @Bind(R.id.et_bluetooth_service_command_data) // 协议命令 --> 十六进制输入
    EditText et_bluetooth_service_command_data;//协议命令
    @Bind(R.id.et_bluetooth_service_timestamp)
    EditText et_bluetooth_service_timestamp;//发送的时间戳
    @Bind(R.id.et_bluetooth_service_sequence)
    EditText et_bluetooth_service_sequence;//发送的流水号
    @Bind(R.id.et_bluetooth_service_protocol)
    EditText et_bluetooth_service_protocol;//发送的协议内容
    @Bind(R.id.et_bluetooth_service_string)
    EditText et_bluetooth_service_string;//发送的源数据
    @Bind(R.id.et_bluetooth_service_notify)
    EditText et_bluetooth_service_notify;//返回的转义的协议内容
    @Bind(R.id.bt_bluetooth_service_send)
    Button bt_bluetooth_service_send;//发送按钮
    @Bind(R.id.et_bluetooth_service_string_before)
    EditText et_bluetooth_service_string_before;//返回的转义前源数据
    @Bind(R.id.et_bluetooth_service_protocol_before)
    EditText et_bluetooth_service_protocol_before;//返回的协议内容
    @Bind(R.id.bt_bluetooth_update_pwd)
    Button bt_bluetooth_update_pwd;
    @Bind(R.id.bt_bluetooth_burn_file)
    Button bt_bluetooth_burn_file;

    /**
     * One protocol instance serves both directions: sendData builds outgoing frames with it, and
     * mHandler uses it to unescape, check and parse replies.
     */
    CrystalProtocol crystalProtocol = new CrystalProtocol();
    private ArrayAdapter commandAdapter;
    private String deviceAddress;
    private LeProxy mLeProxy;
    /**
     * Holds the command names from R.array.ble_commend_type. The spinner shows them, and isControl
     * compares the selected item with entries 1 and 2.
     */
    String[] data;
    int i = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_service);
        // Target device address, used for sending, the connect request, the pages opened from
        // here, and disconnecting in onDestroy.
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        mLeProxy = LeProxy.getInstance();
        // initData uses the bound spinner and EditText fields, so they must already be bound when
        // onCreate reaches this call.
        initData();
    }

    private void initData(){
        data = getResources().getStringArray(R.array.ble_commend_type);
        commandAdapter = new ArrayAdapter<String>(this,R.layout.spinner_command,data);//把内容加载到适配器中
        commandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设置下拉摁钮
        s_bluetooth_service_command.setAdapter(commandAdapter);//适配器和控件绑定
        s_bluetooth_service_command.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first command type gets a payload prefilled with zeros, while every other
                // type starts empty. The loop runs for j = 0 to 63 and appends "00" each time,
                // giving 128 hex characters, which is 64 bytes once parsed.
                if(i==0){
                    StringBuilder builder = new StringBuilder();
                    for (int j=0; j<32*2; j++) { // 64个字节，每个"00"代表一个字节
                        builder.append("00");
                    }
                    String zeroHex = builder.toString();
                    et_bluetooth_service_command_data.setText(zeroHex);
                    // Puts the cursor after the last character of the new text.
                    et_bluetooth_service_command_data.setSelection(zeroHex.length());
                }else{
                    et_bluetooth_service_command_data.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {

            }
        });
        // 焦点变化时，启动16进制数输入界面
        et_bluetooth_service_command_data.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LogUtil.d("onFocusChange() - hasFocus=" + hasFocus);
                // Gaining focus opens the hex-input screen, and so does the click handled in
                // onClick. Between them, any way of reaching the box leads to the hex editor
                // rather than the keyboard.
                if (hasFocus) goHexInputActivity(); // 如果聚焦，跳转到十六进制输入页面
            }
        });
    }

    @OnClick({R.id.et_bluetooth_service_command_data, R.id.bt_bluetooth_service_send,R.id.bt_bluetooth_update_pwd,
    R.id.bt_bluetooth_burn_file})
    public void onClick(View view) {
        Intent it = null;
        switch (view.getId()) {
            case R.id.et_bluetooth_service_command_data:
                goHexInputActivity();
                break;
            case R.id.bt_bluetooth_service_send:
                sendData();
                break;
            case R.id.bt_bluetooth_update_pwd:
                // Both navigation buttons pass the same device address under the extra key
                // "address".
                it = new Intent(BluetoothServiceActivity.this,BluetoothOperationActivity.class);
                it.putExtra("address",deviceAddress);
                ActivityUtil.getInstance().start(BluetoothServiceActivity.this,it);
                break;
            case R.id.bt_bluetooth_burn_file:
                //启动刻录固件页面
                it = new Intent(BluetoothServiceActivity.this,BurnFileActivity.class);
                it.putExtra("address",deviceAddress);
                ActivityUtil.getInstance().start(BluetoothServiceActivity.this,it);
                break;
            default:
                break;
        }
    }
    // 跳转到另外一个页面的十六进制数输入页面
    private void goHexInputActivity() {
        Intent hexIntent = new Intent(this, HexInputActivity.class);
        // Passes a maximum length of 40 and the current text, so the hex editor opens with the
        // existing payload. Its result comes back in onActivityResult under REQ_HEX_INPUT.
        hexIntent.putExtra("extra_max_length", 40);
        hexIntent.putExtra("extra_hex_string", et_bluetooth_service_command_data.getText().toString());
        ActivityUtil.getInstance().startResult(this, hexIntent, REQ_HEX_INPUT);
    }

    // 发送数据
    private void sendData(){
        // This local array holds the frame being sent. It hides the data field that stores the
        // spinner names.
        byte[] data = null; // 要发送的有效部分的数据
        String dataValue = et_bluetooth_service_command_data.getText().toString().trim();
        // Stops before any frame is built or any field is changed when the payload is blank after
        // trimming.
        if(TextUtils.isEmpty(dataValue)){ // 如果发送的内容为空，
            ToastUtil.show(this,R.string.bluetooth_service_command_null);
            return;
        }
        String type = (String) s_bluetooth_service_command.getSelectedItem();
        type = type.substring(0,4); // 截取
        // The first four characters of the selected item are read as a hexadecimal command id. For
        // example, an item starting with "00A1" gives 0xA1, which is 161. A prefix above 7FFF, or
        // one that is not hex, makes Short.parseShort throw NumberFormatException.
        short commandId = Short.parseShort(type,16); // 解析16进制数
        // The payload hex is turned into bytes and wrapped with the version, the 0 argument and
        // the command id into an escaped frame. The time, sequence and head-and-body fields below
        // are read from crystalProtocol after this call.
        data = crystalProtocol.getEscapedSendData(Constants.Cystal_VERSION, 0, commandId, DataUtil.hexToByteArray(dataValue));
        // 1. 要显示的时间
        et_bluetooth_service_timestamp.setText(crystalProtocol.getSysTimeString());
        // 2. 要显示的流水号
        et_bluetooth_service_sequence.setText(crystalProtocol.getSequenceString());
        // 3. 要显示的协议内容
        et_bluetooth_service_protocol.setText(crystalProtocol.getHeadAndBodyString());
        // 4. 要显示的转义后的源数据
        et_bluetooth_service_string.setText(crystalProtocol.getStringFromBytesArray(data));
        // 5. 返回的内容，清空
        et_bluetooth_service_notify.setText("");
        this.i = 0;
        boolean sendSuc = false;
        try {
            // sendBatch can be interrupted. In that case sendSuc stays false and the failure toast
            // is shown.
            sendSuc = mLeProxy.sendBatch(deviceAddress,data,false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(sendSuc){
            ToastUtil.show(this,R.string.data_send_suc);
        }else{
            ToastUtil.show(this,R.string.data_send_error);
        }
    }
    /**
     * Opens the register page when the selected item equals data[1], or the login page when it
     * equals data[2]. Any other selection does nothing.
     */
    private void isControl(){
        String type = (String) s_bluetooth_service_command.getSelectedItem();
        if(type.equals(data[1])){//注册
            //启动注册页面
            Intent it = new Intent(BluetoothServiceActivity.this,RegisterActivity.class);
            it.putExtra("registerAddress",deviceAddress);
            it.putExtra("type",1);
            ActivityUtil.getInstance().start(BluetoothServiceActivity.this,it);
        }else if(type.equals(data[2])){//登录
            //启动登录页面
            Intent it = new Intent(BluetoothServiceActivity.this,BluetoothLoginActivity.class);
            it.putExtra("loginAddress",deviceAddress);
            ActivityUtil.getInstance().start(BluetoothServiceActivity.this,it);

        }
    }


    //数据通信广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            final String action = intent.getAction();
            // When LeProxy reports that services were discovered, a connect request is sent. Every
            // other registered action is treated as a data reply.
            if (action.equals(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED")){ // 找到服务
                BluetoothUtil.getInstance().sendConnectRequest(BluetoothServiceActivity.this,deviceAddress,0);
            }else {
                String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                final byte[] rcvData = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                // The reply bytes go to mHandler as message code 1, so the display and parsing
                // work happens in handleMessage. A missing data extra arrives there as null and is
                // ignored.
                Message msg =new Message();
                msg.what=1;
                msg.obj=rcvData;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * This Handler is created during activity construction with no explicit Looper, so it
     * processes messages on the thread that created the activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                /**
                 *  显示返回的内容
                 */
                //4.在收到响应内容之后，再把返回的内容做校验，如果对了则解析它，如果错了则不做解析处理
                byte[] rcvData = (byte[])msg.obj;
                if(crystalProtocol==null || rcvData == null){
                    return;
                }
                //1.显示返回的内容
                if(et_bluetooth_service_notify!=null){
                    et_bluetooth_service_notify.setText(crystalProtocol.getStringFromBytesArray(rcvData));
                }

                //2.校验CRC16和接收到的数据的CRC16
                byte[] beforeData = null;
                //2.1.转义前的源数据
                if(et_bluetooth_service_string_before!=null){
                    // Unescapes from index 1 up to length - 1, which leaves the first and last
                    // bytes of the received frame out of the result.
                    beforeData = crystalProtocol.befoeEscape(rcvData,1,rcvData.length-1);
                    et_bluetooth_service_string_before.setText(crystalProtocol.getStringFromBytesArray(beforeData));
                }
                //2.2.转义前协议内容
                byte[] beforeProtocol = null;
                if(et_bluetooth_service_protocol_before!=null && beforeData!=null){
                    beforeProtocol = crystalProtocol.parseProtocolHeadAndBody(beforeData);
                    et_bluetooth_service_protocol_before.setText(crystalProtocol.getStringFromBytesArray(beforeProtocol));
                }
                //3.校验CRC16
                LogUtil.d("crystalProtocol.parseCre16(beforeData)"+(int) crystalProtocol.parseCre16(beforeData));
                LogUtil.d("CRC16Util.modbusCRC(beforeProtocol,beforeProtocol.length)"+(int) CRC16Util.modbusCRC(beforeProtocol,beforeProtocol.length));
                // The body is parsed only when the CRC16 from the unescaped data equals the Modbus
                // CRC16 of the head-plus-body bytes. On a mismatch the reply is displayed but not
                // parsed.
                if( crystalProtocol.parseCre16(beforeData)==CRC16Util.modbusCRC(beforeProtocol,beforeProtocol.length)){
                    //校验成功才解析协议内容，否则不解析
                    LogUtil.d("校验正确");
                    crystalProtocol.parseProtocolBody(beforeData);

                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the actions of ten command types, fetched by their type codes, plus the
        // services-discovered action. The receiver then handles them in onReceive.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0011").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0021").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0031").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0041").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0051").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0071").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0073").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0081").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("0091").getAction());
        filter.addAction(DeviceApplication.getInstantce().getCommendTypeByType("00A1").getAction());
        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here, paired with registering in onResume, means replies that arrive while
        // the activity is in the background are not delivered to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity is destroyed, the link to this device is closed if it is still
        // connected.
        if (mLeProxy.isConnected(deviceAddress)) {
            LeProxy.getInstance().disconnect(deviceAddress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to REQ_HEX_INPUT replaces the payload, so a cancelled edit keeps
        // the previous text.
        if (requestCode == REQ_HEX_INPUT && resultCode == RESULT_OK) {
            String newHexString = data.getStringExtra("extra_hex_string");
            et_bluetooth_service_command_data.setText(newHexString);
            et_bluetooth_service_command_data.setSelection(newHexString.length());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
