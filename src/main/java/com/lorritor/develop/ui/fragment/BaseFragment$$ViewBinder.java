/*
 * Binds BaseFragment's loading and no-network views into its fields when ButterKnife.bind runs for
 * a fragment, and clears them on unbind; FunctionBatteryFragment's binder extends it and calls it
 * first.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView yields null when the id is absent, so a layout may omit any of these views
    // and BaseFragment checks the fields for null before use.
    view = finder.findOptionalView(source, R.id.no_network, null);
    target.rlNoNetwork = finder.<RelativeLayout>castView(view, R.id.no_network, "field 'rlNoNetwork'");
    view = finder.findOptionalView(source, R.id.btn_reload, null);
    target.btn_reload = finder.<Button>castView(view, R.id.btn_reload, "field 'btn_reload'");
    view = finder.findOptionalView(source, R.id.iv_loading, null);
    target.loading = finder.<ImageView>castView(view, R.id.iv_loading, "field 'loading'");
    view = finder.findOptionalView(source, R.id.rl_loading, null);
    target.rl_loading = finder.<RelativeLayout>castView(view, R.id.rl_loading, "field 'rl_loading'");
  }

  @Override public void unbind(T target) {
    target.rlNoNetwork = null;
    target.btn_reload = null;
    target.loading = null;
    target.rl_loading = null;
  }
}
