/*
 * Packs a channel's video encoding into 24 little-endian bytes: deviceId, channel and 3 reserve
 * bytes, codec and bitrate as ints from byte 8, width and height as shorts at 16 and 18, then four
 * single bytes.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A channel's video encoding. reserve ends with a 0 within its 3 bytes. */
public class TLV_V_VideoEncode {
	public int deviceId;
	public byte channel;
	public byte[] reserve = new byte[3];
	public int codec;
	public int bitrate;
	public short width;
	public short height;
	public byte framerate;
	public byte colorDepth;
	public byte videoreserve;
	public byte frameInterval;

	public static int GetStructSize() {
		return 24;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(channel);
		// copyOf pads or cuts reserve to 3 bytes so codec starts at byte 8.
		buf.put(Arrays.copyOf(reserve, 3));
		buf.putInt(codec);
		buf.putInt(bitrate);
		buf.putShort(width);
		buf.putShort(height);
		buf.put(framerate);
		buf.put(colorDepth);
		buf.put(videoreserve);
		buf.put(frameInterval);
		return buf.array();
	}
}
