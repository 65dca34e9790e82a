/*
 * Hooks the title TextView of RegisterActivity into its field after the base binder has run.
 * findRequiredView fails at bind time if the layout lacks that id, and the error names the field.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only this class's own field is nulled here; super.unbind clears whatever the base binder
    // set.
    target.tv_head_base3_title = null;
  }
}
