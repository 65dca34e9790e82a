/*
 * Shows scanned Wi-Fi networks from a list of WifiModel, one row per entry with SSID, signal
 * level, capabilities and BSSID. Rows are recycled through a ViewHolder that ButterKnife fills and
 * that reads the current entry and label strings through the enclosing adapter. The add methods
 * change the list without refreshing, while clear refreshes at once.
 */
package com.lorritor.develop.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.model.WifiModel;
import com.lorritor.develop.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** 
 * wifi列表数据展示适配器
 */ 
public class WifiListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WifiModel> mWifis;
    private BaseActivity mActivity;
    public WifiListAdapter(BaseActivity activity, List<WifiModel> wifis) {
        // A null list becomes an empty one so getCount has a list to count; a non-null list is
        // used as given, so later changes by the caller change the rows too.
        if (wifis == null)
            mWifis = new ArrayList<>();
        else
            mWifis = wifis;
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mWifis.size();
    }
    @Override
    public WifiModel getItem(int position) {
        return mWifis.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    public void addWifi(WifiModel wifi){
        // Duplicates are judged by WifiModel's equals through List.contains; addWifiList below
        // skips this check.
        if(!mWifis.contains(wifi))
            mWifis.add(wifi);
    }
    public void addWifiList(List<WifiModel> wifis){
        mWifis.addAll(wifis);
    }
    public void clear(){
        mWifis.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_wifi_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bindData(position);
        return convertView;
    }

    /**
     * Inner rather than static so bindData can call getItem and reach mActivity.
     */
    class ViewHolder{
        TextView tv_wifi_ssid;
        TextView tv_wifi_level;
        TextView tv_wifi_capabilities;
        TextView tv_wifi_bssid;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }

        public void bindData(int position) {
            WifiModel wifi = getItem(position);
            tv_wifi_ssid.setText(wifi.getSsid());
            // Label and value are joined as text, so a level of -45 shows as the wifi_level string
            // followed by -45.
            tv_wifi_level.setText(mActivity.getText(R.string.wifi_level) + String.valueOf(wifi.getLevel()));
            tv_wifi_capabilities.setText(mActivity.getText(R.string.wifi_capabilities) + wifi.getCapabilities());
            tv_wifi_bssid.setText(wifi.getBSSID());
        }
    }
}
