package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.ShowItemModel;
import com.lorritor.develop.ui.adapter.base.BaseAdapter;
import com.lorritor.develop.ui.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> ShowItemAdapter </p>
 * <p><b>Description:</b> Settings rows: icon, name, value and, when the model asks, an
 * arrow. </p>
 */
public class ShowItemAdapter extends BaseAdapter<ShowItemModel> {

    /**
     * @param type the row style; every caller passes 1, the icon, name, value and arrow row, the
     *             only style there is
     */
    public ShowItemAdapter(Context context, List<ShowItemModel> list, int type) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_show;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, ShowItemModel model) {
        View row = holder.getConvertView();
        ((ImageView) row.findViewById(R.id.iv_show_icon)).setImageResource(model.getResourceId());
        holder.setText(R.id.tv_show_name, model.getItemName()).setText(R.id.tv_show_value, model.getItemValue());
        row.findViewById(R.id.tv_show_arrow).setVisibility(model.getIsHaveArrow() ? View.VISIBLE : View.GONE);
    }
}
