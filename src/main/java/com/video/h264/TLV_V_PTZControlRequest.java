package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A camera move. size is the length of the ControlArgData that follows it. */
public class TLV_V_PTZControlRequest {
	public int deviceId;
	public byte channel;
	public byte cmdCode;
	public short size;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(channel);
		buf.put(cmdCode);
		buf.putShort(size);
		return buf.array();
	}
}
