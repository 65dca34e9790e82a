/*
 * Binds BluetoothServiceActivity's annotated view fields to the views in its layout, and routes
 * clicks from the hex command box and three buttons to the activity's single onClick. bind calls
 * the parent binder first, then runs one findRequiredView and castView step per field, so the
 * source must contain every listed id. The quoted description is the text reported when a lookup
 * or cast fails. unbind reverses this by clearing the parent's fields and then each field set
 * here, so views are not held after the activity lets go of them.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class BluetoothServiceActivity$$ViewBinder<T extends com.lorritor.develop.ui.activity.BluetoothServiceActivity> extends com.lorritor.develop.ui.activity.BaseActivity$$ViewBinder<T> {
  /**
   * Each pair of calls looks up one id and stores it in the matching field, cast to that field's
   * declared type. The ids whose description ends in "and method 'onClick'" also get a click
   * listener on the same view object.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs the BaseActivity binder first so inherited fields are set before this subclass adds its
    // own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.s_bluetooth_service_command, "field 's_bluetooth_service_command'");
    target.s_bluetooth_service_command = finder.castView(view, R.id.s_bluetooth_service_command, "field 's_bluetooth_service_command'");
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_command_data, "field 'et_bluetooth_service_command_data' and method 'onClick'");
    target.et_bluetooth_service_command_data = finder.castView(view, R.id.et_bluetooth_service_command_data, "field 'et_bluetooth_service_command_data'");
    // DebouncingOnClickListener passes a click to doClick only when no other debounced click is
    // already in progress, so rapid repeat taps do not call onClick twice. All four listeners
    // forward to the same onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_timestamp, "field 'et_bluetooth_service_timestamp'");
    target.et_bluetooth_service_timestamp = finder.castView(view, R.id.et_bluetooth_service_timestamp, "field 'et_bluetooth_service_timestamp'");
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_sequence, "field 'et_bluetooth_service_sequence'");
    target.et_bluetooth_service_sequence = finder.castView(view, R.id.et_bluetooth_service_sequence, "field 'et_bluetooth_service_sequence'");
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_protocol, "field 'et_bluetooth_service_protocol'");
    target.et_bluetooth_service_protocol = finder.castView(view, R.id.et_bluetooth_service_protocol, "field 'et_bluetooth_service_protocol'");
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_string, "field 'et_bluetooth_service_string'");
    target.et_bluetooth_service_string = finder.castView(view, R.id.et_bluetooth_service_string, "field 'et_bluetooth_service_string'");
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_notify, "field 'et_bluetooth_service_notify'");
    target.et_bluetooth_service_notify = finder.castView(view, R.id.et_bluetooth_service_notify, "field 'et_bluetooth_service_notify'");
    view = finder.findRequiredView(source, R.id.bt_bluetooth_service_send, "field 'bt_bluetooth_service_send' and method 'onClick'");
    target.bt_bluetooth_service_send = finder.castView(view, R.id.bt_bluetooth_service_send, "field 'bt_bluetooth_service_send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_string_before, "field 'et_bluetooth_service_string_before'");
    target.et_bluetooth_service_string_before = finder.castView(view, R.id.et_bluetooth_service_string_before, "field 'et_bluetooth_service_string_before'");
    view = finder.findRequiredView(source, R.id.et_bluetooth_service_protocol_before, "field 'et_bluetooth_service_protocol_before'");
    target.et_bluetooth_service_protocol_before = finder.castView(view, R.id.et_bluetooth_service_protocol_before, "field 'et_bluetooth_service_protocol_before'");
    view = finder.findRequiredView(source, R.id.bt_bluetooth_update_pwd, "field 'bt_bluetooth_update_pwd' and method 'onClick'");
    target.bt_bluetooth_update_pwd = finder.castView(view, R.id.bt_bluetooth_update_pwd, "field 'bt_bluetooth_update_pwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_bluetooth_burn_file, "field 'bt_bluetooth_burn_file' and method 'onClick'");
    target.bt_bluetooth_burn_file = finder.castView(view, R.id.bt_bluetooth_burn_file, "field 'bt_bluetooth_burn_file'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // The parent's fields are cleared before this class nulls its own twelve fields below.
    super.unbind(target);

    // Nulling every bound field means code that runs after unbind must check for null before
    // touching these views.
    target.s_bluetooth_service_command = null;
    target.et_bluetooth_service_command_data = null;
    target.et_bluetooth_service_timestamp = null;
    target.et_bluetooth_service_sequence = null;
    target.et_bluetooth_service_protocol = null;
    target.et_bluetooth_service_string = null;
    target.et_bluetooth_service_notify = null;
    target.bt_bluetooth_service_send = null;
    target.et_bluetooth_service_string_before = null;
    target.et_bluetooth_service_protocol_before = null;
    target.bt_bluetooth_update_pwd = null;
    target.bt_bluetooth_burn_file = null;
  }
}
