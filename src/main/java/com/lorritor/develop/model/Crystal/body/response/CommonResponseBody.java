package com.lorritor.develop.model.Crystal.body.response;

/**
 * 
 * <p>
 * 常规协议－响应包的body完成数据解析
 * </p>
 * 
 */
public class CommonResponseBody {
	/**
	 * 响应包状态
	 */
	protected short state;

	/**
	 * 解析包体，获取响应状态
	 * 
	 * @param buffer
	 *            包体完整包体数据
	 * @return 解析成功返回自身，数据不足时返回null
	 */
	public CommonResponseBody parseBody(byte[] buffer) {
		// State is the first two bytes, big-endian: 0x01 0x02 gives 258. Fewer than two bytes
		// gives null.
		if (buffer == null || buffer.length < 2) {
			return null;
		}
		// bytes[0]为高位，类似大端模式
		state = (short) ((buffer[0] & 0xFF) << 8 | (buffer[1] & 0xFF));
		return this;
	}

	public short getState() {
		return state;
	}
}
