/*
 * Fills DialogRegisterCue's two buttons and its check box from the inflated layout by resource id,
 * casting each found view to its field's type, and unbind clears the three fields. The dialog's
 * listener setters and getCheckBox depend on these fields being set first.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogRegisterCue$$ViewBinder<T extends DialogRegisterCue> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_register, "field 'bt_register'");
    target.bt_register = finder.castView(view, R.id.bt_register, "field 'bt_register'");
    view = finder.findRequiredView(source, R.id.bt_register_cancel, "field 'bt_register_cancel'");
    target.bt_register_cancel = finder.castView(view, R.id.bt_register_cancel, "field 'bt_register_cancel'");
    view = finder.findRequiredView(source, R.id.cb_register_cue, "field 'cb_register_cue'");
    target.cb_register_cue = finder.castView(view, R.id.cb_register_cue, "field 'cb_register_cue'");
  }

  @Override
  public void unbind(T target) {
    target.bt_register = null;
    target.bt_register_cancel = null;
    target.cb_register_cue = null;
  }
}
