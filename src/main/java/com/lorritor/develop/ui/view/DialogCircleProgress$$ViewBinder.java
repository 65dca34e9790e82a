/*
 * Binds the progress view and the cancel text of DialogCircleProgress. A debounced click on the
 * cancel text calls the target's onCancelClick with the clicked view.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class DialogCircleProgress$$ViewBinder<T extends DialogCircleProgress> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cv_circle_progress, "field 'cv_circle_progress'");
    target.cv_circle_progress = finder.castView(view, R.id.cv_circle_progress, "field 'cv_circle_progress'");
    // The same view is stored in tv_circle_cancel and receives the listener, so a quick repeat tap
    // is dropped.
    view = finder.findRequiredView(source, R.id.tv_circle_cancel, "field 'tv_circle_cancel' and method 'onCancelClick'");
    target.tv_circle_cancel = finder.castView(view, R.id.tv_circle_cancel, "field 'tv_circle_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The listener stays on the cancel view after the fields are cleared.
    target.cv_circle_progress = null;
    target.tv_circle_cancel = null;
  }
}
