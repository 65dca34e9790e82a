package com.lorritor.develop.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter.base </p>
 * <p><b>Classname:</b> BaseAdapter </p>
 * <p><b>Description:</b> A list adapter whose subclasses give the row layout and fill a row
 * through a BaseViewHolder. </p>
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> mData;

    public BaseAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = convertView == null
                ? new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false))
                : (BaseViewHolder) convertView.getTag();
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    /** The row layout. */
    public abstract int getLayoutId();

    /** Fills the row of item at position. */
    public abstract void convert(BaseViewHolder holder, int position, T item);
}
