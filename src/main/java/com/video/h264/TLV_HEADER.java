package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stands before each body: its type and its length in bytes. */
public class TLV_HEADER {
	public short tlv_type;
	public short tlv_len;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(tlv_type);
		buf.putShort(tlv_len);
		return buf.array();
	}
}
