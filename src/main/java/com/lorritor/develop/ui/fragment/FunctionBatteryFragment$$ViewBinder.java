/*
 * Extends the base binder with the required battery spinner; bind and unbind call the base class
 * first, so the optional loading and network views are handled too.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class FunctionBatteryFragment$$ViewBinder<T extends FunctionBatteryFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Required, so fragment_function_battery must contain s_battery.
    view = finder.findRequiredView(source, R.id.s_battery, "field 's_battery'");
    target.s_battery = finder.<Spinner>castView(view, R.id.s_battery, "field 's_battery'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.s_battery = null;
  }
}
