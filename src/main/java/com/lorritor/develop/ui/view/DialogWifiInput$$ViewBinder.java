/*
 * Binds a DialogWifiInput's title, SSID field, password field and two buttons from its inflated
 * layout by resource id, casting each to its field's type, and unbind nulls the same five fields.
 * Unlike DialogInput, the buttons here come from the ids bt_cancel and bt_ok. The dialog's
 * constructor writes to the SSID and password fields right after bind, so those views must be
 * found first.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogWifiInput$$ViewBinder<T extends DialogWifiInput> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_wifi_title, "field 'tv_wifi_title'");
    target.tv_wifi_title = finder.castView(view, R.id.tv_wifi_title, "field 'tv_wifi_title'");
    view = finder.findRequiredView(source, R.id.et_wifi_ssid, "field 'et_wifi_ssid'");
    target.et_wifi_ssid = finder.castView(view, R.id.et_wifi_ssid, "field 'et_wifi_ssid'");
    view = finder.findRequiredView(source, R.id.et_wifi_pwd, "field 'et_wifi_pwd'");
    target.et_wifi_pwd = finder.castView(view, R.id.et_wifi_pwd, "field 'et_wifi_pwd'");
    view = finder.findRequiredView(source, R.id.bt_cancel, "field 'bt_cancel'");
    target.bt_cancel = finder.castView(view, R.id.bt_cancel, "field 'bt_cancel'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'bt_ok'");
    target.bt_ok = finder.castView(view, R.id.bt_ok, "field 'bt_ok'");
  }

  @Override
  public void unbind(T target) {
    target.tv_wifi_title = null;
    target.et_wifi_ssid = null;
    target.et_wifi_pwd = null;
    target.bt_cancel = null;
    target.bt_ok = null;
  }
}
