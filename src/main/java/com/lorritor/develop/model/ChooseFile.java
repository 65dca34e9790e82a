package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> ChooseFile </p>
 * <p><b>Description:</b> A firmware package on the server: its id and name. </p>
 */
public class ChooseFile {

    private String id;
    private String fileName;

    public ChooseFile(String id, String fileName) {
        this.id = id;
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
