/*
 * Connects a DialogBTAlias to its inflated layout. bind finds each required view by id under
 * source, casts it to the field's type and stores it in the target's package-private field, and
 * unbind clears those fields again.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogBTAlias$$ViewBinder<T extends com.lorritor.develop.ui.view.DialogBTAlias> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'et_content'");
    target.et_content = finder.castView(view, R.id.et_content, "field 'et_content'");
    // The cancel and OK fields are filled from the ids bt_et_cancel and bt_et_ok. The quoted text
    // only labels the field in the error raised when a required view is missing.
    view = finder.findRequiredView(source, R.id.bt_et_cancel, "field 'bt_cancel'");
    target.bt_cancel = finder.castView(view, R.id.bt_et_cancel, "field 'bt_cancel'");
    view = finder.findRequiredView(source, R.id.bt_et_ok, "field 'bt_ok'");
    target.bt_ok = finder.castView(view, R.id.bt_et_ok, "field 'bt_ok'");
  }

  @Override public void unbind(T target) {
    target.tv_title = null;
    target.et_content = null;
    target.bt_cancel = null;
    target.bt_ok = null;
  }
}
