/*
 * Splits a firmware info block of at least 256 bytes into fixed-offset fields. The constructor
 * parses once. The getters return the internal arrays themselves, so changes made by a caller show
 * up in this object.
 */
package com.lorritor.develop.model.burn;

/**
 * 固件信息，256个字节
 * 
 */
public class Firmware {
	//系统处理器编号
	protected byte mucNum;
	//系统编号
	protected byte[] procedureID = new byte[6];
	//系统对应的版本号
	protected byte[] procedureVersion = new byte[6];
	//固件编号
	protected byte[] firmVersionID = new byte[30];
	//是否支持公钥验证：1 byte 第1位为1表示支持,第0位为1表示公钥是否需要校验。只支持公钥证书换签名
	protected byte asFlag;
	//软件的总数据包数
	protected byte[] packCount = new byte[4];
	//保留
	protected byte[] reserve;
	
	public Firmware(byte[] buf) {
		super();
		parseFirmware(buf);
	}

	protected void parseFirmware(byte[] buf) {
		// A null buffer, or one under 256 bytes, leaves the fields as initialised, with the arrays
		// full of zeros.
		if (buf == null || buf.length < 256) {
			return;
		}
		//系统处理器编号 0
		mucNum = buf[0];
		//系统编号
		int index = 1;
		// Layout: byte 0 is the processor number, bytes 1-6 the system ID, 7-12 the version, 13-42
		// the firmware ID, 43 the flag and 44-47 the packet count. Each loop starts from the index
		// set just before it.
		for (int i = 0; i < procedureID.length; i++) {
			procedureID[i] = buf[index++];
		}
		//系统对应的版本号
		index = 7;
		for (int i = 0; i < procedureVersion.length; i++) {
			procedureVersion[i] = buf[index++];
		}
		//固件编号
		index = 13;
		for (int i = 0; i < firmVersionID.length; i++) {
			firmVersionID[i] = buf[index++];
		}
		//是否支持公钥验证：1 byte 第1位为1表示支持,第0位为1表示公钥是否需要校验。只支持公钥证书换签名
		asFlag = buf[43];
		//软件的总数据包数
		index = 44;
		for(int i = 0; i < packCount.length; i++){
			packCount[i] = buf[index++];
		}
	}

	public byte getMucNum() {
		return mucNum;
	}

	public byte[] getProcedureID() {
		return procedureID;
	}

	public byte[] getProcedureVersion() {
		return procedureVersion;
	}

	public byte[] getFirmVersionID() {
		return firmVersionID;
	}

	public byte getAsFlag() {
		return asFlag;
	}

	public byte[] getPackCount() {
		return packCount;
	}

	public byte[] getReserve() {
		return reserve;
	}
}
