package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> FirmwareInfo </p>
 * <p><b>Description:</b> A firmware of a package on the server (read by Gson from
 * "firmwareArray"). fileMd is the name the file is saved under; click and fileCached are the
 * screen's own state. </p>
 */
public class FirmwareInfo {

    private String deviceTypeName;
    private String firmwareName;
    private String firmwareId;
    private String firmwareVersion;
    private int mcuNum;
    private int asFlag;
    private String mark;
    private String fileMd;
    private String fileId;
    private transient boolean click;
    private transient boolean fileCached;

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getMcuNum() {
        return mcuNum;
    }

    public int getAsFlag() {
        return asFlag;
    }

    public String getMark() {
        return mark;
    }

    public String getFileMd() {
        return fileMd;
    }

    public String getFileId() {
        return fileId;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean getFileCached() {
        return fileCached;
    }

    public void setFileCached(boolean fileCached) {
        this.fileCached = fileCached;
    }
}
