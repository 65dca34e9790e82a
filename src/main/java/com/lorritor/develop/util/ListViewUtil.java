package com.lorritor.develop.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> ListViewUtil </p>
 * <p><b>Description:</b> Sizes a ListView that sits inside a ScrollView. </p>
 */
public class ListViewUtil {

    /** Sets the list's height to the sum of its rows and dividers, so it shows every row. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
