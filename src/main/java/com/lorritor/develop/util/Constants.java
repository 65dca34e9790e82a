/*
 * Collects the app's shared constants: the frame version used by CrystalProtocol, hexadecimal
 * device-type codes, issue labels, numeric message ids, intent and preference keys, and the
 * credential pattern. All are static final constants, so Java copies their values into the classes
 * that use them at compile time, and changing one needs those classes recompiled as well.
 */
package com.lorritor.develop.util;

public class Constants {
	public static final String packageName = "com.lorritor.develop";
	/**
	 * 0x04F8 is 1272. It is passed as the version to every CrystalProtocol frame.
	 */
	public static final short Cystal_VERSION = 0x04F8;
	public static final short Device_ID_short = 0x0000;

	public static final String Device_ID = "00";
	public static final String SYSTEM_ID = "FFFF";

	public static final String BLE_NAME = "bluetoothName";
	public static final String BLE_ADDRESS = "bluetoothAddress";

	public static final String ACTION_COMMEND_SEND_MESSAGE_RESPONSE = ".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE";
	public static final String ACTION_START_FROM_FILE = ".ACTION_START_FROM_FILE";
	public static final String CCS = "0001";
	public static final String CMP = "000B";
	public static final String COMBI = "0003";
	public static final String COOKIE = "Cookie";
	public static final String Crystal = "0007";
	public static final String Cyber = "0002";
	public static final String DDX = "000F";
	public static final String DX = "000E";
	public static final int ID_DECODE = 276;
	public static final int ID_DECODE_FAILED = 286;
	public static final int ID_DECODE_SUCCESS = 296;
	public static final int ID_QUIT = 306;
	public static final int ID_RESTART_PREVIEW = 266;
	public static final int ID_START = 256;
	public static final String ISSUE_COMBI = "COMBI";
	public static final String ISSUE_CRYSTAL = "Crystal";
	public static final String ISSUE_LCM = "LCM";
	public static final String ISSUE_MASTER = "MASTER";
	public static final String ISSUE_OTHER = "OTHER";
	public static final String ISSUE_RS32 = "RS32";
	public static final boolean IS_TEST = true;
	/**
	 * LCM10 and RS32 both hold "000A", so a code with that value cannot be told apart by comparing
	 * it against these fields alone.
	 */
	public static final String LCM10 = "000A";
	public static final String LCM15 = "000C";
	public static final String MASTER = "000D";
	public static final String MEDU = "0004";
	/**
	 * Preference key that BluetoothUtil sets to false when the user ticks the register prompt's
	 * check box.
	 */
	public static final String REGISTER_CUE = "register_cue";
	public static final String RS32 = "000A";
	public static final String SPCtrl = "0005";
	public static final String SPLCD = "0006";
	public static final double START_BATTERY_THRESHOLD = 13.4;
	public static final String SWITCH = "0012";
	public static final String USER_NAME = "userName";
	public static final String USER_PWD = "userPwd";
	/**
	 * Zero or more ASCII letters or digits; String.matches must match the whole string, so ""
	 * passes and "a b" fails.
	 */
	public static final String regular = "[0-9a-zA-Z]*";

}
