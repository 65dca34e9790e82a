/*
 * Connects FileChooseWebActivity's layout to its fields for ButterKnife. bind first lets the
 * BaseActivity binder handle the inherited views, then looks up each required view by id, casts it
 * to the field's type and stores it, and sends clicks on the back header to the activity's
 * onClick. unbind runs the parent's unbind and then nulls the same five fields, so the activity
 * keeps no references to these views afterwards.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class FileChooseWebActivity$$ViewBinder<T extends com.lorritor.develop.ui.activity.FileChooseWebActivity> extends com.lorritor.develop.ui.activity.BaseActivity$$ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field or method description when the layout lacks the
   * id, so a renamed id shows up at bind time rather than as a later null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btn_fileChooseWeb_sure, "field 'btn_fileChooseWeb_sure'");
    target.btn_fileChooseWeb_sure = finder.castView(view, R.id.btn_fileChooseWeb_sure, "field 'btn_fileChooseWeb_sure'");
    view = finder.findRequiredView(source, R.id.lv_fileChooseWeb_file, "field 'lv_fileChooseWeb_file'");
    target.lv_fileChooseWeb_file = finder.castView(view, R.id.lv_fileChooseWeb_file, "field 'lv_fileChooseWeb_file'");
    view = finder.findRequiredView(source, R.id.sp_fileChooseWeb_firmware, "field 'sp_fileChooseWeb_firmware'");
    target.sp_fileChooseWeb_firmware = finder.castView(view, R.id.sp_fileChooseWeb_firmware, "field 'sp_fileChooseWeb_firmware'");
    view = finder.findRequiredView(source, R.id.tv_fileChooseWeb_sate, "field 'tv_fileChooseWeb_sate'");
    target.tv_fileChooseWeb_sate = finder.castView(view, R.id.tv_fileChooseWeb_sate, "field 'tv_fileChooseWeb_sate'");
    view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
    view = finder.findRequiredView(source, R.id.ll_head_base3_back, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double tap
    // on back reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.btn_fileChooseWeb_sure = null;
    target.lv_fileChooseWeb_file = null;
    target.sp_fileChooseWeb_firmware = null;
    target.tv_fileChooseWeb_sate = null;
    target.tv_head_base3_title = null;
  }
}
