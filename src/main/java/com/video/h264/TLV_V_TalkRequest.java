package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Starts or stops talking to a device, with the audio encoding of what is sent. */
public class TLV_V_TalkRequest {
	public int deviceId;
	public byte action;
	public byte[] reserve = new byte[3];
	public int samplesPerSecond;
	public int audiobitrate;
	public short waveFormat;
	public short channelNumber;
	public short blockAlign;
	public short bitsPerSample;
	public short frameInterval;
	public short audioreserve;

	public static int GetStructSize() {
		return 28;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(deviceId);
		buf.put(action);
		buf.put(Arrays.copyOf(reserve, 3));
		buf.putInt(samplesPerSecond);
		buf.putInt(audiobitrate);
		buf.putShort(waveFormat);
		buf.putShort(channelNumber);
		buf.putShort(blockAlign);
		buf.putShort(bitsPerSample);
		buf.putShort(frameInterval);
		buf.putShort(audioreserve);
		return buf.array();
	}
}
