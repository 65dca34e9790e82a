/*
 * Hooks UpdatePwdActivity's header and form views into their fields after the base binder, and
 * sends clicks on the back icon and both buttons to target.onClick. Each lookup uses
 * findRequiredView, so a layout missing any of these ids fails at bind time, and the error names
 * the field. unbind nulls the same seven fields.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class UpdatePwdActivity$$ViewBinder<T extends UpdatePwdActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * finder and target are final because the anonymous click listeners below capture target.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.iv_head_base3_back, "field 'iv_head_base3_back' and method 'onClick'");
    target.iv_head_base3_back = finder.castView(view, R.id.iv_head_base3_back, "field 'iv_head_base3_back'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    view = finder.findRequiredView(source, R.id.et_update_pwd_name, "field 'et_update_pwd_name'");
    target.et_update_pwd_name = finder.castView(view, R.id.et_update_pwd_name, "field 'et_update_pwd_name'");
    view = finder.findRequiredView(source, R.id.et_update_pwd, "field 'et_update_pwd'");
    target.et_update_pwd = finder.castView(view, R.id.et_update_pwd, "field 'et_update_pwd'");
    view = finder.findRequiredView(source, R.id.et_update_pwd2, "field 'et_update_pwd2'");
    target.et_update_pwd2 = finder.castView(view, R.id.et_update_pwd2, "field 'et_update_pwd2'");
    // A click on OK reaches onClick and then sendData in the activity; it is debounced like the
    // back icon.
    view = finder.findRequiredView(source, R.id.bt_update_pwd_ok, "field 'bt_update_pwd_ok' and method 'onClick'");
    target.bt_update_pwd_ok = finder.castView(view, R.id.bt_update_pwd_ok, "field 'bt_update_pwd_ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_update_pwd_cancel, "field 'bt_update_pwd_cancel' and method 'onClick'");
    target.bt_update_pwd_cancel = finder.castView(view, R.id.bt_update_pwd_cancel, "field 'bt_update_pwd_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The click listeners set in bind are not removed here; only the field references are nulled.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.iv_head_base3_back = null;
    target.tv_head_base3_title = null;
    target.et_update_pwd_name = null;
    target.et_update_pwd = null;
    target.et_update_pwd2 = null;
    target.bt_update_pwd_ok = null;
    target.bt_update_pwd_cancel = null;
  }
}
