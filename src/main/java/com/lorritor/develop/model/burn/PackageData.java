/*
 * Splits a 520-byte instruction packet into a 512-byte data area, a 4-byte write address and two
 * copies of a 2-byte length. It keeps the valid front part of the data as realData.
 */
package com.lorritor.develop.model.burn;

import com.lorritor.develop.model.Crystal.BytesUtil;

/**
 * 数据包信息
 * 一个包可能有多个指令信息
 */
public class PackageData {
	protected byte[] realData;
	//指令信息 512byte
	protected byte[] data = new byte[512];
	//指令开始地址，系统给的指定地址开始将指令写入未知，由地址开始写512个字节
	protected byte[] address = new byte[4];
	//1-512byte是有效长度，真实的数组应该取前LEN2实际长度的数据，其余后面的数据无效
	protected byte[] len = new byte[2];
	//重复一次
	protected byte[] len2 = new byte[2];

	public PackageData(byte[] buf) {
		super();
		parsePackageData(buf);
	}

	protected void parsePackageData(byte[] buf) {
		// A null buffer, or one under 520 bytes, leaves the arrays zeroed and realData null.
		if (buf == null || buf.length < (512 + 8)) {
			return;
		}
		// package data 512byte
		int index = 0;
		// One running index reads the fields in order: data 0-511, address 512-515, len 516-517,
		// len2 518-519.
		for (int i = 0; i < data.length; i++) {
			data[i] = buf[index++];
		}
		// 指令开始地址
		for (int i = 0; i < address.length; i++) {
			address[i] = buf[index++];
		}
		// len
		for (int i = 0; i < this.len.length; i++) {
			this.len[i] = buf[index++];
		}
		// len
		for (int i = 0; i < this.len2.length; i++) {
			this.len2[i] = buf[index++];
		}
		// Only the first length copy decides realData; len2 is stored but never compared.
		short len = BytesUtil.byte2short(this.len, true);
		// Above 512, realData stays null; a length of 100 copies data[0..99].
		if(len <= 512){
			realData = new byte[len];
			for (int i = 0; i < realData.length; i++) {
				realData[i] = data[i];
			}
		}
	}

	public byte[] getRealData() {
		return realData;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getAddress() {
		return address;
	}

	public byte[] getLen() {
		return len;
	}

	public byte[] getLen2() {
		return len2;
	}
}
