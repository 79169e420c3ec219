package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Starts every packet: the byte count after packet_length, and the sequence number. Like every struct of the protocol, it is written little-endian. */
public class OwspPacketHeader {
	public int packet_length;
	public int packet_seq;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(packet_length);
		buf.putInt(packet_seq);
		return buf.array();
	}
}
