/*
 * Binds spinner rows whose text colour marks the one selected model.
 */
package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.SpinnerModel;
import com.lorritor.develop.ui.adapter.base.BaseAdapter;
import com.lorritor.develop.ui.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> MySpinnerAdapter </p>
 * <p><b>Description:</b> Spinner rows; the selected one is shown in blue. </p>
 */
public class MySpinnerAdapter extends BaseAdapter<SpinnerModel> {

    /**
     * The list is held as given, so flipping the selected flags on its models and calling
     * notifyDataSetChanged recolours the rows.
     */
    public MySpinnerAdapter(Context context, List<SpinnerModel> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_spinner;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, SpinnerModel model) {
        // The colour is set in both cases on every bind, because a recycled row that last showed
        // the selected item would otherwise stay blue for an unselected one.
        holder.setText(R.id.tv_spinner_name, model.getName());
        ((TextView) holder.getConvertView().findViewById(R.id.tv_spinner_name))
                .setTextColor(model.isSelected() ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
    }
}
