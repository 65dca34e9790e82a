/*
 * Binds the Bluetooth list screen's header back button, title, swipe-refresh layout and device
 * list into BluetoothListActivity's fields after the parent binder binds its own, and nulls the
 * same four fields on unbind. Each lookup uses findRequiredView, so the layout must contain every
 * one of these ids; the quoted field name is the label ButterKnife uses when a view is missing or
 * has the wrong type.
 */
package com.lorritor.develop.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class BluetoothListActivity$$ViewBinder<T extends BluetoothListActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The parent binds first, so base-class views are set before this screen's views are
        // looked up.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.ll_head_base3_back, "field 'll_head_base3_back'");
        target.ll_head_base3_back = finder.castView(view, R.id.ll_head_base3_back, "field 'll_head_base3_back'");
        view = finder.findRequiredView(source, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
        target.tv_head_base3_title = finder.castView(view, R.id.tv_head_base3_title, "field 'tv_head_base3_title'");
        view = finder.findRequiredView(source, R.id.srl_bts, "field 'srlBTs'");
        target.srlBTs = finder.castView(view, R.id.srl_bts, "field 'srlBTs'");
        view = finder.findRequiredView(source, R.id.lv_bts, "field 'lvBTs'");
        target.lvBTs = finder.castView(view, R.id.lv_bts, "field 'lvBTs'");
    }

    @Override
    public void unbind(T target) {
        // Parent fields are released first, then this screen's four views.
        super.unbind(target);

        target.ll_head_base3_back = null;
        target.tv_head_base3_title = null;
        target.srlBTs = null;
        target.lvBTs = null;
    }
}
