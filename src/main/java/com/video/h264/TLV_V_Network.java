/*
 * Packs a device's network settings into 132 little-endian bytes: deviceId, six fixed-size text
 * fields taking 112 bytes, four 2-byte ports, the 6-byte mac, then bitrate and IPMode. tcpPort
 * starts at byte 116 and mac at 124.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A device's network settings. The addresses and names are text ending with a 0 within their fixed sizes; mac is 6 bytes. */
public class TLV_V_Network {
	public int deviceId;
	public byte[] hostIP = new byte[16];
	public byte[] hostName = new byte[32];
	public byte[] gateway = new byte[16];
	public byte[] dnsServer = new byte[16];
	public byte[] dnsServer2 = new byte[16];
	public byte[] subnetMask = new byte[16];
	public short tcpPort;
	public short udpPort;
	public short httpPort;
	public short mobilePort;
	public byte[] mac = new byte[6];
	public byte bitrate;
	public byte IPMode;

	public static int GetStructSize() {
		return 132;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		// Each array goes through copyOf to its fixed size: a shorter one is zero-padded, which
		// also supplies its ending 0, and a longer one is cut, so later fields never shift.
		buf.put(Arrays.copyOf(hostIP, 16));
		buf.put(Arrays.copyOf(hostName, 32));
		buf.put(Arrays.copyOf(gateway, 16));
		buf.put(Arrays.copyOf(dnsServer, 16));
		buf.put(Arrays.copyOf(dnsServer2, 16));
		buf.put(Arrays.copyOf(subnetMask, 16));
		buf.putShort(tcpPort);
		buf.putShort(udpPort);
		buf.putShort(httpPort);
		buf.putShort(mobilePort);
		buf.put(Arrays.copyOf(mac, 6));
		buf.put(bitrate);
		buf.put(IPMode);
		return buf.array();
	}
}
