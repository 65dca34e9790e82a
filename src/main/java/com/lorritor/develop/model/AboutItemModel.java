package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> AboutItemModel </p>
 * <p><b>Description:</b> An About row: a unit's (or the app's) name and version. </p>
 */
public class AboutItemModel {

    private int id;
    private String versionName;
    private String versionCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
