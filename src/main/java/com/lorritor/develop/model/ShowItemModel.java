/*
 * Plain data for one settings row, read by ShowItemAdapter to fill the icon, name, value and arrow
 * views.
 */
package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> ShowItemModel </p>
 * <p><b>Description:</b> A settings row: icon, name, value and an optional arrow. </p>
 */
public class ShowItemModel {

    private int id;
    /**
     * A drawable resource id, handed to ImageView.setImageResource when the row is bound.
     */
    private int resourceId;
    /**
     * True shows the arrow view; false sets it to GONE.
     */
    private boolean isHaveArrow;
    private String itemName;
    private String itemValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The getter is named getIsHaveArrow rather than isHaveArrow, and ShowItemAdapter calls it by
     * that name.
     */
    public boolean getIsHaveArrow() {
        return isHaveArrow;
    }

    public void setIsHaveArrow(boolean isHaveArrow) {
        this.isHaveArrow = isHaveArrow;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
