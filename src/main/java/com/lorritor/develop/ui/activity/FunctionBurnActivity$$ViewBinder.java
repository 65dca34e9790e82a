/*
 * Binds the views of FunctionBurnActivity's layout to the activity's fields after the BaseActivity
 * binder has done its own binding, and routes clicks to the activity's single onClick method. bind
 * must run before the activity touches any of these fields, and unbind nulls them again. The
 * selectfile, direct, storage and back views all share that one handler. Each click is wrapped in
 * a ButterKnife DebouncingOnClickListener, which drops a second click arriving in the same frame
 * as the first.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class FunctionBurnActivity$$ViewBinder<T extends com.lorritor.develop.ui.activity.FunctionBurnActivity> extends com.lorritor.develop.ui.activity.BaseActivity$$ViewBinder<T> {
  /**
   * Each view is looked up with findRequiredView, which throws with the quoted description when
   * the id is missing from the source, and is then cast to the field's declared type. The
   * description strings only feed those failure messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    // The same view object is both stored in the field and given the listener, so onClick receives
    // it as v and can tell the buttons apart by id.
    view = finder.findRequiredView(source, R.id.bt_functionburn_selectfile, "field 'bt_functionburn_selectfile' and method 'onClick'");
    target.bt_functionburn_selectfile = finder.castView(view, R.id.bt_functionburn_selectfile, "field 'bt_functionburn_selectfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_functionburn_direct, "field 'bt_functionburn_direct' and method 'onClick'");
    target.bt_functionburn_direct = finder.castView(view, R.id.bt_functionburn_direct, "field 'bt_functionburn_direct'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_functionburn_storage, "field 'bt_functionburn_storage' and method 'onClick'");
    target.bt_functionburn_storage = finder.castView(view, R.id.bt_functionburn_storage, "field 'bt_functionburn_storage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_functionburn_filename, "field 'll_functionburn_filename'");
    target.ll_functionburn_filename = finder.castView(view, R.id.ll_functionburn_filename, "field 'll_functionburn_filename'");
    view = finder.findRequiredView(source, R.id.tv_functionburn_filename, "field 'tv_functionburn_filename'");
    target.tv_functionburn_filename = finder.castView(view, R.id.tv_functionburn_filename, "field 'tv_functionburn_filename'");
    view = finder.findRequiredView(source, R.id.tv_grandburn_tips, "field 'tv_grandburn_tips'");
    target.tv_grandburn_tips = finder.castView(view, R.id.tv_grandburn_tips, "field 'tv_grandburn_tips'");
    view = finder.findRequiredView(source, R.id.tv_functionburn_sate, "field 'tv_functionburn_sate'");
    target.tv_functionburn_sate = finder.castView(view, R.id.tv_functionburn_sate, "field 'tv_functionburn_sate'");
    // The back view in the header has no field; it is looked up only so the click listener can be
    // attached.
    view = finder.findRequiredView(source, R.id.ll_head_base3_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the eight fields set in bind are nulled here; the listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.tv_head_base3_title = null;
    target.bt_functionburn_selectfile = null;
    target.bt_functionburn_direct = null;
    target.bt_functionburn_storage = null;
    target.ll_functionburn_filename = null;
    target.tv_functionburn_filename = null;
    target.tv_grandburn_tips = null;
    target.tv_functionburn_sate = null;
  }
}
