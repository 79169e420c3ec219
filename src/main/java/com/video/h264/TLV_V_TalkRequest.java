package com.video.h264;

import java.io.IOException;

/**
 * Starts or stops talking to a device, with the audio encoding of what is sent: the layout of
 * TLV_V_AudioEncode, with action where that has the channel.
 */
public class TLV_V_TalkRequest extends TLV_V_AudioEncode {
	public byte action;

	public byte[] serialize() throws IOException {
		channel = action;
		return super.serialize();
	}
}
