package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.ShowItemModel;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> ShowItemAdapter </p>
 * <p><b>Description:</b> Settings rows: icon, name, value and, when the model asks, an
 * arrow. </p>
 */
public class ShowItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ShowItemModel> mList;

    /**
     * @param type the row style; every caller passes 1, the icon, name, value and arrow row, the
     *             only style there is
     */
    public ShowItemAdapter(Context context, List<ShowItemModel> list, int type) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ShowItemModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show, parent, false);
        }
        ShowItemModel model = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_show_icon)).setImageResource(model.getResourceId());
        ((TextView) convertView.findViewById(R.id.tv_show_name)).setText(model.getItemName());
        ((TextView) convertView.findViewById(R.id.tv_show_value)).setText(model.getItemValue());
        convertView.findViewById(R.id.tv_show_arrow).setVisibility(model.getIsHaveArrow() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
