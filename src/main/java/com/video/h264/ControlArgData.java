package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The arguments of a camera move; the last 4 of its 16 bytes are reserved and 0. */
public class ControlArgData {
	public int arg1;
	public int arg2;
	public int arg3;

	public static int GetStructSize() {
		return 16;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(arg1);
		buf.putInt(arg2);
		buf.putInt(arg3);
		return buf.array();
	}
}
