/*
 * Packs an alarm command into 8 little-endian bytes: the 4-byte deviceId, then channel, command,
 * mode and reserve, one byte each in field order.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A command to a channel's alarm. */
public class TLV_V_AlarmControl {
	public int deviceId;
	public byte channel;
	public byte command;
	public byte mode;
	public byte reserve;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(channel);
		buf.put(command);
		buf.put(mode);
		buf.put(reserve);
		return buf.array();
	}
}
