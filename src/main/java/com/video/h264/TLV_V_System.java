/*
 * Packs a device's system settings into 44 little-endian bytes: deviceId, the 32-byte deviceName
 * from byte 4, five single-byte settings at bytes 36 to 40, then 3 reserve bytes.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A device's system settings. deviceName is text ending with a 0 within 32 bytes; reserve is 3 bytes. */
public class TLV_V_System {
	public int deviceId;
	public byte[] deviceName = new byte[32];
	public byte hdOverwrite;
	public byte videoFormat;
	public byte language;
	public byte dateFormat;
	public byte timeFormat;
	public byte[] reserve = new byte[3];

	public static int GetStructSize() {
		return 44;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		// copyOf pads or cuts deviceName to 32 bytes, and reserve below to 3, so the 44-byte
		// buffer is filled exactly.
		buf.put(Arrays.copyOf(deviceName, 32));
		buf.put(hdOverwrite);
		buf.put(videoFormat);
		buf.put(language);
		buf.put(dateFormat);
		buf.put(timeFormat);
		buf.put(Arrays.copyOf(reserve, 3));
		return buf.array();
	}
}
