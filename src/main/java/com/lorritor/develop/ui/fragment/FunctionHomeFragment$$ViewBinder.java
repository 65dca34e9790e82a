/*
 * Connects a FunctionHomeFragment to the widgets of its layout through ButterKnife. bind looks up
 * each view by resource id in the supplied source and stores it in the matching field of the
 * fragment, and unbind sets those same fields back to null. The fields cover an expandable button
 * group with four sub-options, a paging area with dot indicators, and text and image views for
 * power, battery, temperature, tank and solar readings. Calls must come in order: bind before any
 * of these fields is read, and unbind once the views are no longer in use, after which every field
 * is null again.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;

import com.lorritor.develop.R;

/**
 * The type bound lets the same binder serve FunctionHomeFragment and its subclasses. Because
 * fields are written directly on the target from this package, each bound field must be declared
 * without private access, or this class would not compile.
 */
public class FunctionHomeFragment$$ViewBinder<T extends FunctionHomeFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled by a find-then-cast pair: findRequiredView fetches the view with the
   * given id from source, and castView converts it to the field's declared type, with the quoted
   * text naming the field in any error message. Lookups run top to bottom, so if an id is absent
   * or a cast fails, the exception stops the method, leaving earlier fields set and later ones
   * unassigned.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // Reused slot for each lookup; it holds only the most recently found view and is not read
    // after the final assignment.
    View view;
    // The outer expand container is bound first. Its four sub-groups below follow the same ll, iv,
    // tv, v pattern for back plus, side plus, back minus and side minus, four fields each.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_expand, "field 'll_homebutton1_expand'");
    // castView returns the found view as the declared type of ll_homebutton1_expand. If the layout
    // element with this id has an incompatible type, the call throws rather than storing a wrong
    // object.
    target.ll_homebutton1_expand = finder.castView(view, R.id.ll_homebutton1_expand, "field 'll_homebutton1_expand'");
    view = finder.findRequiredView(source, R.id.ll_homebutton1_expand_back_plus, "field 'll_homebutton1_expand_back_plus'");
    target.ll_homebutton1_expand_back_plus = finder.castView(view, R.id.ll_homebutton1_expand_back_plus, "field 'll_homebutton1_expand_back_plus'");
    view = finder.findRequiredView(source, R.id.iv_homebutton1_expand_back_plus, "field 'iv_homebutton1_expand_back_plus'");
    target.iv_homebutton1_expand_back_plus = finder.castView(view, R.id.iv_homebutton1_expand_back_plus, "field 'iv_homebutton1_expand_back_plus'");
    view = finder.findRequiredView(source, R.id.tv_homebutton1_expand_back_plus, "field 'tv_homebutton1_expand_back_plus'");
    target.tv_homebutton1_expand_back_plus = finder.castView(view, R.id.tv_homebutton1_expand_back_plus, "field 'tv_homebutton1_expand_back_plus'");
    view = finder.findRequiredView(source, R.id.v_homebutton1_expand_back_plus, "field 'v_homebutton1_expand_back_plus'");
    // The v_ fields take the found View directly with no castView, so they hold a plain View.
    // Giving one a narrower type on the fragment would need a castView call here as well.
    target.v_homebutton1_expand_back_plus = view;
    view = finder.findRequiredView(source, R.id.ll_homebutton1_expand_side_plus, "field 'll_homebutton1_expand_side_plus'");
    target.ll_homebutton1_expand_side_plus = finder.castView(view, R.id.ll_homebutton1_expand_side_plus, "field 'll_homebutton1_expand_side_plus'");
    view = finder.findRequiredView(source, R.id.iv_homebutton1_expand_side_plus, "field 'iv_homebutton1_expand_side_plus'");
    target.iv_homebutton1_expand_side_plus = finder.castView(view, R.id.iv_homebutton1_expand_side_plus, "field 'iv_homebutton1_expand_side_plus'");
    view = finder.findRequiredView(source, R.id.tv_homebutton1_expand_side_plus, "field 'tv_homebutton1_expand_side_plus'");
    target.tv_homebutton1_expand_side_plus = finder.castView(view, R.id.tv_homebutton1_expand_side_plus, "field 'tv_homebutton1_expand_side_plus'");
    view = finder.findRequiredView(source, R.id.v_homebutton1_expand_side_plus, "field 'v_homebutton1_expand_side_plus'");
    target.v_homebutton1_expand_side_plus = view;
    view = finder.findRequiredView(source, R.id.ll_homebutton1_expand_back_minus, "field 'll_homebutton1_expand_back_minus'");
    target.ll_homebutton1_expand_back_minus = finder.castView(view, R.id.ll_homebutton1_expand_back_minus, "field 'll_homebutton1_expand_back_minus'");
    view = finder.findRequiredView(source, R.id.iv_homebutton1_expand_back_minus, "field 'iv_homebutton1_expand_back_minus'");
    target.iv_homebutton1_expand_back_minus = finder.castView(view, R.id.iv_homebutton1_expand_back_minus, "field 'iv_homebutton1_expand_back_minus'");
    view = finder.findRequiredView(source, R.id.tv_homebutton1_expand_back_minus, "field 'tv_homebutton1_expand_back_minus'");
    target.tv_homebutton1_expand_back_minus = finder.castView(view, R.id.tv_homebutton1_expand_back_minus, "field 'tv_homebutton1_expand_back_minus'");
    view = finder.findRequiredView(source, R.id.v_homebutton1_expand_back_minus, "field 'v_homebutton1_expand_back_minus'");
    target.v_homebutton1_expand_back_minus = view;
    view = finder.findRequiredView(source, R.id.ll_homebutton1_expand_side_minus, "field 'll_homebutton1_expand_side_minus'");
    target.ll_homebutton1_expand_side_minus = finder.castView(view, R.id.ll_homebutton1_expand_side_minus, "field 'll_homebutton1_expand_side_minus'");
    view = finder.findRequiredView(source, R.id.iv_homebutton1_expand_side_minus, "field 'iv_homebutton1_expand_side_minus'");
    target.iv_homebutton1_expand_side_minus = finder.castView(view, R.id.iv_homebutton1_expand_side_minus, "field 'iv_homebutton1_expand_side_minus'");
    view = finder.findRequiredView(source, R.id.tv_homebutton1_expand_side_minus, "field 'tv_homebutton1_expand_side_minus'");
    target.tv_homebutton1_expand_side_minus = finder.castView(view, R.id.tv_homebutton1_expand_side_minus, "field 'tv_homebutton1_expand_side_minus'");
    view = finder.findRequiredView(source, R.id.v_homebutton1_expand_side_minus, "field 'v_homebutton1_expand_side_minus'");
    target.v_homebutton1_expand_side_minus = view;
    // The paging view and the dot container after it are only located here. Nothing in this class
    // attaches an adapter or adds dot views, so those fields come back exactly as the layout
    // defines them.
    view = finder.findRequiredView(source, R.id.vp_function_home, "field 'vp_function_home'");
    target.vp_function_home = finder.castView(view, R.id.vp_function_home, "field 'vp_function_home'");
    view = finder.findRequiredView(source, R.id.ll_function_home_dots, "field 'll_function_home_dots'");
    target.ll_function_home_dots = finder.castView(view, R.id.ll_function_home_dots, "field 'll_function_home_dots'");
    view = finder.findRequiredView(source, R.id.iv_dot_last, "field 'iv_dot_last'");
    target.iv_dot_last = finder.castView(view, R.id.iv_dot_last, "field 'iv_dot_last'");
    // The power and battery readings follow. Binding sets no text, so each view shows whatever the
    // layout gives it until the fragment writes to it.
    view = finder.findRequiredView(source, R.id.tv_function_home_powertype, "field 'tv_function_home_powertype'");
    target.tv_function_home_powertype = finder.castView(view, R.id.tv_function_home_powertype, "field 'tv_function_home_powertype'");
    view = finder.findRequiredView(source, R.id.tv_function_home_power, "field 'tv_function_home_power'");
    target.tv_function_home_power = finder.castView(view, R.id.tv_function_home_power, "field 'tv_function_home_power'");
    view = finder.findRequiredView(source, R.id.tv_function_home_batteryvoltage, "field 'tv_function_home_batteryvoltage'");
    target.tv_function_home_batteryvoltage = finder.castView(view, R.id.tv_function_home_batteryvoltage, "field 'tv_function_home_batteryvoltage'");
    view = finder.findRequiredView(source, R.id.tv_function_home_startbattery, "field 'tv_function_home_startbattery'");
    target.tv_function_home_startbattery = finder.castView(view, R.id.tv_function_home_startbattery, "field 'tv_function_home_startbattery'");
    view = finder.findRequiredView(source, R.id.tv_function_home_SOC, "field 'tv_function_home_SOC'");
    target.tv_function_home_SOC = finder.castView(view, R.id.tv_function_home_SOC, "field 'tv_function_home_SOC'");
    view = finder.findRequiredView(source, R.id.tv_function_home_batterycapacity, "field 'tv_function_home_batterycapacity'");
    target.tv_function_home_batterycapacity = finder.castView(view, R.id.tv_function_home_batterycapacity, "field 'tv_function_home_batterycapacity'");
    view = finder.findRequiredView(source, R.id.iv_function_home_battery_server, "field 'iv_function_home_battery_server'");
    target.iv_function_home_battery_server = finder.castView(view, R.id.iv_function_home_battery_server, "field 'iv_function_home_battery_server'");
    view = finder.findRequiredView(source, R.id.tv_function_home_inner_temp, "field 'tv_function_home_inner_temp'");
    target.tv_function_home_inner_temp = finder.castView(view, R.id.tv_function_home_inner_temp, "field 'tv_function_home_inner_temp'");
    view = finder.findRequiredView(source, R.id.tv_function_home_external_temp, "field 'tv_function_home_external_temp'");
    target.tv_function_home_external_temp = finder.castView(view, R.id.tv_function_home_external_temp, "field 'tv_function_home_external_temp'");
    view = finder.findRequiredView(source, R.id.tv_function_home_innertank_tem, "field 'tv_function_home_innertank_tem'");
    target.tv_function_home_innertank_tem = finder.castView(view, R.id.tv_function_home_innertank_tem, "field 'tv_function_home_innertank_tem'");
    view = finder.findRequiredView(source, R.id.tv_function_home_externaltank_tem, "field 'tv_function_home_externaltank_tem'");
    target.tv_function_home_externaltank_tem = finder.castView(view, R.id.tv_function_home_externaltank_tem, "field 'tv_function_home_externaltank_tem'");
    view = finder.findRequiredView(source, R.id.tv_function_home_blacktank_tem, "field 'tv_function_home_blacktank_tem'");
    target.tv_function_home_blacktank_tem = finder.castView(view, R.id.tv_function_home_blacktank_tem, "field 'tv_function_home_blacktank_tem'");
    // Image and text views for the same reading, such as iv_function_home_inner_temp and
    // tv_function_home_inner_temp, are separate fields bound from separate ids. Updating one does
    // not change the other.
    view = finder.findRequiredView(source, R.id.iv_function_home_inner_temp, "field 'iv_function_home_inner_temp'");
    target.iv_function_home_inner_temp = finder.castView(view, R.id.iv_function_home_inner_temp, "field 'iv_function_home_inner_temp'");
    view = finder.findRequiredView(source, R.id.iv_function_home_external_temp, "field 'iv_function_home_external_temp'");
    target.iv_function_home_external_temp = finder.castView(view, R.id.iv_function_home_external_temp, "field 'iv_function_home_external_temp'");
    view = finder.findRequiredView(source, R.id.iv_function_home_inner_tank, "field 'iv_function_home_inner_tank'");
    target.iv_function_home_inner_tank = finder.castView(view, R.id.iv_function_home_inner_tank, "field 'iv_function_home_inner_tank'");
    view = finder.findRequiredView(source, R.id.iv_function_home_external_tank, "field 'iv_function_home_external_tank'");
    target.iv_function_home_external_tank = finder.castView(view, R.id.iv_function_home_external_tank, "field 'iv_function_home_external_tank'");
    view = finder.findRequiredView(source, R.id.iv_function_home_black_tank, "field 'iv_function_home_black_tank'");
    target.iv_function_home_black_tank = finder.castView(view, R.id.iv_function_home_black_tank, "field 'iv_function_home_black_tank'");
    view = finder.findRequiredView(source, R.id.tv_function_home_inner_tank, "field 'tv_function_home_inner_tank'");
    target.tv_function_home_inner_tank = finder.castView(view, R.id.tv_function_home_inner_tank, "field 'tv_function_home_inner_tank'");
    view = finder.findRequiredView(source, R.id.tv_function_home_external_tank, "field 'tv_function_home_external_tank'");
    target.tv_function_home_external_tank = finder.castView(view, R.id.tv_function_home_external_tank, "field 'tv_function_home_external_tank'");
    view = finder.findRequiredView(source, R.id.tv_function_home_black_tank, "field 'tv_function_home_black_tank'");
    target.tv_function_home_black_tank = finder.castView(view, R.id.tv_function_home_black_tank, "field 'tv_function_home_black_tank'");
    view = finder.findRequiredView(source, R.id.iv_function_home_graywatertank, "field 'iv_function_home_graywatertank'");
    target.iv_function_home_graywatertank = finder.castView(view, R.id.iv_function_home_graywatertank, "field 'iv_function_home_graywatertank'");
    // The rest-time label, the electric value and the rest-time value are bound as three separate
    // text fields one after another.
    view = finder.findRequiredView(source, R.id.tv_function_home_rest_time, "field 'tv_function_home_rest_time'");
    target.tv_function_home_rest_time = finder.castView(view, R.id.tv_function_home_rest_time, "field 'tv_function_home_rest_time'");
    view = finder.findRequiredView(source, R.id.tv_function_home_electric_value, "field 'tv_function_home_electric_value'");
    target.tv_function_home_electric_value = finder.castView(view, R.id.tv_function_home_electric_value, "field 'tv_function_home_electric_value'");
    view = finder.findRequiredView(source, R.id.tv_function_home_rest_time_value, "field 'tv_function_home_rest_time_value'");
    target.tv_function_home_rest_time_value = finder.castView(view, R.id.tv_function_home_rest_time_value, "field 'tv_function_home_rest_time_value'");
    // These two use a tx_ prefix rather than tv_. The field access and the R.id reference both use
    // the name exactly as written, so renaming must change the fragment field, the layout id and
    // this class together.
    view = finder.findRequiredView(source, R.id.tx_function_home_solar_state, "field 'tx_function_home_solar_state'");
    target.tx_function_home_solar_state = finder.castView(view, R.id.tx_function_home_solar_state, "field 'tx_function_home_solar_state'");
    view = finder.findRequiredView(source, R.id.tx_function_home_solar_energy_today, "field 'tx_function_home_solar_energy_today'");
    target.tx_function_home_solar_energy_today = finder.castView(view, R.id.tx_function_home_solar_energy_today, "field 'tx_function_home_solar_energy_today'");
  }

  /**
   * Clears every field that bind sets, in the same order, so the fragment keeps no references to
   * views after unbind. It only writes to target and reads nothing, so calling it on an unbound or
   * partly bound target just stores nulls.
   */
  @Override public void unbind(T target) {
    target.ll_homebutton1_expand = null;
    target.ll_homebutton1_expand_back_plus = null;
    target.iv_homebutton1_expand_back_plus = null;
    target.tv_homebutton1_expand_back_plus = null;
    target.v_homebutton1_expand_back_plus = null;
    target.ll_homebutton1_expand_side_plus = null;
    target.iv_homebutton1_expand_side_plus = null;
    target.tv_homebutton1_expand_side_plus = null;
    target.v_homebutton1_expand_side_plus = null;
    target.ll_homebutton1_expand_back_minus = null;
    target.iv_homebutton1_expand_back_minus = null;
    target.tv_homebutton1_expand_back_minus = null;
    target.v_homebutton1_expand_back_minus = null;
    target.ll_homebutton1_expand_side_minus = null;
    target.iv_homebutton1_expand_side_minus = null;
    target.tv_homebutton1_expand_side_minus = null;
    target.v_homebutton1_expand_side_minus = null;
    // After unbind runs, fragment code that reads one of these fields without a null check will
    // fail, so such reads must happen between bind and unbind.
    target.vp_function_home = null;
    target.ll_function_home_dots = null;
    target.iv_dot_last = null;
    target.tv_function_home_powertype = null;
    target.tv_function_home_power = null;
    target.tv_function_home_batteryvoltage = null;
    target.tv_function_home_startbattery = null;
    target.tv_function_home_SOC = null;
    target.tv_function_home_batterycapacity = null;
    target.iv_function_home_battery_server = null;
    target.tv_function_home_inner_temp = null;
    target.tv_function_home_external_temp = null;
    target.tv_function_home_innertank_tem = null;
    target.tv_function_home_externaltank_tem = null;
    target.tv_function_home_blacktank_tem = null;
    target.iv_function_home_inner_temp = null;
    target.iv_function_home_external_temp = null;
    target.iv_function_home_inner_tank = null;
    target.iv_function_home_external_tank = null;
    target.iv_function_home_black_tank = null;
    target.tv_function_home_inner_tank = null;
    target.tv_function_home_external_tank = null;
    target.tv_function_home_black_tank = null;
    target.iv_function_home_graywatertank = null;
    target.tv_function_home_rest_time = null;
    target.tv_function_home_electric_value = null;
    target.tv_function_home_rest_time_value = null;
    target.tx_function_home_solar_state = null;
    // A field added to bind needs a matching null assignment here, otherwise the fragment keeps
    // that view referenced after unbind.
    target.tx_function_home_solar_energy_today = null;
  }
}
