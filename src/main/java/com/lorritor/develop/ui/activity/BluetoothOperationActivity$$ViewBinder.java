/*
 * Binds seven views from the password-change layout into BluetoothOperationActivity's fields after
 * the base class's binder has run, and clears the same seven fields on unbind. No click handling
 * is attached here. The activity sets its own listeners on bt_operation_ok and bt_operation_out in
 * initData, so these fields must be bound before initData runs.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class BluetoothOperationActivity$$ViewBinder<T extends com.lorritor.develop.ui.activity.BluetoothOperationActivity>
        extends BaseActivity$$ViewBinder<T> {

    /**
     * Each lookup throws if the id is missing from source or the view's type does not match the
     * field, so a layout change that drops one of these ids surfaces at bind time.
     */
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        target.ll_operation_update_pwd = finder.castView(finder.<View>findRequiredView(source, R.id.ll_operation_update_pwd, "field 'll_operation_update_pwd'"), R.id.ll_operation_update_pwd, "field 'll_operation_update_pwd'");
        target.et_operation_name = finder.castView(finder.<View>findRequiredView(source, R.id.et_operation_name, "field 'et_operation_name'"), R.id.et_operation_name, "field 'et_operation_name'");
        target.et_operation_pwd = finder.castView(finder.<View>findRequiredView(source, R.id.et_operation_pwd, "field 'et_operation_pwd'"), R.id.et_operation_pwd, "field 'et_operation_pwd'");
        target.et_operation_pwd2 = finder.castView(finder.<View>findRequiredView(source, R.id.et_operation_pwd2, "field 'et_operation_pwd2'"), R.id.et_operation_pwd2, "field 'et_operation_pwd2'");
        target.bt_operation_ok = finder.castView(finder.<View>findRequiredView(source, R.id.bt_operation_ok, "field 'bt_operation_ok'"), R.id.bt_operation_ok, "field 'bt_operation_ok'");
        target.tv_operation_noLogin = finder.castView(finder.<View>findRequiredView(source, R.id.tv_operation_noLogin, "field 'tv_operation_noLogin'"), R.id.tv_operation_noLogin, "field 'tv_operation_noLogin'");
        target.bt_operation_out = finder.castView(finder.<View>findRequiredView(source, R.id.bt_operation_out, "field 'bt_operation_out'"), R.id.bt_operation_out, "field 'bt_operation_out'");
    }

    /**
     * Nulling the fields releases the activity's references to the view tree after unbind.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.ll_operation_update_pwd = null;
        target.et_operation_name = null;
        target.et_operation_pwd = null;
        target.et_operation_pwd2 = null;
        target.bt_operation_ok = null;
        target.tv_operation_noLogin = null;
        target.bt_operation_out = null;
    }
}
