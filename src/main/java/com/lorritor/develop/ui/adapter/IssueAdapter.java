/*
 * Renders a flat list in which heading rows and issue rows share one layout, told apart per row by
 * whether moduleContent is null.
 */
package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lorritor.develop.R;
import com.lorritor.develop.model.IssueModel;
import com.lorritor.develop.ui.adapter.base.BaseAdapter;
import com.lorritor.develop.ui.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> IssueAdapter </p>
 * <p><b>Description:</b> The issue list: a module's heading row (a model with moduleContent)
 * and its issues (code and the text of textId). </p>
 */
public class IssueAdapter extends BaseAdapter<IssueModel> {

    public IssueAdapter(Context context, List<IssueModel> list) {
        super(context, list);
    }

    public void refreshData(List<IssueModel> list) {
        // Swaps in the caller's list itself, not a copy, then redraws.
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_issue;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, IssueModel issue) {
        View row = holder.getConvertView();
        // Any non-null moduleContent, even an empty one, makes the row a heading.
        boolean heading = issue.getModuleContent() != null;
        row.findViewById(R.id.tv_issue_code).setVisibility(heading ? View.GONE : View.VISIBLE);
        // The code text is set even for headings, where its view is hidden.
        holder.setText(R.id.tv_issue_code, String.valueOf(issue.getCode()))
                .setText(R.id.tv_issue_text, heading ? issue.getModuleContent() : mContext.getString(issue.getTextId()));
        // Both colours are set on every bind, since a recycled heading row would otherwise keep
        // its grey background when it shows an issue.
        row.setBackgroundColor(heading ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
    }
}
