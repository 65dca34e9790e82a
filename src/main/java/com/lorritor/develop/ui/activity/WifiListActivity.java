/*
 * Lists nearby Wi-Fi networks from LeWifiProxy scan results and joins the one the user taps. The
 * list is filled once in initData and refilled on each pull-to-refresh. scan2Wifi turns
 * ScanResults into WifiModels, ordered by sortByLevel, with duplicates dropped. A tap reuses a
 * saved configuration with a matching SSID; otherwise it asks for a password in a dialog and adds
 * a new configuration. A delayed Runnable on mHandler turns the refresh spinner off.
 */
package com.lorritor.develop.ui.activity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.model.WifiModel;
import com.lorritor.develop.ui.adapter.WifiListAdapter;
import com.lorritor.develop.ui.view.DialogWifiInput;
import com.lorritor.develop.util.LeWifiProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi列表Activity
 */
public class WifiListActivity extends BaseActivity {

    @Bind(R.id.tv_head_base3_title)
    TextView tv_head_base3_title;
    @Bind(R.id.srl_wifis)
    SwipeRefreshLayout srlWifis;
    @Bind(R.id.lv_wifis)
    ListView lvWifis;

    /**
     * Milliseconds the spinner stays on after the list is loaded, used by both initData and
     * onRefresh; 5000 means five seconds.
     */
    private static final long SCAN_PERIOD = 5000;
    private LeWifiProxy mWifiProxy;//wifi管理类
    private WifiListAdapter wifiListAdapter;//wifi显示适配器

    private Handler mHandler = new Handler();//下拉刷新handler
    private Runnable mRun = new Runnable() {
        @Override
        public void run() {
            srlWifis.setRefreshing(false);//结束下拉刷新
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        initView();
        initData();
    }

    private void initView() {
        // Binds the @Bind fields; this must come before srlWifis and lvWifis are used just below.
        ButterKnife.bind(this);
        srlWifis.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener uses mWifiProxy, which initData sets after initView has run. This
                // works because setRefreshing does not call onRefresh; only a user swipe does, and
                // that comes after onCreate returns.
                if (mWifiProxy.startScan()) {
                    List<ScanResult> scanList = mWifiProxy.getWifiList();
                    // The adapter normally exists already from initData; this branch only covers
                    // the case where it does not.
                    if (wifiListAdapter == null) {
                        wifiListAdapter = new WifiListAdapter(WifiListActivity.this, scan2Wifi(scanList));
                        lvWifis.setAdapter(wifiListAdapter);
                    } else {
                        wifiListAdapter.clear();
                        wifiListAdapter.addWifiList(scan2Wifi(scanList));
                        wifiListAdapter.notifyDataSetChanged();
                    }
                    mHandler.postDelayed(mRun, SCAN_PERIOD);
                } else {
                    // When startScan fails, the spinner stops at once instead of waiting for mRun,
                    // and a toast reports that there is no list.
                    srlWifis.setRefreshing(false);
                    ToastUtil.show(WifiListActivity.this, R.string.wifi_no_list);
                }
            }

        });

        lvWifis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final WifiModel wifiModel = wifiListAdapter.getItem(position);
                        for (int i = 0; i < mWifiProxy.getConfiguration().size(); i++) {
                            // Saved configurations keep SSIDs in double quotes, so the plain SSID
                            // is quoted before comparing; a network Home matches "\"Home\"". The
                            // first match by index is connected and no dialog opens.
                            if (mWifiProxy.getConfiguration().get(i).SSID.equals("\"" + wifiModel.getSsid() + "\"")) {
                                LogUtil.d("连接过了" + wifiModel.getSsid());
                                mWifiProxy.connectConfiguration(i);
                                return;
                            }
                        }
                        final DialogWifiInput dialog = new DialogWifiInput(WifiListActivity.this, wifiModel.getSsid());

                        dialog.setNegativeButton(getText(R.string.wifi_input_cancel).toString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }

                        );
                        dialog.setPositiveButton(getText(R.string.wifi_input_ok).toString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String pwd = dialog.getPwdText();
                                        // An empty password keeps the dialog open with a hint
                                        // toast; the dialog closes only once a password is
                                        // entered.
                                        if (TextUtils.isEmpty(pwd)) {
                                            ToastUtil.show(WifiListActivity.this, R.string.wifi_input_tip_no_pwd);
                                            return;
                                        }
                                        dialog.dismiss();
                                        // The new configuration is only added through the proxy;
                                        // unlike the saved-network branch, no connectConfiguration
                                        // call follows here.
                                        WifiConfiguration config = mWifiProxy.createWifiInfo(wifiModel.getSsid(), pwd, 3, "wt");
                                        mWifiProxy.addNetwork(config);
                                    }
                                }

                        );
                    }
                }

        );

        lvWifis.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so nothing else happens and no item
                // click follows it.
                return true;
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        tv_head_base3_title.setText(R.string.head_wifi_list);
        mWifiProxy = LeWifiProxy.getInstance();
        // The spinner shows at once and mRun stops it after SCAN_PERIOD. The first list comes from
        // whatever getWifiList returns now, without calling startScan.
        srlWifis.setRefreshing(true);
        mHandler.postDelayed(mRun, SCAN_PERIOD);
        List<ScanResult> scanList = mWifiProxy.getWifiList();
        wifiListAdapter = new WifiListAdapter(this, scan2Wifi(scanList));
        lvWifis.setAdapter(wifiListAdapter);
    }

    /**
     * 将扫描结果转化为wifi模型
     */
    private List<WifiModel> scan2Wifi(List<ScanResult> scanList) {
        // The proxy orders the incoming list before conversion, so the output keeps that order,
        // and the first duplicate seen is the one kept.
        mWifiProxy.sortByLevel(scanList);
        List<WifiModel> wifiList = new ArrayList<>();
        for (ScanResult scanResult : scanList) {
            WifiModel wifiModel = new WifiModel();
            wifiModel.setSsid(scanResult.SSID);
            wifiModel.setBSSID(scanResult.BSSID);
            wifiModel.setCapabilities("安全性" + scanResult.capabilities);
            wifiModel.setFrequency(scanResult.frequency);
            wifiModel.setLevel(scanResult.level);
            // Which results count as duplicates depends on WifiModel.equals. contains scans the
            // list each time, so the cost grows with the square of the result count.
            if (!wifiList.contains(wifiModel)) {
                wifiList.add(wifiModel);
            }
        }
        return wifiList;
    }

    /**
     * 这里是点击监听
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_base3_back:
                onBackPressed();
                break;
        }
    }
}
