/*
 * Shows a non-cancelable login dialog with name and password fields for one device. The address
 * passed to the constructor is kept unchanged, so the code handling the buttons can read it back
 * with getDeviceAddress together with the typed name and password.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogBluetoothLogin {
    private Context context;
    private Dialog ad;
    TextView tv_login_title;
    EditText et_login_name;
    EditText et_login_pwd;
    Button bt_login_cancel;
    Button bt_login_ok;
    private String deviceAddress;

    public DialogBluetoothLogin(Context context,String deviceAddress ) {
        this.context=context;
        ad=new Dialog(context, R.style.dialog_lhp);
        ad.setCancelable(false);
        // The dialog is shown first, then the layout is inflated and bound, so every view field is
        // filled when the constructor returns.
        ad.show();
        View view=View.inflate(context,R.layout.dialog_bluetooth_login,null);
        ButterKnife.bind(this, view);
        ad.setContentView(view);
        this.deviceAddress=deviceAddress;
    }

    public void setTitle(String title){
        if(title!=null)
            tv_login_title.setText(title);
    }

    /**
     * The listener does not dismiss the dialog. The caller closes it with dismiss().
     */
    public void setPositiveButton(String text, View.OnClickListener listener){
        bt_login_ok.setText(text);
        bt_login_ok.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener){
        bt_login_cancel.setText(text);
        bt_login_cancel.setOnClickListener(listener);
    }

    public void dismiss(){
        ad.dismiss();
    }

    public String getPwdText(){
        if(et_login_pwd!=null) {
            // Both getters trim surrounding whitespace. They return null only when the field is
            // unset.
            return et_login_pwd.getText().toString().trim();
        }
        return null;
    }

    public String getNameText(){
        if(et_login_name!=null) {
            return et_login_name.getText().toString().trim();
        }
        return null;
    }
    public String getDeviceAddress(){
        return deviceAddress;
    }

}
