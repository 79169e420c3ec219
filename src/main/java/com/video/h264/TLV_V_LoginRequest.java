package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A login to one channel. userName and password end with a 0 within their fixed size. */
public class TLV_V_LoginRequest {
	public byte[] userName = new byte[32];
	public byte[] password = new byte[32];
	public int deviceId;
	public byte flag;
	public byte channel;

	public static int GetStructSize() {
		return 70;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(Arrays.copyOf(userName, 32));
		buf.put(Arrays.copyOf(password, 32));
		buf.putInt(deviceId);
		buf.put(flag);
		buf.put(channel);
		return buf.array();
	}
}
