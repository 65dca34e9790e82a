/*
 * Lets the stored user change the password. The device address and user name come from
 * preferences, and the name field is filled in at start. The new password is checked, encrypted
 * and sent as the same kind of frame registration uses. The device's reply comes back as a local
 * broadcast: on success the new password replaces the stored one and the screen closes, and on
 * failure both password fields are cleared for another try.
 */
package com.lorritor.develop.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.lorritor.develop.R;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.EncodeUtil;
import com.lorritor.develop.model.Crystal.body.BodyConfigRegister;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.ToastUtil;

public class UpdatePwdActivity extends BaseActivity {

    String deviceAddress;
    String userName;
    /**
     * Set at the start of sendData, before any check, so it holds the latest typed value even when
     * validation fails. The receiver stores this value when a success reply arrives.
     */
    String newUserPwd;

    @Bind(R.id.iv_head_base3_back)
    ImageView iv_head_base3_back;
    @Bind(R.id.tv_head_base3_title)
    TextView tv_head_base3_title;
    @Bind(R.id.et_update_pwd_name)
    EditText et_update_pwd_name;
    @Bind(R.id.et_update_pwd)
    EditText et_update_pwd;
    @Bind(R.id.et_update_pwd2)
    EditText et_update_pwd2;
    @Bind(R.id.bt_update_pwd_ok)
    Button bt_update_pwd_ok;
    @Bind(R.id.bt_update_pwd_cancel)
    Button bt_update_pwd_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        initData();
    }

    private void initData() {
        // Read from the same preference file and keys that RegisterActivity writes after a
        // successful registration.
        deviceAddress = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "bluetoothAddress");
        userName = DeviceApplication.getInstantce().getSpUtil().getString(this, "preferences_okntc", "userName");
        // Listens for the same "0031" action RegisterActivity uses; the receiver is removed again
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, new IntentFilter(DeviceApplication.getInstantce().getCommendTypeByType("0031").getAction()));
        //初始化数据
        et_update_pwd_name.setText(userName);
        tv_head_base3_title.setText(R.string.ble_update_pwd);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_base3_back:
                onBackPressed();
                break;
            case R.id.bt_update_pwd_ok:
                sendData();
                break;
            case R.id.bt_update_pwd_cancel:
                onBackPressed();
                break;
        }
    }

    private void sendData() {
        newUserPwd = et_update_pwd.getText().toString().trim();
        String pwd2 = et_update_pwd2.getText().toString().trim();

        // Unlike registration, the match is checked before emptiness, so two empty fields pass the
        // match and then fail the empty check with the login_pwd toast.
        if (!newUserPwd.equals(pwd2)) {
            ToastUtil.show(this, R.string.ble_updatepwd_password_nomatch);
            return;
        }
        if (TextUtils.isEmpty(newUserPwd)) {
            ToastUtil.show(this, R.string.login_pwd);
            return;
        }
        // Same rule as registration: letters and digits only, at most 19 characters. The user name
        // is not checked again, and the value from preferences is sent even if the user edited the
        // name field.
        if (!newUserPwd.matches("[0-9a-zA-Z]*") || newUserPwd.length() >= 20) {
            ToastUtil.show(this, R.string.user_account_cue);
            return;
        }

        byte[] guid = {(byte) 0xff, (byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0x01};

        // The body uses the stored name and the new password, with the same guid, key and command
        // 0x0030 that doRegister uses.
        BodyConfigRegister body = new BodyConfigRegister(userName, newUserPwd);

        byte[] encodeData = EncodeUtil.encodeData(body.getConfigBodyBytes(guid, body.getConfigBodyData()), DeviceApplication.getInstantce().key);
        CrystalProtocol cp = new CrystalProtocol();
        byte[] writeData = cp.getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 0x0030, encodeData);
        try {
            // Only a false return shows the failure toast, and an interrupt just prints a stack
            // trace. After a true return, the broadcast decides the outcome.
            if (!LeProxy.getInstance().sendBatch(deviceAddress, writeData, false)) {
                ToastUtil.show(this, R.string.ble_updatepwd_fail);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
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
            intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
            if (data == null) return;
            CommonResponseBody body = new CommonResponseBody();
            int state = ResponseUtil.isSuccess(body, data);

            // On failure both password fields are emptied, while newUserPwd keeps the rejected
            // value until the next sendData overwrites it.
            if (state == 0) {
                DeviceApplication.getInstantce().getSpUtil().putString(UpdatePwdActivity.this, "preferences_okntc", "userPwd", newUserPwd);
                finish();
            } else {
                ToastUtil.show(UpdatePwdActivity.this, R.string.ble_updatepwd_fail);
                et_update_pwd.setText("");
                et_update_pwd2.setText("");
            }
        }
    };

}
