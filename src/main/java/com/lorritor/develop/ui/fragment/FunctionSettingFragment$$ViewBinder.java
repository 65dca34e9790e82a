/*
 * Connects the two ListView fields of FunctionSettingFragment to their views in the layout. bind
 * runs the parent binder first, then finds each view by id and casts it into its field. unbind
 * clears both fields after the parent has unbound, so the fragment keeps no views.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

/**
 * Binds the list views of {@link FunctionSettingFragment}.
 */
public class FunctionSettingFragment$$ViewBinder<T extends FunctionSettingFragment> extends BaseFragment$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails with the quoted field description when the layout lacks the id,
        // so both ids must exist in the fragment's layout.
        view = finder.findRequiredView(source, R.id.lv_setting_battery, "field 'lv_setting_battery'");
        target.lv_setting_battery = finder.castView(view, R.id.lv_setting_battery, "field 'lv_setting_battery'");
        view = finder.findRequiredView(source, R.id.lv_setting_system, "field 'lv_setting_system'");
        target.lv_setting_system = finder.castView(view, R.id.lv_setting_system, "field 'lv_setting_system'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.lv_setting_battery = null;
        target.lv_setting_system = null;
    }
}
