package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.SpinnerModel;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> MySpinnerAdapter </p>
 * <p><b>Description:</b> Spinner rows; the selected one is shown in blue. </p>
 */
public class MySpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SpinnerModel> mList;

    public MySpinnerAdapter(Context context, List<SpinnerModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SpinnerModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spinner, parent, false);
        }
        SpinnerModel model = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_spinner_name);
        name.setText(model.getName());
        name.setTextColor(model.isSelected() ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        return convertView;
    }
}
