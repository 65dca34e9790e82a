package com.lorritor.develop.model.db;

import com.orm.SugarRecord;

/**
 * <p><b>Package:</b> com.lorritor.develop.model.db </p>
 * <p><b>Classname:</b> DBBLEModel </p>
 * <p><b>Description:</b> The alias a person gave a Bluetooth device, stored by Sugar ORM. </p>
 */
public class DBBLEModel extends SugarRecord {

    private String address;
    private String alias;

    public DBBLEModel() {
    }

    public DBBLEModel(String address, String alias) {
        this.address = address;
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
