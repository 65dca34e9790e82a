/*
 * Carries one parsed command entry. Only type and action can be read back; id, name and desc have
 * setters alone, so this class stores them but never returns them.
 */
package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> CommendTypeModel </p>
 * <p><b>Description:</b> commend_type.xml中的一条命令：应答类型和对应的广播action </p>
 */
public class CommendTypeModel {
    private String id;
    private String type;
    private String name;
    private String desc;
    private String action;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Null until setAction is called.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
