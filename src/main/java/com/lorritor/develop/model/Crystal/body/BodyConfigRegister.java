package com.lorritor.develop.model.Crystal.body;

import com.lorritor.develop.model.Crystal.CrystalBodyConfig;

/**
 * 
 * <p>
 * 配置参数－管理员设置
 * </p>
 * 
 */
public class BodyConfigRegister extends CrystalBodyConfig {
	/**
	 * userName为ascii
	 * 
	 * <pre>
	 * 不足20bytes将会填充0x00的byte
	 * 
	 * 如果输入为null或字节<= 0则填充20个0x00
	 * 
	 * 长度 > 20 bytes，将会只截取前20 bytes
	 * </pre>
	 */
	private String userName;
	/**
	 * password为ascii
	 * 
	 * <pre>
	 * 不足20bytes将会填充0x00
	 * 
	 * 如果输入为null或字节<= 0则填充20个0x00
	 * 
	 * 长度 > 20 bytes，将会只截取前20 bytes
	 * </pre>
	 */
	private String password;

	public BodyConfigRegister(String userName, String password) {
		// String.getBytes()无法编码的字符将会用默认字符代替
		if (password == null)
			password = "";
		if (userName == null)
			userName = "";
		this.userName = userName;
		this.password = password;
	}

	/**
	 * The body is the name field, '&', then the password field. With ASCII input that is 20 + 1 +
	 * 20 = 41 bytes; "admin" gives 5 name bytes, 15 zero bytes, then '&'.
	 */
	public byte[] getConfigBodyData() {
		byte[] userNameByte = getParamBytes(userName);
		byte[] passwordByte = getParamBytes(password);
		// 新编码为20byte + 1byte&分隔 + 20byte
		String nameNpwd = new String(userNameByte, 0, userNameByte.length) + "&"
				+ new String(passwordByte, 0, passwordByte.length);
		return nameNpwd.getBytes();
	}

	/**
	 * 对输入的param进行格式化到固定长度为20 bytes
	 */
	private byte[] getParamBytes(String param) {
		// Null is treated as empty and yields 20 zero bytes.
		if (param == null)
			param = "";
		// The cut counts characters; the copy below keeps at most 20 bytes of multi-byte ones.
		if (param.length() > 20) {
			// 只取前20 bytes
			param = param.substring(0, 20);
		}
		byte[] paramByte = new byte[20];
		int paramLen = param.length();
		if (paramLen == 0) {
			for (int i = 0; i < paramByte.length; i++) {
				paramByte[i] = 0x00;
			}
		} else if (paramLen > 0) {
			byte[] pByte = param.getBytes();
			for (int i = 0; i < pByte.length && i < paramByte.length; i++) {
				paramByte[i] = pByte[i];
			}
			// Zero-fills every byte after the copied ones.
			for (int i = paramByte.length - 1; i >= pByte.length; i--) {
				paramByte[i] = 0x00;
			}
		}
		return paramByte;
	}
}
