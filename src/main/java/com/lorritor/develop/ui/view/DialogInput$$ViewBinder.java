/*
 * Copies each widget of a DialogInput's inflated layout into the dialog's matching package-private
 * field, found by resource id and cast to that field's type, and unbind sets the same five fields
 * back to null. DialogInput's setters use these fields without null checks, so bind has to run
 * before any of them.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogInput$$ViewBinder<T extends DialogInput> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'et_content'");
    target.et_content = finder.castView(view, R.id.et_content, "field 'et_content'");
    view = finder.findRequiredView(source, R.id.tv_company, "field 'tv_company'");
    target.tv_company = finder.castView(view, R.id.tv_company, "field 'tv_company'");
    // The two button fields take their views from the ids bt_et_cancel and bt_et_ok, which differ
    // from the field names.
    view = finder.findRequiredView(source, R.id.bt_et_cancel, "field 'bt_cancel'");
    target.bt_cancel = finder.castView(view, R.id.bt_et_cancel, "field 'bt_cancel'");
    view = finder.findRequiredView(source, R.id.bt_et_ok, "field 'bt_ok'");
    target.bt_ok = finder.castView(view, R.id.bt_et_ok, "field 'bt_ok'");
  }

  @Override
  public void unbind(T target) {
    target.tv_title = null;
    target.et_content = null;
    target.tv_company = null;
    target.bt_cancel = null;
    target.bt_ok = null;
  }
}
