/*
 * Packs a recording search into 42 little-endian bytes: five ints (deviceId, the two masks, index,
 * count), then the start and end times of 11 bytes each.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A search for recordings of the channels and record types of two masks, from Sm_ to Em_. */
public class TLV_V_SearchFileRequestNew {
	public int deviceId;
	public int channelMask;
	public int recordTypeMask;
	public int index;
	public int count;
	public short Sm_year;
	public byte Sm_month;
	public byte Sm_day;
	public byte Sm_hour;
	public byte Sm_minute;
	public byte Sm_second;
	public int Sm_microsecond;
	public short Em_year;
	public byte Em_month;
	public byte Em_day;
	public byte Em_hour;
	public byte Em_minute;
	public byte Em_second;
	public int Em_microsecond;

	public static int GetStructSize() {
		return 42;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.putInt(channelMask);
		buf.putInt(recordTypeMask);
		buf.putInt(index);
		buf.putInt(count);
		// The year is followed straight by five single bytes and the microsecond int with no
		// alignment padding, so Sm_month sits at byte 22, Sm_microsecond at 27, Em_year at 31 and
		// Em_month at 33.
		buf.putShort(Sm_year).put(Sm_month).put(Sm_day).put(Sm_hour).put(Sm_minute).put(Sm_second);
		buf.putInt(Sm_microsecond);
		buf.putShort(Em_year).put(Em_month).put(Em_day).put(Em_hour).put(Em_minute).put(Em_second);
		buf.putInt(Em_microsecond);
		return buf.array();
	}
}
