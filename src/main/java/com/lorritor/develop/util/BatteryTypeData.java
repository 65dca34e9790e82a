package com.lorritor.develop.util;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> BatteryTypeData </p>
 * <p><b>Description:</b> Battery types that can be set, in spinner order; rows 0, 1 and 2 are
 * sent as type codes 1, 2 and 6 (BatteryParamSettingActivity). </p>
 */
public class BatteryTypeData {
    public static final String[] typeData = {"AGM", "GEL", "LFP"};
}
