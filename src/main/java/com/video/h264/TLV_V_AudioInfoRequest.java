package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The channel and duration in milliseconds of the talk audio that follows it. */
public class TLV_V_AudioInfoRequest {
	public byte channelId;
	public int time;

	public static int GetStructSize() {
		return 5;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(channelId);
		buf.putInt(time);
		return buf.array();
	}
}
