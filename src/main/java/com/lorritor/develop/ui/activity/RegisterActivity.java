/*
 * Collects a user name and a repeated password, checks them, and writes an encrypted register
 * command over BLE to the device whose address came in the launching intent. The reply arrives
 * later as a local broadcast, and mLocalReceiver decides the outcome. On success it saves the
 * name, password, address and connect name to preferences and closes, opening FunctionActivity
 * unless type is 1. doRegister keeps the name and pwd only when sendBatch returns true. The
 * receiver is registered in initData and unregistered in onDestroy.
 */
package com.lorritor.develop.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.EncodeUtil;
import com.lorritor.develop.model.Crystal.body.BodyConfigRegister;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.ToastUtil;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.tv_head_base3_title)
    TextView tv_head_base3_title;
    int type = 0; //1：注册成功后不进入功能界面，其他值：进入功能界面

    private EditText et_register_name;
    private EditText et_register_pwd1;
    private EditText et_register_pwd2;
    private Button bt_register_send;
    private Button bt_register_skip;

    private String registerAddress;
    /**
     * Set only after a send succeeds in doRegister, and read by onReceive. These fields hold the
     * last successfully sent credentials, or null if nothing has been sent yet.
     */
    private String name;
    private String pwd;
    private LeProxy mLeProxy;
    private String connectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Intent intent = getIntent();
        // registerAddress is the BLE target for sendBatch and the deviceAddress passed on skip.
        // connectName is only saved to preferences after a success reply.
        registerAddress = intent.getStringExtra("registerAddress");
        connectName = intent.getStringExtra("temConnectName");
        type = intent.getIntExtra("type", 0);

        mLeProxy = LeProxy.getInstance();

        initView();
        initData();
    }

    private void initView() {
        et_register_name = (EditText) findViewById(R.id.et_register_name);
        et_register_pwd1 = (EditText) findViewById(R.id.et_register_pwd1);
        et_register_pwd2 = (EditText) findViewById(R.id.et_register_pwd2);
        bt_register_send = (Button) findViewById(R.id.bt_register_send);
        bt_register_skip = (Button) findViewById(R.id.bt_register_skip);
    }

    private void initData() {
        bt_register_send.setOnClickListener(this);
        bt_register_skip.setOnClickListener(this);
        // Only broadcasts with the action mapped to command type "0031" reach mLocalReceiver. The
        // frame doRegister sends uses command 0x0030.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, new IntentFilter(DeviceApplication.getInstantce().getCommendTypeByType("0031").getAction()));
        tv_head_base3_title.setText(R.string.head_ble_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register_skip:
                // Skip opens FunctionActivity only when type is 0, while a success reply opens it
                // whenever type is not 1. So with type 2, skipping just closes the screen, but
                // registering opens FunctionActivity.
                if(type == 0){
                    Intent intent = new Intent(this,FunctionActivity.class);
                    intent.putExtra("deviceAddress",registerAddress);
                    ActivityUtil.getInstance().start(this, intent);
                }
                finish();
                break;
            case R.id.bt_register_send:
                doRegister();
                break;
            case R.id.iv_head_base3_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
    }

    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The saved and forwarded address is the one carried by the broadcast, not
            // registerAddress.
            String addr = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
            // A broadcast without a data payload is ignored, and no toast is shown.
            if (data == null) return;
            CommonResponseBody body = new CommonResponseBody();
            // isSuccess parses data into body and returns a state code. Only 0 counts as success;
            // any other code shows the failure toast and keeps the screen open for a retry.
            int state = ResponseUtil.isSuccess(body, data);
            if (state == 0) {
                DeviceApplication.getInstantce().getSpUtil().putString(RegisterActivity.this, "preferences_okntc", "userName", name);
                DeviceApplication.getInstantce().getSpUtil().putString(RegisterActivity.this, "preferences_okntc", "userPwd", pwd);
                DeviceApplication.getInstantce().getSpUtil().putString(RegisterActivity.this, "preferences_okntc", "bluetoothAddress", addr);
                LogUtil.d("test",connectName);
                DeviceApplication.getInstantce().getSpUtil().putString(RegisterActivity.this,"preferences_okntc","bluetoothName",connectName);

                if (type != 1) {
                    Intent intentFun = new Intent(RegisterActivity.this, FunctionActivity.class);
                    intentFun.putExtra("deviceAddress", addr);
                    ActivityUtil.getInstance().start(RegisterActivity.this, intentFun);
                }
                finish();
            } else {
                ToastUtil.show(RegisterActivity.this, R.string.user_register_fail);
            }
        }
    };

    /**
     * Checks run in order: empty name, empty password, mismatch, then charset and length. The
     * toast for the first failing rule is shown and the method returns before anything is built or
     * sent.
     */
    private void doRegister() {
        String strName = et_register_name.getText().toString().trim();
        String strPwd1 = et_register_pwd1.getText().toString().trim();
        String strPwd2 = et_register_pwd2.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            ToastUtil.show(this, R.string.login_name);
            return;
        }
        if (TextUtils.isEmpty(strPwd1) || TextUtils.isEmpty(strPwd2)) {
            ToastUtil.show(this, R.string.login_pwd);
            return;
        }
        if (!strPwd1.equals(strPwd2)) {
            ToastUtil.show(this, R.string.user_pwd_inconsistent);
            return;
        }
        // Name and password may hold only ASCII letters and digits, at most 19 characters each, so
        // a 20-character name fails the >= 20 test. The * in the pattern would accept an empty
        // string, but empty input was already rejected above.
        if (!strName.matches("[0-9a-zA-Z]*") || !strPwd1.matches("[0-9a-zA-Z]*") || strName.length() >= 20 ||strPwd1.length() >= 20) {
            ToastUtil.show(this, R.string.user_account_cue);
            return;
        }
        byte[] guid = {(byte) 0xff, (byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0x01};

        BodyConfigRegister body = new BodyConfigRegister(strName, strPwd1);

        // The register body is framed with the fixed guid and encrypted with the application's
        // key. CrystalProtocol then wraps it with Constants.Cystal_VERSION, 0 and command 0x0030
        // into an escaped frame.
        byte[] encodeData = EncodeUtil.encodeData(body.getConfigBodyBytes(guid, body.getConfigBodyData()), DeviceApplication.getInstantce().key);
        CrystalProtocol cp = new CrystalProtocol();

        byte[] writeData = cp.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 0x0030, encodeData);
        boolean success = false;
        try {
            // If sendBatch is interrupted, success stays false and only a stack trace is printed.
            success = mLeProxy.sendBatch(registerAddress, writeData, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A failed send leaves name and pwd as they were and shows the user nothing; only a log
        // line records it.
        if (success) {
            LogUtil.d("RegisterActivity发送成功");
            name = strName;
            pwd = strPwd1;
        } else {
            LogUtil.d("RegisterActivity部分数据丢失");
        }

    }

}
