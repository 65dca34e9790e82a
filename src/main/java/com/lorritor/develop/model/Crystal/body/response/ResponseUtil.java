/*
 * Checks and reads incoming protocol frames. Each call builds its own CrystalProtocol and restores
 * escaped bytes. It then either verifies the CRC16 and returns the body's state, or reads the
 * command word.
 */
package com.lorritor.develop.model.Crystal.body.response;

import com.lorritor.develop.model.Crystal.CRC16Util;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.util.LogUtil;

public class ResponseUtil {

	/**
	 * 解析包体并获取响应包状态
	 * 
	 * @param commonResponseBody
	 *            用于解析包体的响应对象
	 * @param buffer
	 *            包体完整包体数据
	 * @return 响应状态，无法解析时返回1
	 */
	public static int isSuccess(CommonResponseBody commonResponseBody, byte[] buffer) {
		// Any missing input yields 1, the same value returned when the CRC check or the body parse
		// fails.
		if (buffer == null || buffer.length <= 0 || commonResponseBody == null) {
			//没有响应
			LogUtil.d("isSuccess 1");
			return 1;
		}
		// The buffer is unescaped before any field is read, so the CRC and body parsing both see
		// restored bytes.
		CrystalProtocol crystalProtocol = new CrystalProtocol();
		//把转译的数据还原
		buffer = crystalProtocol.befoeEscape(buffer, 1, buffer.length - 1);
		byte[] headDatas = crystalProtocol.parseProtocolHeadAndBody(buffer);
		//校验CRC16  
		int crc16CalculatedValue = CRC16Util.modbusCRC(headDatas, headDatas.length);
		int crc16AppValue = crystalProtocol.parseCre16(buffer);
		// Only a frame whose Modbus CRC16, computed over head and body, equals the CRC read from
		// the frame gets its body parsed.
		if (crc16CalculatedValue == crc16AppValue) {	//校验通过
			//解析包体数据，获取响应码
			commonResponseBody = commonResponseBody.parseBody(crystalProtocol.parseProtocolBody(buffer));
			// parseBody returns null when the body has fewer bytes than it needs, which falls
			// through to 1.
			if(commonResponseBody != null){
				return commonResponseBody.getState();
			}
		}
		return 1;
	}

	/**
	 * 解析包体并获取响应命令码字
	 * 
	 * @param buffer
	 *            包体完整包体数据
	 * @return 命令码字
	 */
	public static String getCommendType(byte[] buffer) {
		if (buffer == null || buffer.length <= 0) {
			//没有响应
			return null;
		}
		// Unlike isSuccess, no CRC is checked before the command word is read.
		CrystalProtocol crystalProtocol = new CrystalProtocol();
		//把转译的数据还原
		buffer = crystalProtocol.befoeEscape(buffer, 1, buffer.length - 1);
		//读取命令字并返回
		return crystalProtocol.parseCommendType(buffer);
	}
}
