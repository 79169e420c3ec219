package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A switch of the live video from one channel to another. */
public class TLV_V_ChannelRequest {
	public byte sourceChannel;
	public byte destChannel;

	public static int GetStructSize() {
		return 2;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(sourceChannel);
		buf.put(destChannel);
		return buf.array();
	}
}
