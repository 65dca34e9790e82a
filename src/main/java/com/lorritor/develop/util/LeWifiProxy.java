package com.lorritor.develop.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lorritor.develop.ui.DeviceApplication;

import java.util.Collections;
import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> LeWifiProxy </p>
 * <p><b>Description:</b> Wi-Fi scan and join, on the application's WifiManager. </p>
 */
public class LeWifiProxy {

    private static LeWifiProxy instance;
    private final WifiManager mWifiManager;

    private LeWifiProxy() {
        mWifiManager = DeviceApplication.getInstantce().getWifiManager();
    }

    public static synchronized LeWifiProxy getInstance() {
        if (instance == null) {
            instance = new LeWifiProxy();
        }
        return instance;
    }

    public boolean startScan() {
        return mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return mWifiManager.getScanResults();
    }

    /** The saved networks; their SSIDs are in quotes. */
    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    /** Joins the saved network at index of getConfiguration(). */
    public void connectConfiguration(int index) {
        mWifiManager.enableNetwork(getConfiguration().get(index).networkId, true);
    }

    /**
     * A configuration for ssid: type 1 open, 2 WEP, 3 WPA/WPA2 with pwd. The last argument is
     * not used.
     */
    public WifiConfiguration createWifiInfo(String ssid, String pwd, int type, String unused) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 3) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Saves the network and joins it. */
    public void addNetwork(WifiConfiguration config) {
        int networkId = mWifiManager.addNetwork(config);
        mWifiManager.enableNetwork(networkId, true);
    }

    /** Strongest signal first. */
    public void sortByLevel(List<ScanResult> list) {
        Collections.sort(list, (a, b) -> Integer.compare(b.level, a.level));
    }
}
