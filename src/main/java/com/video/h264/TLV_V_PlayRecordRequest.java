/*
 * Packs a playback request into 78 little-endian bytes: the 64-byte fileName, an 11-byte start
 * time with no padding, then channelId, mode and command at bytes 75 to 77.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Plays a recording from a time on. fileName ends with a 0 within its 64 bytes. */
public class TLV_V_PlayRecordRequest {
	public byte[] fileName = new byte[64];
	public short Sm_year;
	public byte Sm_month;
	public byte Sm_day;
	public byte Sm_hour;
	public byte Sm_minute;
	public byte Sm_second;
	public int Sm_microsecond;
	public byte channelId;
	public byte mode;
	public byte command;

	public static int GetStructSize() {
		return 78;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		// copyOf pads a short name with zeros and cuts a long one to 64, so the year always starts
		// at byte 64.
		buf.put(Arrays.copyOf(fileName, 64));
		buf.putShort(Sm_year).put(Sm_month).put(Sm_day).put(Sm_hour).put(Sm_minute).put(Sm_second);
		buf.putInt(Sm_microsecond);
		buf.put(channelId);
		buf.put(mode);
		buf.put(command);
		return buf.array();
	}
}
