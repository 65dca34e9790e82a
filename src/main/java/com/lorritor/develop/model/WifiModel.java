/*
 * Holds the fields kept from one Wi-Fi scan result, with identity by SSID alone, so entries for
 * the same network collapse into one in sets and maps.
 */
package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> WifiModel </p>
 * <p><b>Description:</b> A Wi-Fi network from a scan. Two models are equal when their SSIDs
 * are. </p>
 */
public class WifiModel {

    private String ssid;
    private String BSSID;
    private String capabilities;
    /**
     * Only set here; no getter reads it back.
     */
    private int frequency;
    private int level;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        // BSSID, level and the other fields are ignored: two access points that share one SSID are
        // equal, and two models with null SSIDs are equal too.
        return o instanceof WifiModel && java.util.Objects.equals(ssid, ((WifiModel) o).ssid);
    }

    @Override
    public int hashCode() {
        // A null SSID hashes to 0, which matches equals.
        return ssid == null ? 0 : ssid.hashCode();
    }
}
