/*
 * Binds About rows, each showing one model's versionName and versionCode.
 */
package com.lorritor.develop.ui.adapter;

import android.content.Context;

import com.lorritor.develop.R;
import com.lorritor.develop.model.AboutItemModel;
import com.lorritor.develop.ui.adapter.base.BaseAdapter;
import com.lorritor.develop.ui.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> AboutItemAdapter </p>
 * <p><b>Description:</b> About rows: a unit's name and its version. </p>
 */
public class AboutItemAdapter extends BaseAdapter<AboutItemModel> {

    /**
     * The list is held as given, not copied, so later changes to it show after
     * notifyDataSetChanged.
     */
    public AboutItemAdapter(Context context, List<AboutItemModel> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_about;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, AboutItemModel model) {
        // Both texts are set again on every call, because BaseAdapter hands back recycled rows
        // that still show an earlier model's values.
        holder.setText(R.id.tv_about_name, model.getVersionName())
                .setText(R.id.tv_about_version, model.getVersionCode());
    }
}
