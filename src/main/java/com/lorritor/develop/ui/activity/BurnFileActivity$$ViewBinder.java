/*
 * Connects the burn-file screen's layout to the activity's fields and click handler, and clears
 * those references again. bind() runs after the parent binder's bind(). For each view it looks up
 * a required view by id, casts it to the field's type and stores it on the target. Three buttons
 * get a debouncing listener that forwards the click to target.onClick(View). unbind() reverses
 * only the field assignments; the listeners stay attached to the views.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class BurnFileActivity$$ViewBinder<T extends BurnFileActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * A required lookup fails at bind time if the layout lacks the id, so every view used here must
   * exist in the activity's layout. The description string names the field or method in that
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.bt_burn_file_select, "field 'bt_burn_file_select' and method 'onClick'");
    target.bt_burn_file_select = finder.castView(view, R.id.bt_burn_file_select, "field 'bt_burn_file_select'");
    // The debouncing listener drops clicks that arrive too close together, so a double tap on
    // select or start reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_burn_file_name = finder.castView(finder.findRequiredView(source, R.id.tv_burn_file_name, "field 'tv_burn_file_name'"), R.id.tv_burn_file_name, "field 'tv_burn_file_name'");
    target.rb_burn_file_direct = finder.castView(finder.findRequiredView(source, R.id.rb_burn_file_direct, "field 'rb_burn_file_direct'"), R.id.rb_burn_file_direct, "field 'rb_burn_file_direct'");
    target.rb_burn_file_storage = finder.castView(finder.findRequiredView(source, R.id.rb_burn_file_storage, "field 'rb_burn_file_storage'"), R.id.rb_burn_file_storage, "field 'rb_burn_file_storage'");
    view = finder.findRequiredView(source, R.id.bt_burn_file_start, "field 'bt_burn_file_start' and method 'onClick'");
    target.bt_burn_file_start = finder.castView(view, R.id.bt_burn_file_start, "field 'bt_burn_file_start'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_burn_file_rs = finder.castView(finder.findRequiredView(source, R.id.tv_burn_file_rs, "field 'tv_burn_file_rs'"), R.id.tv_burn_file_rs, "field 'tv_burn_file_rs'");
    target.et_burn_file_data = finder.castView(finder.findRequiredView(source, R.id.et_burn_file_data, "field 'et_burn_file_data'"), R.id.et_burn_file_data, "field 'et_burn_file_data'");
    target.et_burn_file_data_last = finder.castView(finder.findRequiredView(source, R.id.et_burn_file_data_last, "field 'et_burn_file_data_last'"), R.id.et_burn_file_data_last, "field 'et_burn_file_data_last'");
    target.et_burn_file_data_response = finder.castView(finder.findRequiredView(source, R.id.et_burn_file_data_response, "field 'et_burn_file_data_response'"), R.id.et_burn_file_data_response, "field 'et_burn_file_data_response'");
    target.et_burn_file_data_response_last = finder.castView(finder.findRequiredView(source, R.id.et_burn_file_data_response_last, "field 'et_burn_file_data_response_last'"), R.id.et_burn_file_data_response_last, "field 'et_burn_file_data_response_last'");
    target.tv_burn_file_packId = finder.castView(finder.findRequiredView(source, R.id.tv_burn_file_packId, "field 'tv_burn_file_packId'"), R.id.tv_burn_file_packId, "field 'tv_burn_file_packId'");
    // This restart button gets only a listener and no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.bt_burn_file_restart, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The parent's fields are cleared first, then this activity's bound views are set to null so the
   * activity no longer holds them.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.bt_burn_file_select = null;
    target.tv_burn_file_name = null;
    target.rb_burn_file_direct = null;
    target.rb_burn_file_storage = null;
    target.bt_burn_file_start = null;
    target.tv_burn_file_rs = null;
    target.et_burn_file_data = null;
    target.et_burn_file_data_last = null;
    target.et_burn_file_data_response = null;
    target.et_burn_file_data_response_last = null;
    target.tv_burn_file_packId = null;
  }
}
