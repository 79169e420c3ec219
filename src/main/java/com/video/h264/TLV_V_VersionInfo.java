/*
 * Packs the major and minor version as two little-endian shorts, major first; the tests expect
 * major 5 for the extended login and 3 for the older one.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The protocol version that a login speaks. */
public class TLV_V_VersionInfo {
	public short versionMajor;
	public short versionMinor;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(versionMajor);
		buf.putShort(versionMinor);
		return buf.array();
	}
}
