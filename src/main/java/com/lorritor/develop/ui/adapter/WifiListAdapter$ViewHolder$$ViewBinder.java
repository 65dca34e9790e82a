/*
 * Fills the four TextView fields of a WifiListAdapter.ViewHolder from a row view when
 * ButterKnife.bind is called for the holder, and clears them again on unbind.
 */
package com.lorritor.develop.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class WifiListAdapter$ViewHolder$$ViewBinder<T extends WifiListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is missing from the row
    // layout, so item_wifi_list must contain all four ids.
    view = finder.findRequiredView(source, R.id.tv_wifi_ssid, "field 'tv_wifi_ssid'");
    target.tv_wifi_ssid = finder.castView(view, R.id.tv_wifi_ssid, "field 'tv_wifi_ssid'");
    view = finder.findRequiredView(source, R.id.tv_wifi_level, "field 'tv_wifi_level'");
    target.tv_wifi_level = finder.castView(view, R.id.tv_wifi_level, "field 'tv_wifi_level'");
    view = finder.findRequiredView(source, R.id.tv_wifi_capabilities, "field 'tv_wifi_capabilities'");
    target.tv_wifi_capabilities = finder.castView(view, R.id.tv_wifi_capabilities, "field 'tv_wifi_capabilities'");
    view = finder.findRequiredView(source, R.id.tv_wifi_bssid, "field 'tv_wifi_bssid'");
    target.tv_wifi_bssid = finder.castView(view, R.id.tv_wifi_bssid, "field 'tv_wifi_bssid'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the holder's references to the row's views.
    target.tv_wifi_ssid = null;
    target.tv_wifi_level = null;
    target.tv_wifi_capabilities = null;
    target.tv_wifi_bssid = null;
  }
}
