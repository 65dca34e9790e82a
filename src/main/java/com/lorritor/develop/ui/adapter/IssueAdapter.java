package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.IssueModel;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> IssueAdapter </p>
 * <p><b>Description:</b> The issue list: a module's heading row (a model with moduleContent)
 * and its issues (code and the text of textId). </p>
 */
public class IssueAdapter extends BaseAdapter {

    private final Context mContext;
    private List<IssueModel> mList;

    public IssueAdapter(Context context, List<IssueModel> list) {
        mContext = context;
        mList = list;
    }

    public void refreshData(List<IssueModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public IssueModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_issue, parent, false);
        }
        IssueModel issue = getItem(position);
        TextView code = (TextView) convertView.findViewById(R.id.tv_issue_code);
        TextView text = (TextView) convertView.findViewById(R.id.tv_issue_text);
        boolean heading = issue.getModuleContent() != null;
        code.setVisibility(heading ? View.GONE : View.VISIBLE);
        code.setText(String.valueOf(issue.getCode()));
        text.setText(heading ? issue.getModuleContent() : mContext.getString(issue.getTextId()));
        convertView.setBackgroundColor(heading ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
        return convertView;
    }
}
