/*
 * Packs a channel's colour settings into 12 little-endian bytes: the 4-byte deviceId, then channel
 * and the five colour values one byte each, then reserve.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A channel's picture colours. reserve ends with a 0 within its 2 bytes. */
public class TLV_V_CameraColor {
	public int deviceId;
	public byte channel;
	public byte contrast;
	public byte brightness;
	public byte hue;
	public byte saturation;
	public byte sharpness;
	public byte[] reserve = new byte[2];

	public static int GetStructSize() {
		return 12;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(channel);
		buf.put(contrast);
		buf.put(brightness);
		buf.put(hue);
		buf.put(saturation);
		buf.put(sharpness);
		// copyOf pads a shorter reserve with zeros and cuts a longer one, so exactly 2 bytes go in
		// and the 12-byte buffer is filled.
		buf.put(Arrays.copyOf(reserve, 2));
		return buf.array();
	}
}
