/*
 * Fills the five view fields of a DialogBluetoothLogin from the inflated login layout: the title,
 * the name and password fields, and the cancel and OK buttons. findRequiredView fails if any id is
 * absent. unbind sets all five fields back to null.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogBluetoothLogin$$ViewBinder<T extends com.lorritor.develop.ui.view.DialogBluetoothLogin> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is followed by a cast to the field's declared type. A layout view of another
    // type therefore fails at bind time instead of on first use.
    view = finder.findRequiredView(source, R.id.tv_login_title, "field 'tv_login_title'");
    target.tv_login_title = finder.castView(view, R.id.tv_login_title, "field 'tv_login_title'");
    view = finder.findRequiredView(source, R.id.et_login_name, "field 'et_login_name'");
    target.et_login_name = finder.castView(view, R.id.et_login_name, "field 'et_login_name'");
    view = finder.findRequiredView(source, R.id.et_login_pwd, "field 'et_login_pwd'");
    target.et_login_pwd = finder.castView(view, R.id.et_login_pwd, "field 'et_login_pwd'");
    view = finder.findRequiredView(source, R.id.bt_login_cancel, "field 'bt_login_cancel'");
    target.bt_login_cancel = finder.castView(view, R.id.bt_login_cancel, "field 'bt_login_cancel'");
    view = finder.findRequiredView(source, R.id.bt_login_ok, "field 'bt_login_ok'");
    target.bt_login_ok = finder.castView(view, R.id.bt_login_ok, "field 'bt_login_ok'");
  }

  /**
   * After this, the dialog's getters see null fields, and its setters must not be called.
   */
  @Override public void unbind(T target) {
    target.tv_login_title = null;
    target.et_login_name = null;
    target.et_login_pwd = null;
    target.bt_login_cancel = null;
    target.bt_login_ok = null;
  }
}
