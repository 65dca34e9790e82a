/*
 * Binds the shared overlay views of BaseActivity with optional lookups, so a layout without them
 * leaves the fields null instead of failing. The subclass binder shown here calls this bind first.
 * unbind clears the same four fields.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> BaseActivity$$ViewBinder </p>
 */
public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {

    View view;
    // An optional lookup returns null when the id is absent and castView passes that null on,
    // which is why BaseActivity null-checks these fields.
    view = finder.findOptionalView(source, R.id.no_network, null);
    target.rlNoNetwork = finder.castView(view, R.id.no_network, "field 'rlNoNetwork'");
    view = finder.findOptionalView(source, R.id.btn_reload, null);
    target.btn_reload = finder.castView(view, R.id.btn_reload, "field 'btn_reload'");
    view = finder.findOptionalView(source, R.id.iv_loading, null);
    target.loading = finder.castView(view, R.id.iv_loading, "field 'loading'");
    view = finder.findOptionalView(source, R.id.rl_loading, null);
    target.rl_loading = finder.castView(view, R.id.rl_loading, "field 'rl_loading'");
  }

  @Override
  public void unbind(T target) {
    target.rlNoNetwork = null;
    target.btn_reload = null;
    target.loading = null;
    target.rl_loading = null;
  }
}
