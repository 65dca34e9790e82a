/*
 * Connects BatteryParamSettingActivity to its inflated layout. bind looks up each view by resource
 * id and stores seven of them in the activity's package-level fields. It attaches a debouncing
 * click listener to seven buttons, and every listener forwards to the single target.onClick, which
 * tells them apart by view id. unbind clears the same seven fields after the base class has done
 * its own cleanup. Every lookup is required, so the layout must already contain each of these ids
 * when bind runs.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class BatteryParamSettingActivity$$ViewBinder<T extends BatteryParamSettingActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds its own views first, so a failure in the shared header or base fields
    // appears before any of this screen's lookups.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws with the quoted description if the id is absent from source.
    // castView then casts the found view to the declared type of the target field.
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    view = finder.findRequiredView(source, R.id.ll_battery_param_type, "field 'll_battery_param_type'");
    target.ll_battery_param_type = finder.castView(view, R.id.ll_battery_param_type, "field 'll_battery_param_type'");
    view = finder.findRequiredView(source, R.id.ll_battery_param_capacity, "field 'll_battery_param_capacity'");
    target.ll_battery_param_capacity = finder.castView(view, R.id.ll_battery_param_capacity, "field 'll_battery_param_capacity'");
    view = finder.findRequiredView(source, R.id.et_battery_ah, "field 'et_battery_ah'");
    target.et_battery_ah = finder.castView(view, R.id.et_battery_ah, "field 'et_battery_ah'");
    view = finder.findRequiredView(source, R.id.ll_battery_param_low_voltage, "field 'll_battery_param_low_voltage'");
    target.ll_battery_param_low_voltage = finder.castView(view, R.id.ll_battery_param_low_voltage, "field 'll_battery_param_low_voltage'");
    view = finder.findRequiredView(source, R.id.et_battery_low_voltage, "field 'et_battery_low_voltage'");
    target.et_battery_low_voltage = finder.castView(view, R.id.et_battery_low_voltage, "field 'et_battery_low_voltage'");
    view = finder.findRequiredView(source, R.id.s_battery, "field 's_battery'");
    target.s_battery = finder.castView(view, R.id.s_battery, "field 's_battery'");
    // The back header view gets no field, only a listener. The description string names the method
    // so a lookup failure points at onClick.
    view = finder.findRequiredView(source, R.id.ll_head_base3_back, "method 'onClick'");
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double tap
    // on a save button does not fire two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_battery_param_type_reset, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_battery_param_type_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_battery_param_capacity_reset, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_battery_param_capacity_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_battery_param_low_voltage_reset, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_battery_param_low_voltage_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Reverses bind for this class's fields; the base class clears its own first.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    // Setting the fields to null lets the activity drop its references to the view hierarchy. The
    // click listeners stay attached to their views.
    target.tv_head_base3_title = null;
    target.ll_battery_param_type = null;
    target.ll_battery_param_capacity = null;
    target.et_battery_ah = null;
    target.ll_battery_param_low_voltage = null;
    target.et_battery_low_voltage = null;
    target.s_battery = null;
  }
}
