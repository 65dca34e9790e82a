/*
 * Binds the views of FunctionHomeButton1Fragment's layout to its fields, and sends clicks on its
 * nine button containers to the fragment's single onClick handler. bind first lets the superclass
 * binder assign inherited fields. It then looks up every view by resource id through the Finder,
 * casts it to the field's declared type and stores it on the target. unbind lets the superclass
 * release its fields first, then clears all thirty-nine fields set here. The fragment's fields are
 * usable only between bind and unbind; before and after they are null.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

/**
 * Generic over T so the same binder serves FunctionHomeButton1Fragment and any subclass of it. It
 * extends the BaseFragment binder, so inherited fields are bound through the chain of super calls
 * rather than here.
 */
public class FunctionHomeButton1Fragment$$ViewBinder<T extends FunctionHomeButton1Fragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * Looks up each view in source, the inflated root the Finder searches, and assigns it to target.
   * Every lookup uses findRequiredView, so a layout that lacks one of these ids makes binding
   * fail. The error text is built from the description string passed alongside the id.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Superclass fields are bound first, so by the time these lookups run the target's inherited
    // views are already assigned.
    super.bind(finder, target, source);

    // Reused for each clickable container, because the same found View is needed twice: for the
    // cast into the field and for attaching the click listener.
    View view;
    // Power container: found once, stored as a LinearLayout, and given a listener; its description
    // names both the field and the onClick method because this one lookup serves both.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_power, "field 'll_homebutton1_power' and method 'onClick'");
    target.ll_homebutton1_power = finder.castView(view, R.id.ll_homebutton1_power, "field 'll_homebutton1_power'");
    // DebouncingOnClickListener collapses rapid repeated taps into a single doClick call, so one
    // burst of taps sends at most one command from the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        // The clicked view passed on is the container itself, which lets the fragment's onClick
        // tell the nine buttons apart by getId alone.
        target.onClick(clickedView);
      }
    });
    // Icon and label of the power button. castView checks the found view against the field type,
    // so a layout that puts a different widget class under this id fails during binding rather
    // than at first use.
    target.iv_homebutton1_power = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_power, "field 'iv_homebutton1_power'"), R.id.iv_homebutton1_power, "field 'iv_homebutton1_power'");
    target.tv_homebutton1_power = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_power, "field 'tv_homebutton1_power'"), R.id.tv_homebutton1_power, "field 'tv_homebutton1_power'");
    // The divider line is stored as a plain View, so the result of findRequiredView is assigned
    // without a castView step.
    target.v_homebutton1_power = finder.findRequiredView(source, R.id.v_homebutton1_power, "field 'v_homebutton1_power'");
    // Water container, bound with the same pattern as power: the container with click forwarding,
    // then icon, label and divider.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_water, "field 'll_homebutton1_water' and method 'onClick'");
    target.ll_homebutton1_water = finder.castView(view, R.id.ll_homebutton1_water, "field 'll_homebutton1_water'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_water = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_water, "field 'iv_homebutton1_water'"), R.id.iv_homebutton1_water, "field 'iv_homebutton1_water'");
    target.tv_homebutton1_water = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_water, "field 'tv_homebutton1_water'"), R.id.tv_homebutton1_water, "field 'tv_homebutton1_water'");
    target.v_homebutton1_water = finder.findRequiredView(source, R.id.v_homebutton1_water, "field 'v_homebutton1_water'");
    // Fuel container with the same four-view pattern; its clicks reach the same onClick, which
    // separates the buttons only by view id.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_fuel, "field 'll_homebutton1_fuel' and method 'onClick'");
    target.ll_homebutton1_fuel = finder.castView(view, R.id.ll_homebutton1_fuel, "field 'll_homebutton1_fuel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_fuel = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_fuel, "field 'iv_homebutton1_fuel'"), R.id.iv_homebutton1_fuel, "field 'iv_homebutton1_fuel'");
    target.tv_homebutton1_fuel = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_fuel, "field 'tv_homebutton1_fuel'"), R.id.tv_homebutton1_fuel, "field 'tv_homebutton1_fuel'");
    target.v_homebutton1_fuel = finder.findRequiredView(source, R.id.v_homebutton1_fuel, "field 'v_homebutton1_fuel'");
    // Interior light container; the fragment restyles these four views together whenever this
    // button's state changes.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_inside_light, "field 'll_homebutton1_inside_light' and method 'onClick'");
    target.ll_homebutton1_inside_light = finder.castView(view, R.id.ll_homebutton1_inside_light, "field 'll_homebutton1_inside_light'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_inside_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_inside_light, "field 'iv_homebutton1_inside_light'"), R.id.iv_homebutton1_inside_light, "field 'iv_homebutton1_inside_light'");
    target.tv_homebutton1_inside_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_inside_light, "field 'tv_homebutton1_inside_light'"), R.id.tv_homebutton1_inside_light, "field 'tv_homebutton1_inside_light'");
    target.v_homebutton1_inside_light = finder.findRequiredView(source, R.id.v_homebutton1_inside_light, "field 'v_homebutton1_inside_light'");
    // Car light container, bound the same way; its listener forwards to the shared onClick like
    // the others.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_car_light, "field 'll_homebutton1_car_light' and method 'onClick'");
    target.ll_homebutton1_car_light = finder.castView(view, R.id.ll_homebutton1_car_light, "field 'll_homebutton1_car_light'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_car_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_car_light, "field 'iv_homebutton1_car_light'"), R.id.iv_homebutton1_car_light, "field 'iv_homebutton1_car_light'");
    target.tv_homebutton1_car_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_car_light, "field 'tv_homebutton1_car_light'"), R.id.tv_homebutton1_car_light, "field 'tv_homebutton1_car_light'");
    target.v_homebutton1_car_light = finder.findRequiredView(source, R.id.v_homebutton1_car_light, "field 'v_homebutton1_car_light'");
    // Dome light container, same four views and the same forwarding listener.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_dome_light, "field 'll_homebutton1_dome_light' and method 'onClick'");
    target.ll_homebutton1_dome_light = finder.castView(view, R.id.ll_homebutton1_dome_light, "field 'll_homebutton1_dome_light'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_dome_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_dome_light, "field 'iv_homebutton1_dome_light'"), R.id.iv_homebutton1_dome_light, "field 'iv_homebutton1_dome_light'");
    target.tv_homebutton1_dome_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_dome_light, "field 'tv_homebutton1_dome_light'"), R.id.tv_homebutton1_dome_light, "field 'tv_homebutton1_dome_light'");
    target.v_homebutton1_dome_light = finder.findRequiredView(source, R.id.v_homebutton1_dome_light, "field 'v_homebutton1_dome_light'");
    // Frame light container, same four views and the same forwarding listener.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_frame_light, "field 'll_homebutton1_frame_light' and method 'onClick'");
    target.ll_homebutton1_frame_light = finder.castView(view, R.id.ll_homebutton1_frame_light, "field 'll_homebutton1_frame_light'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_frame_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_frame_light, "field 'iv_homebutton1_frame_light'"), R.id.iv_homebutton1_frame_light, "field 'iv_homebutton1_frame_light'");
    target.tv_homebutton1_frame_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_frame_light, "field 'tv_homebutton1_frame_light'"), R.id.tv_homebutton1_frame_light, "field 'tv_homebutton1_frame_light'");
    target.v_homebutton1_frame_light = finder.findRequiredView(source, R.id.v_homebutton1_frame_light, "field 'v_homebutton1_frame_light'");
    // Decorate light container; besides these four views the fragment also drives the three level
    // indicator images bound at the end of this method.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_decorate_light, "field 'll_homebutton1_decorate_light' and method 'onClick'");
    target.ll_homebutton1_decorate_light = finder.castView(view, R.id.ll_homebutton1_decorate_light, "field 'll_homebutton1_decorate_light'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_decorate_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_decorate_light, "field 'iv_homebutton1_decorate_light'"), R.id.iv_homebutton1_decorate_light, "field 'iv_homebutton1_decorate_light'");
    target.tv_homebutton1_decorate_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_decorate_light, "field 'tv_homebutton1_decorate_light'"), R.id.tv_homebutton1_decorate_light, "field 'tv_homebutton1_decorate_light'");
    target.v_homebutton1_decorate_light = finder.findRequiredView(source, R.id.v_homebutton1_decorate_light, "field 'v_homebutton1_decorate_light'");
    // Air conditioning container, the last of the nine clickable containers; only these nine get
    // click listeners.
    view = finder.findRequiredView(source, R.id.ll_homebutton1_air_conditioning, "field 'll_homebutton1_air_conditioning' and method 'onClick'");
    target.ll_homebutton1_air_conditioning = finder.castView(view, R.id.ll_homebutton1_air_conditioning, "field 'll_homebutton1_air_conditioning'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton1_air_conditioning = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_air_conditioning, "field 'iv_homebutton1_air_conditioning'"), R.id.iv_homebutton1_air_conditioning, "field 'iv_homebutton1_air_conditioning'");
    target.tv_homebutton1_air_conditioning = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_air_conditioning, "field 'tv_homebutton1_air_conditioning'"), R.id.tv_homebutton1_air_conditioning, "field 'tv_homebutton1_air_conditioning'");
    target.v_homebutton1_air_conditioning = finder.findRequiredView(source, R.id.v_homebutton1_air_conditioning, "field 'v_homebutton1_air_conditioning'");
    // The three decorate level indicators are bound without listeners; the fragment only switches
    // their visibility to show the current level.
    target.iv_decorate_light_1 = finder.castView((View) finder.findRequiredView(source, R.id.iv_decorate_light_1, "field 'iv_decorate_light_1'"), R.id.iv_decorate_light_1, "field 'iv_decorate_light_1'");
    target.iv_decorate_light_2 = finder.castView((View) finder.findRequiredView(source, R.id.iv_decorate_light_2, "field 'iv_decorate_light_2'"), R.id.iv_decorate_light_2, "field 'iv_decorate_light_2'");
    target.iv_decorate_light_3 = finder.castView((View) finder.findRequiredView(source, R.id.iv_decorate_light_3, "field 'iv_decorate_light_3'"), R.id.iv_decorate_light_3, "field 'iv_decorate_light_3'");
  }

  /**
   * Releases the view references so the fragment stops holding the torn-down view hierarchy. The
   * click listeners stay attached to the views themselves and are not removed here.
   */
  @Override
  public void unbind(T target) {
    // The superclass clears its own fields first, mirroring the order used in bind.
    super.unbind(target);

    // Fields are cleared in the order they were bound; until the next bind, any access to them
    // sees null.
    target.ll_homebutton1_power = null;
    target.iv_homebutton1_power = null;
    target.tv_homebutton1_power = null;
    target.v_homebutton1_power = null;
    target.ll_homebutton1_water = null;
    target.iv_homebutton1_water = null;
    target.tv_homebutton1_water = null;
    target.v_homebutton1_water = null;
    target.ll_homebutton1_fuel = null;
    target.iv_homebutton1_fuel = null;
    target.tv_homebutton1_fuel = null;
    target.v_homebutton1_fuel = null;
    target.ll_homebutton1_inside_light = null;
    target.iv_homebutton1_inside_light = null;
    target.tv_homebutton1_inside_light = null;
    target.v_homebutton1_inside_light = null;
    target.ll_homebutton1_car_light = null;
    target.iv_homebutton1_car_light = null;
    target.tv_homebutton1_car_light = null;
    target.v_homebutton1_car_light = null;
    target.ll_homebutton1_dome_light = null;
    target.iv_homebutton1_dome_light = null;
    target.tv_homebutton1_dome_light = null;
    target.v_homebutton1_dome_light = null;
    target.ll_homebutton1_frame_light = null;
    target.iv_homebutton1_frame_light = null;
    target.tv_homebutton1_frame_light = null;
    target.v_homebutton1_frame_light = null;
    target.ll_homebutton1_decorate_light = null;
    target.iv_homebutton1_decorate_light = null;
    target.tv_homebutton1_decorate_light = null;
    target.v_homebutton1_decorate_light = null;
    target.ll_homebutton1_air_conditioning = null;
    target.iv_homebutton1_air_conditioning = null;
    target.tv_homebutton1_air_conditioning = null;
    target.v_homebutton1_air_conditioning = null;
    target.iv_decorate_light_1 = null;
    target.iv_decorate_light_2 = null;
    target.iv_decorate_light_3 = null;
  }
}
