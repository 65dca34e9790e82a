/*
 * Wires WaySelectActivity's layout views into its fields and sends clicks on five views to its
 * single onClick method, building on the base activity's binder. bind looks up each id as a
 * required view, so a layout missing any of them fails at bind time with the quoted field or
 * method text in the error. unbind clears the stored fields so the activity stops holding the
 * views.
 */
package com.lorritor.develop.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

public class WaySelectActivity$$ViewBinder<T extends WaySelectActivity> extends BaseActivity$$ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder,final T target,Object source){
        // The base binder runs first so the inherited fields are bound before this class's own.
        super.bind(finder,target,source);
        target.tv_head_base3_title = (TextView)finder.castView((View)finder.findRequiredView(source,R.id.tv_head_base3_title,"field \'tv_head_base3_title\'"),R.id.tv_head_base3_title,"field \'tv_head_base3_title\'");
        target.ll_way_select = (LinearLayout)finder.castView((View)finder.findRequiredView(source,R.id.ll_way_select,"field \'ll_way_select\'"),R.id.ll_way_select,"field \'ll_way_select\'");
        target.ll_way_connect = (LinearLayout)finder.castView((View)finder.findRequiredView(source,R.id.ll_way_connect,"field \'ll_way_connect\'"),R.id.ll_way_connect,"field \'ll_way_connect\'");
        target.tv_way_ble_connecting = (TextView)finder.castView((View)finder.findRequiredView(source,R.id.tv_way_ble_connecting,"field \'tv_way_ble_connecting\'"),R.id.tv_way_ble_connecting,"field \'tv_way_ble_connecting\'");
        // One lookup serves both the field and the listener, which is why the description names
        // both uses.
        View view = (View)finder.findRequiredView(source,R.id.bt_way_again,"field \'bt_way_again\' and method \'onClick\'");
        target.bt_way_again = (Button)finder.castView(view, R.id.bt_way_again, "field \'bt_way_again\'");
        // DebouncingOnClickListener collapses rapid repeat clicks before forwarding to onClick,
        // which then branches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source,R.id.bt_way_new,"field \'bt_way_new\' and method \'onClick\'");
        target.bt_way_new = (Button)finder.castView(view, R.id.bt_way_new, "field \'bt_way_new\'");
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onClick(p0);
            }
        });
        // The back, scan and list views only get listeners and are not stored in fields, so unbind
        // has nothing to clear for them.
        view = (View)finder.findRequiredView(source,R.id.ll_head_base3_back,"method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source,R.id.bt_way_scan,"method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source,R.id.bt_way_list,"method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target){
        // Only the six stored fields are nulled; the click listeners stay on the views.
        super.unbind(target);
        target.tv_head_base3_title = null;
        target.ll_way_select = null;
        target.ll_way_connect = null;
        target.tv_way_ble_connecting = null;
        target.bt_way_again = null;
        target.bt_way_new = null;
    }
}
