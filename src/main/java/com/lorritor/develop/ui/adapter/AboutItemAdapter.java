package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.AboutItemModel;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> AboutItemAdapter </p>
 * <p><b>Description:</b> About rows: a unit's name and its version. </p>
 */
public class AboutItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AboutItemModel> mList;

    public AboutItemAdapter(Context context, List<AboutItemModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AboutItemModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_about, parent, false);
        }
        AboutItemModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_about_name)).setText(model.getVersionName());
        ((TextView) convertView.findViewById(R.id.tv_about_version)).setText(model.getVersionCode());
        return convertView;
    }
}
