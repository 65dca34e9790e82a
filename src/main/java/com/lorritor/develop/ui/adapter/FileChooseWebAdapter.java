/*
 * Shows a list of FirmwareInfo entries, one row each with name, device type, mark, a radio button,
 * an info icon and a download icon. getView binds each row and stores its position as the tag of
 * both icons, with the adapter as their click listener. onClick reads that tag back to find the
 * entry and forwards the click to the MyCallback given to the constructor. The radio button only
 * mirrors each entry's isClick flag.
 */
package com.lorritor.develop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.FirmwareInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 网络固件选择界面,列表数据展示适配器
 */

public class FileChooseWebAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private LayoutInflater layoutInflater;
    private List<FirmwareInfo> data;
    /**
     * Static, so shared by every instance; each constructor call replaces it with a new empty map,
     * so a map obtained earlier through getIsSelected is no longer the one this field holds.
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private MyCallback mCallback;

    // 构造函数
    public FileChooseWebAdapter(Context context, List<FirmwareInfo> list, MyCallback callback) {
        this.context = context;
        this.data = list;
        mCallback = callback;
        this.layoutInflater = LayoutInflater.from(context);
        isSelected = new HashMap<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is offered; the holder caches the child
        // views on the row's tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_file_choose_web, null);
            holder = new ViewHolder();

            holder.tv_item_fileChooseWeb_fileName = (TextView) convertView.findViewById(R.id.tv_item_fileChooseWeb_fileName);
            holder.tv_item_fileChooseWeb_equipment = (TextView) convertView.findViewById(R.id.tv_item_fileChooseWeb_equipment);
            holder.tv_item_fileChooseWeb_mark = (TextView) convertView.findViewById(R.id.tv_item_fileChooseWeb_mark);
            holder.rb_item_fileChooseWeb = (RadioButton) convertView.findViewById(R.id.rb_item_fileChooseWeb);
            holder.iv_item_fileChooseWeb_info = (ImageView) convertView.findViewById(R.id.iv_item_fileChooseWeb_info);
            holder.iv_item_file_download = (ImageView) convertView.findViewById(R.id.iv_item_file_download);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 根据条目的点击状态来设置单选按钮的选中状况
        if(data.get(position).isClick()){
            holder.rb_item_fileChooseWeb.setChecked(true);
        }else{
            holder.rb_item_fileChooseWeb.setChecked(false);
        }
        holder.tv_item_fileChooseWeb_fileName.setText(data.get(position).getFirmwareName());
        holder.tv_item_fileChooseWeb_equipment.setText(data.get(position).getDeviceTypeName());
        holder.tv_item_fileChooseWeb_mark.setText(data.get(position).getMark());
        holder.iv_item_fileChooseWeb_info.setOnClickListener(this);
        // The tag carries the row position to onClick; it is rewritten on every bind because
        // recycled rows change position.
        holder.iv_item_fileChooseWeb_info.setTag(position);

        holder.iv_item_file_download.setImageResource(data.get(position).getFileCached() ? R.mipmap.yixiazai_ok : R.mipmap.yixiazai_hight);
        holder.iv_item_file_download.setTag(position);
        holder.iv_item_file_download.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Both icons share this listener, so the view id tells which icon was tapped; info clicks
        // are always forwarded, download clicks only when the entry at the tagged position has no
        // cached file.
        if(view.getId() == R.id.iv_item_fileChooseWeb_info){
            mCallback.onInfoIconClick(view);
        }else if(view.getId() ==R.id.iv_item_file_download){
            // 如果本地没有缓存，需要下载
            if(!data.get((Integer)view.getTag()).getFileCached()){
                mCallback.onDownloadIconClick(view);
            }
        }
    }

    public interface MyCallback {
        void onInfoIconClick(View v);
        void onDownloadIconClick(View v);
    }
    public class ViewHolder {
        public RadioButton rb_item_fileChooseWeb;
        TextView tv_item_fileChooseWeb_fileName;
        TextView tv_item_fileChooseWeb_equipment;
        TextView tv_item_fileChooseWeb_mark;
        ImageView iv_item_fileChooseWeb_info;
        ImageView iv_item_file_download;
    }

}
