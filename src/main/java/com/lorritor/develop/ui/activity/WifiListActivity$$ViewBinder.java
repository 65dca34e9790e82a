/*
 * Hooks the title, the swipe-refresh container and the list of WifiListActivity into their fields
 * after the base binder, and clears those three on unbind. A missing id fails at bind time through
 * findRequiredView, and the error names the field.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class WifiListActivity$$ViewBinder<T extends WifiListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    view = finder.findRequiredView(source, R.id.srl_wifis, "field 'srlWifis'");
    target.srlWifis = finder.castView(view, R.id.srl_wifis, "field 'srlWifis'");
    view = finder.findRequiredView(source, R.id.lv_wifis, "field 'lvWifis'");
    target.lvWifis = finder.castView(view, R.id.lv_wifis, "field 'lvWifis'");
    // The back container is looked up only to attach its click, with no field, so unbind has
    // nothing to clear for it. Debounced clicks go to target.onClick.
    view = finder.findRequiredView(source, R.id.ll_head_base3_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.tv_head_base3_title = null;
    target.srlWifis = null;
    target.lvWifis = null;
  }
}
