/*
 * Opens a read-only dialog listing one FirmwareInfo's device type name, firmware name, id,
 * version, MCU number, update type and mark. It uses the platform's default dialog theme and is
 * not made non-cancelable, so the back key closes it.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.model.FirmwareInfo;

/**
 * 描述：固件详情页面
 */
public class DialogFirmwareInfo {
    private Context context;
    private Dialog ad;
    TextView tv_dialog_firmware_component;//固件所属组件

    TextView tv_dialog_firmware_name;

    TextView tv_dialog_firmware_id;//固件ID

    TextView tv_dialog_firmware_version;//固件版本

    TextView tv_dialog_firmware_mcn_no;//固件MCU号

    TextView tv_dialog_firmware_update_type;//升级类型

    TextView tv_dialog_firmware_mark;//升级标记

    public DialogFirmwareInfo(Context context, FirmwareInfo myFirmwareInfo) {
        this.context=context;
        // No style is passed, unlike the other dialogs in this package.
        ad=new Dialog(context);
        ad.show();
        View view=View.inflate(context, R.layout.dialog_firmware_info,null);
        ButterKnife.bind(this, view);
        ad.setContentView(view);
        // Every value is copied into the views once, here. myFirmwareInfo must be non-null, and
        // later changes to it are not shown.
        tv_dialog_firmware_component.setText(myFirmwareInfo.getDeviceTypeName());
        tv_dialog_firmware_name.setText(myFirmwareInfo.getFirmwareName());
        tv_dialog_firmware_id.setText(myFirmwareInfo.getFirmwareId());
        tv_dialog_firmware_version.setText(myFirmwareInfo.getFirmwareVersion());

        // String.valueOf turns the MCU number into text before display.
        tv_dialog_firmware_mcn_no.setText(String.valueOf(myFirmwareInfo.getMcuNum()));

        // An as-flag of 0 selects the firmware_update_type_nor string. Every other value,
        // negatives included, selects firmware_update_type_adv.
        if (myFirmwareInfo.getAsFlag() == 0) {
            tv_dialog_firmware_update_type.setText(context.getResources().getText(R.string.firmware_update_type_nor));
        } else {
            tv_dialog_firmware_update_type.setText(context.getResources().getText(R.string.firmware_update_type_adv));
        }
        tv_dialog_firmware_mark.setText(myFirmwareInfo.getMark());
    }
}
