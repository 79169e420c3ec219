package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A login to the channels of a mask, with the stream mode and the data type wanted. */
public class TLV_V_LoginRequestEx {
	public byte encryptType;
	public byte[] userName = new byte[32];
	public byte[] password = new byte[32];
	public int deviceId;
	public byte flag;
	public long channelMask;
	public byte streamMode;
	public byte dataType;

	public static int GetStructSize() {
		return 80;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(encryptType);
		buf.put(Arrays.copyOf(userName, 32));
		buf.put(Arrays.copyOf(password, 32));
		buf.putInt(deviceId);
		buf.put(flag);
		buf.putLong(channelMask);
		buf.put(streamMode);
		buf.put(dataType);
		return buf.array();
	}
}
