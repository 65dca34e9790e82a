/*
 * Binds the seven TextViews of the firmware details layout into a DialogFirmwareInfo. For each id,
 * bind looks the view up under source, requires it to exist, and casts it to TextView before
 * assigning the target's field. unbind then nulls every field.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogFirmwareInfo$$ViewBinder<T extends DialogFirmwareInfo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in the order the fields are declared. The first missing id stops binding with an
    // error that names the field, and the later fields stay unset.
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_component, "field 'tv_dialog_firmware_component'");
    target.tv_dialog_firmware_component = finder.castView(view, R.id.tv_dialog_firmware_component, "field 'tv_dialog_firmware_component'");
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_name, "field 'tv_dialog_firmware_name'");
    target.tv_dialog_firmware_name = finder.castView(view, R.id.tv_dialog_firmware_name, "field 'tv_dialog_firmware_name'");
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_id, "field 'tv_dialog_firmware_id'");
    target.tv_dialog_firmware_id = finder.castView(view, R.id.tv_dialog_firmware_id, "field 'tv_dialog_firmware_id'");
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_version, "field 'tv_dialog_firmware_version'");
    target.tv_dialog_firmware_version = finder.castView(view, R.id.tv_dialog_firmware_version, "field 'tv_dialog_firmware_version'");
    // Each field is bound from the id with the same name. This pairing holds for every field in
    // this binder.
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_mcn_no, "field 'tv_dialog_firmware_mcn_no'");
    target.tv_dialog_firmware_mcn_no = finder.castView(view, R.id.tv_dialog_firmware_mcn_no, "field 'tv_dialog_firmware_mcn_no'");
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_update_type, "field 'tv_dialog_firmware_update_type'");
    target.tv_dialog_firmware_update_type = finder.castView(view, R.id.tv_dialog_firmware_update_type, "field 'tv_dialog_firmware_update_type'");
    view = finder.findRequiredView(source, R.id.tv_dialog_firmware_mark, "field 'tv_dialog_firmware_mark'");
    target.tv_dialog_firmware_mark = finder.castView(view, R.id.tv_dialog_firmware_mark, "field 'tv_dialog_firmware_mark'");
  }

  /**
   * After unbind the dialog's text views are null, so any code that touches them must run before
   * this.
   */
  @Override public void unbind(T target) {
    target.tv_dialog_firmware_component = null;
    target.tv_dialog_firmware_name = null;
    target.tv_dialog_firmware_id = null;
    target.tv_dialog_firmware_version = null;
    target.tv_dialog_firmware_mcn_no = null;
    target.tv_dialog_firmware_update_type = null;
    target.tv_dialog_firmware_mark = null;
  }
}
