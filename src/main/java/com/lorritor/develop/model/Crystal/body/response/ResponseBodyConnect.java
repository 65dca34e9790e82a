/*
 * Parses a connect response body: a two-byte state followed by a four-byte key, which is handed
 * out as bytes.
 */
package com.lorritor.develop.model.Crystal.body.response;

import com.lorritor.develop.model.Crystal.BytesUtil;

public class ResponseBodyConnect extends CommonResponseBody {
	protected int encodeKey;

	@Override
	public CommonResponseBody parseBody(byte[] buffer) {
		if (buffer == null || buffer.length < 6) {
			return null;
		}
		// Bytes 2 to 5 form the key high byte first, so 00 00 01 02 gives 258.
		encodeKey = ((buffer[2] & 0xFF) << 24 | (buffer[3] & 0xFF) << 16 | (buffer[4] & 0xFF) << 8 | (buffer[5] & 0xFF));
		super.parseBody(buffer);
		return this;
	}
	public byte[] getEncodeKey() {
		return BytesUtil.int2bytes(encodeKey);
	}

}
