/*
 * Connects FunctionHomeButton2Fragment to its inflated layout. bind looks up nine rows of four
 * views each: a clickable LinearLayout, its ImageView, its TextView and a plain divider View. It
 * finds each one by resource id, stores it in the fragment field of the same name, and gives each
 * row a click listener that forwards to the fragment's single onClick. unbind clears the same 36
 * fields. Both methods call the BaseFragment binder first, so bind must run after the layout is
 * inflated and before the fragment reads any of these fields.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

// Generated code from Butter Knife. Do not modify!
public class FunctionHomeButton2Fragment$$ViewBinder<T extends com.lorritor.develop.ui.fragment.FunctionHomeButton2Fragment> extends com.lorritor.develop.ui.fragment.BaseFragment$$ViewBinder<T> {
  /**
   * findRequiredView fails with an error that quotes the description string when the id is absent
   * from source. If a layout edit drops one of these ids, binding breaks at once instead of
   * leaving a null field to surface later. castView then converts the found View to the declared
   * field type and reports the same description if the type does not match. Binding is all or
   * nothing: a failure part way leaves earlier fields set and later ones untouched.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Binds the fields declared by BaseFragment before this class's own, so parent views are ready
    // first.
    super.bind(finder, target, source);

    // One local is reused for all nine rows because each row view is needed twice: once for the
    // field and once for the listener.
    View view;
    // The description names both the field and onClick because this row is stored and also wired
    // to the click handler; the text only appears in the failure message.
    view = finder.findRequiredView(source, R.id.ll_homebutton2_summer, "field 'll_homebutton2_summer' and method 'onClick'");
    target.ll_homebutton2_summer = finder.castView(view, R.id.ll_homebutton2_summer, "field 'll_homebutton2_summer'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled. A fast double tap therefore reaches onClick once, and the row is not toggled twice
    // before the device has answered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Each row passes its own View, so the fragment tells the nine rows apart only by
        // view.getId().
        target.onClick(p0);
      }
    });
    // The icon and label need no listener, so each is found and cast in a single expression.
    target.iv_homebutton2_summer = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_summer, "field 'iv_homebutton2_summer'"), R.id.iv_homebutton2_summer, "field 'iv_homebutton2_summer'");
    target.tv_homebutton2_summer = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_summer, "field 'tv_homebutton2_summer'"), R.id.tv_homebutton2_summer, "field 'tv_homebutton2_summer'");
    // The divider field is typed as plain View, so it is stored without a castView step.
    target.v_homebutton2_summer = finder.findRequiredView(source, R.id.v_homebutton2_summer, "field 'v_homebutton2_summer'");
    // The same four-step pattern repeats for each remaining row: the row with its listener, then
    // the icon, label and divider.
    view = finder.findRequiredView(source, R.id.ll_homebutton2_winter, "field 'll_homebutton2_winter' and method 'onClick'");
    target.ll_homebutton2_winter = finder.castView(view, R.id.ll_homebutton2_winter, "field 'll_homebutton2_winter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_winter = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_winter, "field 'iv_homebutton2_winter'"), R.id.iv_homebutton2_winter, "field 'iv_homebutton2_winter'");
    target.tv_homebutton2_winter = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_winter, "field 'tv_homebutton2_winter'"), R.id.tv_homebutton2_winter, "field 'tv_homebutton2_winter'");
    target.v_homebutton2_winter = finder.findRequiredView(source, R.id.v_homebutton2_winter, "field 'v_homebutton2_winter'");
    // This row's clicks reach onClick, which refuses to switch it on while water_outtocar is on.
    view = finder.findRequiredView(source, R.id.ll_homebutton2_water_intocar, "field 'll_homebutton2_water_intocar' and method 'onClick'");
    target.ll_homebutton2_water_intocar = finder.castView(view, R.id.ll_homebutton2_water_intocar, "field 'll_homebutton2_water_intocar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_water_intocar = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_water_intocar, "field 'iv_homebutton2_water_intocar'"), R.id.iv_homebutton2_water_intocar, "field 'iv_homebutton2_water_intocar'");
    target.tv_homebutton2_water_intocar = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_water_intocar, "field 'tv_homebutton2_water_intocar'"), R.id.tv_homebutton2_water_intocar, "field 'tv_homebutton2_water_intocar'");
    target.v_homebutton2_water_intocar = finder.findRequiredView(source, R.id.v_homebutton2_water_intocar, "field 'v_homebutton2_water_intocar'");
    // This row and car_outin block each other in onClick, so each is only switched on while the
    // other is off.
    view = finder.findRequiredView(source, R.id.ll_homebutton2_car_inout, "field 'll_homebutton2_car_inout' and method 'onClick'");
    target.ll_homebutton2_car_inout = finder.castView(view, R.id.ll_homebutton2_car_inout, "field 'll_homebutton2_car_inout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_car_inout = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_car_inout, "field 'iv_homebutton2_car_inout'"), R.id.iv_homebutton2_car_inout, "field 'iv_homebutton2_car_inout'");
    target.tv_homebutton2_car_inout = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_car_inout, "field 'tv_homebutton2_car_inout'"), R.id.tv_homebutton2_car_inout, "field 'tv_homebutton2_car_inout'");
    target.v_homebutton2_car_inout = finder.findRequiredView(source, R.id.v_homebutton2_car_inout, "field 'v_homebutton2_car_inout'");
    view = finder.findRequiredView(source, R.id.ll_homebutton2_car_outin, "field 'll_homebutton2_car_outin' and method 'onClick'");
    target.ll_homebutton2_car_outin = finder.castView(view, R.id.ll_homebutton2_car_outin, "field 'll_homebutton2_car_outin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_car_outin = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_car_outin, "field 'iv_homebutton2_car_outin'"), R.id.iv_homebutton2_car_outin, "field 'iv_homebutton2_car_outin'");
    target.tv_homebutton2_car_outin = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_car_outin, "field 'tv_homebutton2_car_outin'"), R.id.tv_homebutton2_car_outin, "field 'tv_homebutton2_car_outin'");
    target.v_homebutton2_car_outin = finder.findRequiredView(source, R.id.v_homebutton2_car_outin, "field 'v_homebutton2_car_outin'");
    view = finder.findRequiredView(source, R.id.ll_homebutton2_water_outtocar, "field 'll_homebutton2_water_outtocar' and method 'onClick'");
    target.ll_homebutton2_water_outtocar = finder.castView(view, R.id.ll_homebutton2_water_outtocar, "field 'll_homebutton2_water_outtocar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_water_outtocar = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_water_outtocar, "field 'iv_homebutton2_water_outtocar'"), R.id.iv_homebutton2_water_outtocar, "field 'iv_homebutton2_water_outtocar'");
    target.tv_homebutton2_water_outtocar = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_water_outtocar, "field 'tv_homebutton2_water_outtocar'"), R.id.tv_homebutton2_water_outtocar, "field 'tv_homebutton2_water_outtocar'");
    target.v_homebutton2_water_outtocar = finder.findRequiredView(source, R.id.v_homebutton2_water_outtocar, "field 'v_homebutton2_water_outtocar'");
    // The camp row has no partner check in onClick; only its own stored state decides on or off.
    view = finder.findRequiredView(source, R.id.ll_homebutton2_camp, "field 'll_homebutton2_camp' and method 'onClick'");
    target.ll_homebutton2_camp = finder.castView(view, R.id.ll_homebutton2_camp, "field 'll_homebutton2_camp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_camp = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_camp, "field 'iv_homebutton2_camp'"), R.id.iv_homebutton2_camp, "field 'iv_homebutton2_camp'");
    target.tv_homebutton2_camp = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_camp, "field 'tv_homebutton2_camp'"), R.id.tv_homebutton2_camp, "field 'tv_homebutton2_camp'");
    target.v_homebutton2_camp = finder.findRequiredView(source, R.id.v_homebutton2_camp, "field 'v_homebutton2_camp'");
    view = finder.findRequiredView(source, R.id.ll_homebutton2_at0_centigrade, "field 'll_homebutton2_at0_centigrade' and method 'onClick'");
    target.ll_homebutton2_at0_centigrade = finder.castView(view, R.id.ll_homebutton2_at0_centigrade, "field 'll_homebutton2_at0_centigrade'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_at0_centigrade = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_at0_centigrade, "field 'iv_homebutton2_at0_centigrade'"), R.id.iv_homebutton2_at0_centigrade, "field 'iv_homebutton2_at0_centigrade'");
    target.tv_homebutton2_at0_centigrade = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_at0_centigrade, "field 'tv_homebutton2_at0_centigrade'"), R.id.tv_homebutton2_at0_centigrade, "field 'tv_homebutton2_at0_centigrade'");
    target.v_homebutton2_at0_centigrade = finder.findRequiredView(source, R.id.v_homebutton2_at0_centigrade, "field 'v_homebutton2_at0_centigrade'");
    // The last row bound; unbind clears it last as well.
    view = finder.findRequiredView(source, R.id.ll_homebutton2_auxiliary_heat, "field 'll_homebutton2_auxiliary_heat' and method 'onClick'");
    target.ll_homebutton2_auxiliary_heat = finder.castView(view, R.id.ll_homebutton2_auxiliary_heat, "field 'll_homebutton2_auxiliary_heat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton2_auxiliary_heat = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton2_auxiliary_heat, "field 'iv_homebutton2_auxiliary_heat'"), R.id.iv_homebutton2_auxiliary_heat, "field 'iv_homebutton2_auxiliary_heat'");
    target.tv_homebutton2_auxiliary_heat = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton2_auxiliary_heat, "field 'tv_homebutton2_auxiliary_heat'"), R.id.tv_homebutton2_auxiliary_heat, "field 'tv_homebutton2_auxiliary_heat'");
    target.v_homebutton2_auxiliary_heat = finder.findRequiredView(source, R.id.v_homebutton2_auxiliary_heat, "field 'v_homebutton2_auxiliary_heat'");
  }

  /**
   * Meant to run once the views are discarded. Nulling the fields drops the fragment's references,
   * so the old view tree can be collected. Any use of these fields before the next bind sees null.
   */
  @Override public void unbind(T target) {
    // The parent binder clears BaseFragment's fields the same way before this class clears its
    // own.
    super.unbind(target);

    // Cleared in the same order they were bound, four fields per row, so the two methods can be
    // checked side by side when a row is added or removed.
    target.ll_homebutton2_summer = null;
    target.iv_homebutton2_summer = null;
    target.tv_homebutton2_summer = null;
    target.v_homebutton2_summer = null;
    target.ll_homebutton2_winter = null;
    target.iv_homebutton2_winter = null;
    target.tv_homebutton2_winter = null;
    target.v_homebutton2_winter = null;
    target.ll_homebutton2_water_intocar = null;
    target.iv_homebutton2_water_intocar = null;
    target.tv_homebutton2_water_intocar = null;
    target.v_homebutton2_water_intocar = null;
    target.ll_homebutton2_car_inout = null;
    target.iv_homebutton2_car_inout = null;
    target.tv_homebutton2_car_inout = null;
    target.v_homebutton2_car_inout = null;
    target.ll_homebutton2_car_outin = null;
    target.iv_homebutton2_car_outin = null;
    target.tv_homebutton2_car_outin = null;
    target.v_homebutton2_car_outin = null;
    target.ll_homebutton2_water_outtocar = null;
    target.iv_homebutton2_water_outtocar = null;
    target.tv_homebutton2_water_outtocar = null;
    target.v_homebutton2_water_outtocar = null;
    target.ll_homebutton2_camp = null;
    target.iv_homebutton2_camp = null;
    target.tv_homebutton2_camp = null;
    target.v_homebutton2_camp = null;
    target.ll_homebutton2_at0_centigrade = null;
    target.iv_homebutton2_at0_centigrade = null;
    target.tv_homebutton2_at0_centigrade = null;
    target.v_homebutton2_at0_centigrade = null;
    target.ll_homebutton2_auxiliary_heat = null;
    target.iv_homebutton2_auxiliary_heat = null;
    target.tv_homebutton2_auxiliary_heat = null;
    target.v_homebutton2_auxiliary_heat = null;
  }
}
