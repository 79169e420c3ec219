package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Where a device pushes its alarms. serverUrl and serverIP end with a 0 within their fixed sizes. */
public class TLV_V_AlarmPushConfi {
	public int deviceId;
	public byte[] serverUrl = new byte[64];
	public byte[] serverIP = new byte[16];
	public short serverPort;
	public byte enable;
	public byte reserve;

	public static int GetStructSize() {
		return 88;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(Arrays.copyOf(serverUrl, 64));
		buf.put(Arrays.copyOf(serverIP, 16));
		buf.putShort(serverPort);
		buf.put(enable);
		buf.put(reserve);
		return buf.array();
	}
}
