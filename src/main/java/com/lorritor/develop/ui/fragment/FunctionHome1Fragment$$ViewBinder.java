/*
 * Looks up every view the home fragment's layout needs and stores each one in the matching field
 * of the fragment, then clears those fields again on request. bind lets the parent binder fill the
 * inherited fields first. It then pairs, for each id, a required-view lookup with a cast to the
 * field's declared type. unbind mirrors this by calling the parent and then setting the same 27
 * fields to null. bind must run before the fragment touches any of these views, and unbind only
 * after it has stopped using them.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.ui.view.ViewPagerForScrollView;

/**
 * The type bound lets the binder assign the fragment's package-private view fields through target
 * while still serving any subclass of the fragment; extending the base binder chains binding for
 * fields declared higher in the hierarchy.
 */
public class FunctionHome1Fragment$$ViewBinder<T extends FunctionHome1Fragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * source is the root the finder searches and target receives the results; every lookup here is
   * required, so a layout lacking any of these ids makes bind fail at once instead of leaving a
   * null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs the parent's bindings first, so fields the base fragment declares are already set
    // before this class assigns its own.
    super.bind(finder, target, source);

    // One scratch reference is reused for every lookup; each value only lives until the cast on
    // the following line.
    View view;
    // The quoted text names the field in the error the finder raises when the id is missing, and
    // castView reuses it when the found view is not of the field's type, so vp_function_home must
    // be a ViewPagerForScrollView in the layout.
    view = finder.findRequiredView(source, R.id.vp_function_home, "field 'vp_function_home'");
    target.vp_function_home = finder.castView(view, R.id.vp_function_home, "field 'vp_function_home'");
    // The dot container and the fourth dot must exist even while only three pages are shown,
    // because the fragment reads the container's children by index and only toggles the last dot's
    // visibility rather than creating it.
    view = finder.findRequiredView(source, R.id.ll_function_home_dots, "field 'll_function_home_dots'");
    target.ll_function_home_dots = finder.castView(view, R.id.ll_function_home_dots, "field 'll_function_home_dots'");
    view = finder.findRequiredView(source, R.id.iv_dot_last, "field 'iv_dot_last'");
    target.iv_dot_last = finder.castView(view, R.id.iv_dot_last, "field 'iv_dot_last'");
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
    // This image view has its background swapped by the fragment between static battery images and
    // the charging animation.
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
    // The gray tank gets an image view only, unlike the other three tanks, which also have a
    // percentage text field bound below.
    view = finder.findRequiredView(source, R.id.iv_function_home_graywatertank, "field 'iv_function_home_graywatertank'");
    target.iv_function_home_graywatertank = finder.castView(view, R.id.iv_function_home_graywatertank, "field 'iv_function_home_graywatertank'");
    view = finder.findRequiredView(source, R.id.tv_function_home_rest_time, "field 'tv_function_home_rest_time'");
    target.tv_function_home_rest_time = finder.castView(view, R.id.tv_function_home_rest_time, "field 'tv_function_home_rest_time'");
    view = finder.findRequiredView(source, R.id.tv_function_home_electric_value, "field 'tv_function_home_electric_value'");
    target.tv_function_home_electric_value = finder.castView(view, R.id.tv_function_home_electric_value, "field 'tv_function_home_electric_value'");
    view = finder.findRequiredView(source, R.id.tv_function_home_rest_time_value, "field 'tv_function_home_rest_time_value'");
    target.tv_function_home_rest_time_value = finder.castView(view, R.id.tv_function_home_rest_time_value, "field 'tv_function_home_rest_time_value'");
  }

  /**
   * Every field nulled here matches one assigned in bind, so a binding added there needs a
   * matching line here to release the view reference.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    // From here on every view field the fragment reads is null until bind runs again for a new
    // view.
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
  }
}
