/*
 * Connects the fragment's thirty-six view fields to the inflated layout, sends taps on the nine
 * row containers to the fragment's onClick, and clears those fields again on unbind. bind looks up
 * each view by resource id, casts it to the field's declared type and stores it on the target.
 * Only the LinearLayout of each row gets a click listener. unbind is meant to follow bind and sets
 * every field back to null, so the fragment holds no view reference afterwards.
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
 * Extends the base fragment's binder so the fields declared in BaseFragment are bound as well; T
 * is the concrete fragment, which lets the anonymous listeners call target.onClick directly.
 */
public class FunctionHomeButton7Fragment$$ViewBinder<T extends FunctionHomeButton7Fragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * finder decides where views are searched and source is the root to search; every lookup here is
   * required, so a layout lacking any of these ids makes bind throw with the quoted description
   * instead of leaving a null field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so the inherited fields are filled before this subclass's fields.
    super.bind(finder, target, source);

    // Reused for each container so the one found view is both stored on the target and given a
    // listener, without a second lookup.
    View view;
    // The description names both the field and onClick because this single view serves both, and
    // it is the text reported if the id is absent.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_pump_control, "field 'll_homebutton3_pump_control' and method 'onClick'");
    // castView checks the found view against the field type, LinearLayout here, and fails with the
    // description if the layout declares another class for this id.
    target.ll_homebutton3_pump_control = finder.castView(view, R.id.ll_homebutton3_pump_control, "field 'll_homebutton3_pump_control'");
    // DebouncingOnClickListener drops rapid repeated taps before delegating, which makes a quick
    // double tap less likely to send the same toggle command twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // p0 is the tapped container; the fragment's onClick switches on its id, so all nine
      // containers share this one handler method.
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Icon whose image changeButtonState swaps between the open and closed picture of the row.
    target.iv_homebutton3_pump_control = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_pump_control, "field 'iv_homebutton3_pump_control'"), R.id.iv_homebutton3_pump_control, "field 'iv_homebutton3_pump_control'");
    // Label whose text colour changeButtonState switches between the pressed and unpressed
    // colours.
    target.tv_homebutton3_pump_control = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_pump_control, "field 'tv_homebutton3_pump_control'"), R.id.tv_homebutton3_pump_control, "field 'tv_homebutton3_pump_control'");
    // The fourth view of each row stays a plain View: only its background is changed, so no cast
    // is needed.
    target.v_homebutton3_pump_control = finder.findRequiredView(source, R.id.v_homebutton3_pump_control, "field 'v_homebutton3_pump_control'");
    // pump_in row; onClick only lets it open while power is on and the main pump row is confirmed
    // on.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_pump_in, "field 'll_homebutton3_pump_in' and method 'onClick'");
    target.ll_homebutton3_pump_in = finder.castView(view, R.id.ll_homebutton3_pump_in, "field 'll_homebutton3_pump_in'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_pump_in = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_pump_in, "field 'iv_homebutton3_pump_in'"), R.id.iv_homebutton3_pump_in, "field 'iv_homebutton3_pump_in'");
    target.tv_homebutton3_pump_in = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_pump_in, "field 'tv_homebutton3_pump_in'"), R.id.tv_homebutton3_pump_in, "field 'tv_homebutton3_pump_in'");
    target.v_homebutton3_pump_in = finder.findRequiredView(source, R.id.v_homebutton3_pump_in, "field 'v_homebutton3_pump_in'");
    // pump_out row, with the same opening rule as pump_in but type bytes 0x01 0x04 instead of 0x01
    // 0x03.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_pump_out, "field 'll_homebutton3_pump_out' and method 'onClick'");
    target.ll_homebutton3_pump_out = finder.castView(view, R.id.ll_homebutton3_pump_out, "field 'll_homebutton3_pump_out'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_pump_out = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_pump_out, "field 'iv_homebutton3_pump_out'"), R.id.iv_homebutton3_pump_out, "field 'iv_homebutton3_pump_out'");
    target.tv_homebutton3_pump_out = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_pump_out, "field 'tv_homebutton3_pump_out'"), R.id.tv_homebutton3_pump_out, "field 'tv_homebutton3_pump_out'");
    target.v_homebutton3_pump_out = finder.findRequiredView(source, R.id.v_homebutton3_pump_out, "field 'v_homebutton3_pump_out'");
    // total_drain row; onClick closes it through requestCloseAllDrain and opens it with type bytes
    // 0x01 0x01.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_total_drain, "field 'll_homebutton3_total_drain' and method 'onClick'");
    target.ll_homebutton3_total_drain = finder.castView(view, R.id.ll_homebutton3_total_drain, "field 'll_homebutton3_total_drain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_total_drain = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_total_drain, "field 'iv_homebutton3_total_drain'"), R.id.iv_homebutton3_total_drain, "field 'iv_homebutton3_total_drain'");
    target.tv_homebutton3_total_drain = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_total_drain, "field 'tv_homebutton3_total_drain'"), R.id.tv_homebutton3_total_drain, "field 'tv_homebutton3_total_drain'");
    target.v_homebutton3_total_drain = finder.findRequiredView(source, R.id.v_homebutton3_total_drain, "field 'v_homebutton3_total_drain'");
    // manual_mode row; its on state is 0x03 rather than 0x01, and confirming it shows or hides the
    // host's last button fragment.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_manual_mode, "field 'll_homebutton3_manual_mode' and method 'onClick'");
    target.ll_homebutton3_manual_mode = finder.castView(view, R.id.ll_homebutton3_manual_mode, "field 'll_homebutton3_manual_mode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_manual_mode = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_manual_mode, "field 'iv_homebutton3_manual_mode'"), R.id.iv_homebutton3_manual_mode, "field 'iv_homebutton3_manual_mode'");
    target.tv_homebutton3_manual_mode = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_manual_mode, "field 'tv_homebutton3_manual_mode'"), R.id.tv_homebutton3_manual_mode, "field 'tv_homebutton3_manual_mode'");
    target.v_homebutton3_manual_mode = finder.findRequiredView(source, R.id.v_homebutton3_manual_mode, "field 'v_homebutton3_manual_mode'");
    // tang row; onClick toggles it without any power check.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_tang, "field 'll_homebutton3_tang' and method 'onClick'");
    target.ll_homebutton3_tang = finder.castView(view, R.id.ll_homebutton3_tang, "field 'll_homebutton3_tang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_tang = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_tang, "field 'iv_homebutton3_tang'"), R.id.iv_homebutton3_tang, "field 'iv_homebutton3_tang'");
    target.tv_homebutton3_tang = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_tang, "field 'tv_homebutton3_tang'"), R.id.tv_homebutton3_tang, "field 'tv_homebutton3_tang'");
    target.v_homebutton3_tang = finder.findRequiredView(source, R.id.v_homebutton3_tang, "field 'v_homebutton3_tang'");
    // gating_linkage row; onClick requires power on for both directions.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_gating_linkage, "field 'll_homebutton3_gating_linkage' and method 'onClick'");
    target.ll_homebutton3_gating_linkage = finder.castView(view, R.id.ll_homebutton3_gating_linkage, "field 'll_homebutton3_gating_linkage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_gating_linkage = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_gating_linkage, "field 'iv_homebutton3_gating_linkage'"), R.id.iv_homebutton3_gating_linkage, "field 'iv_homebutton3_gating_linkage'");
    target.tv_homebutton3_gating_linkage = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_gating_linkage, "field 'tv_homebutton3_gating_linkage'"), R.id.tv_homebutton3_gating_linkage, "field 'tv_homebutton3_gating_linkage'");
    target.v_homebutton3_gating_linkage = finder.findRequiredView(source, R.id.v_homebutton3_gating_linkage, "field 'v_homebutton3_gating_linkage'");
    // drain_all row; closing is allowed without power, opening needs power on.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_drain_all, "field 'll_homebutton3_drain_all' and method 'onClick'");
    target.ll_homebutton3_drain_all = finder.castView(view, R.id.ll_homebutton3_drain_all, "field 'll_homebutton3_drain_all'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_drain_all = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_drain_all, "field 'iv_homebutton3_drain_all'"), R.id.iv_homebutton3_drain_all, "field 'iv_homebutton3_drain_all'");
    target.tv_homebutton3_drain_all = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_drain_all, "field 'tv_homebutton3_drain_all'"), R.id.tv_homebutton3_drain_all, "field 'tv_homebutton3_drain_all'");
    target.v_homebutton3_drain_all = finder.findRequiredView(source, R.id.v_homebutton3_drain_all, "field 'v_homebutton3_drain_all'");
    // power row; its command carries the hex prefix "FFFF" and updates isCloseAll at send time.
    view = finder.findRequiredView(source, R.id.ll_homebutton3_power, "field 'll_homebutton3_power' and method 'onClick'");
    target.ll_homebutton3_power = finder.castView(view, R.id.ll_homebutton3_power, "field 'll_homebutton3_power'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton3_power = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton3_power, "field 'iv_homebutton3_power'"), R.id.iv_homebutton3_power, "field 'iv_homebutton3_power'");
    target.tv_homebutton3_power = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton3_power, "field 'tv_homebutton3_power'"), R.id.tv_homebutton3_power, "field 'tv_homebutton3_power'");
    target.v_homebutton3_power = finder.findRequiredView(source, R.id.v_homebutton3_power, "field 'v_homebutton3_power'");
  }

  /**
   * After this runs the fragment's view fields are null, so any fragment code that executes later
   * must not use them.
   */
  @Override public void unbind(T target) {
    // Releases the base class's bindings as well.
    super.unbind(target);

    // The listeners set in bind stay on the views; only the fragment's references are dropped, so
    // the old view tree is no longer reachable through the fragment.
    target.ll_homebutton3_pump_control = null;
    target.iv_homebutton3_pump_control = null;
    target.tv_homebutton3_pump_control = null;
    target.v_homebutton3_pump_control = null;
    target.ll_homebutton3_pump_in = null;
    target.iv_homebutton3_pump_in = null;
    target.tv_homebutton3_pump_in = null;
    target.v_homebutton3_pump_in = null;
    target.ll_homebutton3_pump_out = null;
    target.iv_homebutton3_pump_out = null;
    target.tv_homebutton3_pump_out = null;
    target.v_homebutton3_pump_out = null;
    target.ll_homebutton3_total_drain = null;
    target.iv_homebutton3_total_drain = null;
    target.tv_homebutton3_total_drain = null;
    target.v_homebutton3_total_drain = null;
    target.ll_homebutton3_manual_mode = null;
    target.iv_homebutton3_manual_mode = null;
    target.tv_homebutton3_manual_mode = null;
    target.v_homebutton3_manual_mode = null;
    target.ll_homebutton3_tang = null;
    target.iv_homebutton3_tang = null;
    target.tv_homebutton3_tang = null;
    target.v_homebutton3_tang = null;
    target.ll_homebutton3_gating_linkage = null;
    target.iv_homebutton3_gating_linkage = null;
    target.tv_homebutton3_gating_linkage = null;
    target.v_homebutton3_gating_linkage = null;
    target.ll_homebutton3_drain_all = null;
    target.iv_homebutton3_drain_all = null;
    target.tv_homebutton3_drain_all = null;
    target.v_homebutton3_drain_all = null;
    target.ll_homebutton3_power = null;
    target.iv_homebutton3_power = null;
    target.tv_homebutton3_power = null;
    target.v_homebutton3_power = null;
  }
}
