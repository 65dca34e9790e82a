/*
 * Binds the message text and OK button of DialogBurnSuc, and makes a click on that button call the
 * target's okClick.
 */
package com.lorritor.develop.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class DialogBurnSuc$$ViewBinder<T extends DialogBurnSuc> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    // The view found here is both stored in bt_et_ok and given the listener. ButterKnife's
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled.
    view = finder.findRequiredView(source, R.id.bt_et_ok, "field 'bt_et_ok' and method 'okClick'");
    target.bt_et_ok = finder.castView(view, R.id.bt_et_ok, "field 'bt_et_ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the fields but leaves the click listener attached to the button.
    target.tv_content = null;
    target.bt_et_ok = null;
  }
}
