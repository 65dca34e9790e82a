package com.lorritor.develop.ui.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter.base </p>
 * <p><b>Classname:</b> BaseViewHolder </p>
 * <p><b>Description:</b> Holds a row view of BaseAdapter and the child views looked up in it.
 * </p>
 */
public class BaseViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return mConvertView;
    }

    private View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
