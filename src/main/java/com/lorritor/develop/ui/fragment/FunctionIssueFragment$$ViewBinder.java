/*
 * Copies the two list views out of the inflated layout into the fragment, after the parent binder
 * has bound its own views, and clears them again on unbind.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class FunctionIssueFragment$$ViewBinder<T extends FunctionIssueFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.lv_issue_test, "field 'lv_issue_test'");
    target.lv_issue_test = finder.castView(view, R.id.lv_issue_test, "field 'lv_issue_test'");
    view = finder.findRequiredView(source, R.id.lv_fragment_issue, "field 'lv_fragment_issue'");
    target.lv_fragment_issue = finder.castView(view, R.id.lv_fragment_issue, "field 'lv_fragment_issue'");
  }

  /**
   * Clears the parent's bindings first, then drops both list references so the fragment no longer
   * holds views from a destroyed layout.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.lv_issue_test = null;
    target.lv_fragment_issue = null;
  }
}
