/*
 * Binds AboutActivity's views after its layout is set. It first runs the base binder, then looks
 * up the header title and the list as required views. Clicks on the back header go to the
 * activity's onClick through a debouncing listener. unbind clears these two fields after the base
 * fields.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> AboutActivity$$ViewBinder </p>
 */
public class AboutActivity$$ViewBinder<T extends AboutActivity> extends BaseActivity$$ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Required lookup: if the layout lacks this id, ButterKnife fails the bind instead of leaving
    // the field null.
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    view = finder.findRequiredView(source, R.id.lv_about, "field 'lv_about'");
    target.lv_about = finder.castView(view, R.id.lv_about, "field 'lv_about'");
    view = finder.findRequiredView(source, R.id.ll_head_base3_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.tv_head_base3_title = null;
    target.lv_about = null;
  }
}
