/*
 * Binds the login screen's views into BluetoothLoginActivity's fields and wires its two buttons,
 * after BaseActivity's binder has handled the inherited fields. bind looks up each view by id in
 * source and casts it to the field's type. unbind clears the same eight fields so the activity
 * stops holding view references. Both button listeners forward to the single target.onClick, which
 * tells the buttons apart by view id.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class BluetoothLoginActivity$$ViewBinder<T extends com.lorritor.develop.ui.activity.BluetoothLoginActivity>
        extends BaseActivity$$ViewBinder<T> {

    /**
     * findRequiredView throws when the id is absent from source, and castView throws when the view
     * has a different type, so a layout missing any of these ids fails here rather than later with
     * a null field.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        target.et_login_name = finder.castView(finder.<View>findRequiredView(source, R.id.et_login_name, "field 'et_login_name'"), R.id.et_login_name, "field 'et_login_name'");
        target.et_login_pwd = finder.castView(finder.<View>findRequiredView(source, R.id.et_login_pwd, "field 'et_login_pwd'"), R.id.et_login_pwd, "field 'et_login_pwd'");
        view = finder.findRequiredView(source, R.id.bt_login_cancel, "field 'bt_login_cancel' and method 'onClick'");
        target.bt_login_cancel = finder.castView(view, R.id.bt_login_cancel, "field 'bt_login_cancel'");
        // DebouncingOnClickListener drops further clicks until the current one has been handled on
        // the main thread, so a quick double tap on cancel or OK reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bt_login_ok, "field 'bt_login_ok' and method 'onClick'");
        target.bt_login_ok = finder.castView(view, R.id.bt_login_ok, "field 'bt_login_ok'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ll_login_set = finder.castView(finder.<View>findRequiredView(source, R.id.ll_login_set, "field 'll_login_set'"), R.id.ll_login_set, "field 'll_login_set'");
        target.et_login_protocol = finder.castView(finder.<View>findRequiredView(source, R.id.et_login_protocol, "field 'et_login_protocol'"), R.id.et_login_protocol, "field 'et_login_protocol'");
        target.et_login_string = finder.castView(finder.<View>findRequiredView(source, R.id.et_login_string, "field 'et_login_string'"), R.id.et_login_string, "field 'et_login_string'");
        target.et_login_notify = finder.castView(finder.<View>findRequiredView(source, R.id.et_login_notify, "field 'et_login_notify'"), R.id.et_login_notify, "field 'et_login_notify'");
    }

    /**
     * Calls super first, then nulls exactly the fields set in bind; the click listeners stay
     * attached to the views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.et_login_name = null;
        target.et_login_pwd = null;
        target.bt_login_cancel = null;
        target.bt_login_ok = null;
        target.ll_login_set = null;
        target.et_login_protocol = null;
        target.et_login_string = null;
        target.et_login_notify = null;
    }
}
