/*
 * Packs a channel's recording settings into 180 little-endian bytes: deviceId, four single bytes,
 * the 168-byte schedule from byte 8, then four single bytes.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A channel's recording settings. schedule is 7 days of 24 hours, one byte an hour. */
public class TLV_V_Record {
	public int deviceId;
	public byte channel;
	public byte fps;
	public byte quality;
	public byte audio;
	public byte[][] schedule = new byte[7][24];
	public byte mode;
	public byte resolution;
	public byte bitrate;
	public byte reserve;

	public static int GetStructSize() {
		return 180;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(channel);
		buf.put(fps);
		buf.put(quality);
		buf.put(audio);
		// Always writes 7 rows of 24 bytes: a missing day becomes 24 zeros and each row is padded
		// or cut, so a short or ragged schedule keeps mode at byte 176.
		for (int day = 0; day < 7; day++) {
			buf.put(Arrays.copyOf(day < schedule.length ? schedule[day] : new byte[0], 24));
		}
		buf.put(mode);
		buf.put(resolution);
		buf.put(bitrate);
		buf.put(reserve);
		return buf.array();
	}
}
