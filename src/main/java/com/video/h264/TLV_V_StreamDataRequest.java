package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Names the video and audio channels of a stream to start. */
public class TLV_V_StreamDataRequest {
	public byte videoChannel;
	public byte audioChannel;
	public short reserve;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(videoChannel);
		buf.put(audioChannel);
		buf.putShort(reserve);
		return buf.array();
	}
}
