/*
 * Builds the byte packets a client sends to a video device: logins, PTZ moves, stream start and
 * stop, channel switches, config reads and writes, playback, record search, talk and audio upload.
 * Each builder fills a TLV_HEADER and one or more value objects, adds up their sizes into an
 * OwspPacketHeader with the caller's sequence number, and writes header then TLVs into a
 * ByteArrayOutputStream. The login builders branch on GlobalUtil.isObvaRex: either a text request
 * or a binary version-plus-login packet. The class holds no fields, and the sequence is never
 * advanced for the caller. getChannelMask and split feed the login builders.
 */
package com.video.h264;

import android.util.Log;

import obvarex.com.EyeRemoteCommand;
import obvarex.com.OWSP_DateTime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Has no fields, so an instance carries no state. The three non-static builders give the same
 * output on any instance.
 */
public class EyeProtocolPacker {

	public EyeProtocolPacker() {

	}

	/**
	 * Turns 1-based channel numbers into a bit mask, with channel n setting bit n-1. Example: {1,
	 * 3} gives 2^0 + 2^2 = 5. An empty array gives 0. Any entry below 1 makes the result -1,
	 * whatever came before it, because the loop stops there.
	 */
	private static long getChannelMask(int[] param) {

		long result = 0;

		for (int i = 0; i < param.length; i++) {
			if (param[i] < 1) {
				result = -1;
				break;
			}

			// Math.pow works in double, so each bit is added as a double and then cast back to
			// long. Repeated channel numbers are added twice, not ORed.
			double r = result + Math.pow(2, param[i] - 1);
			result = (long) r;

		}

		return result;
	}

	/**
	 * Reverses getChannelMask by reading the bits from lowest to highest and collecting the
	 * 1-based positions as comma-joined text, which is then parsed back to ints. Example: 5 gives
	 * [1, 3].
	 */
	private static int[] getChannelsFromMask(long num) {

		// Handled before the loop because the loop exits as soon as num is 1, before it records
		// anything, which would leave the buffer empty.
		if (num == 1) {
			int temp[] = new int[1];
			temp[0] = 1;
			System.out.println("0:" + temp[0]);
			return temp;
		}
		int idx = 1;
		StringBuffer buffer = new StringBuffer();

		// Each pass tests the low bit at position idx, then shifts num right by halving it. The
		// loop never tests the final 1 bit itself.
		while (true) {
			if (num == 0 || num == 1) {
				break;
			}
			if (num % 2 == 1) {
				buffer.append(buffer.length() == 0 ? idx : "," + idx);
			}
			idx++;
			num = num / 2;
			// Records the top set bit. Once halving leaves 0 or 1, the loop will exit without
			// testing it, so it is appended here. Trace for 5: bit 1 is set and appended, idx
			// becomes 2 and num 2; bit 2 is clear, idx becomes 3 and num 1, so 3 is appended,
			// giving "1,3".
			if (num == 0 || num == 1) {
				buffer.append(buffer.length() == 0 ? idx : "," + idx);
			}
		}
		// Splitting the joined text gives one string per channel, and each is parsed back to an
		// int in mask order.
		String[] strBufs = buffer.toString().split(",");
		if (strBufs.length < 1) {
			return null;
		}
		int[] intBuf = new int[strBufs.length];
		for (int i = 0; i < strBufs.length; i++) {
			intBuf[i] = Integer.parseInt(strBufs[i]);
			System.out.println(i + ":" + intBuf[i]);
		}
		return intBuf;
	}

	/**
	 * When GlobalUtil.isObvaRex is set, the result is a text request encoded in the platform
	 * default charset. Otherwise it is a binary packet: an OWSP header, a version TLV (3.7) and a
	 * login TLV. Returns null if serializing fails.
	 */
	public static byte[] createUserPassPacketOld(String devinfo, String ip,
			int port, String un, String pw, byte channel, int OwspSequence) {

		if (GlobalUtil.isObvaRex) {
			// The channel byte is formatted as a decimal number into the request path.
			String strSend = String
					.format("http://%s:%d/mobilemonitor/%d?action=play&media=video_audio HTTP/1.1\r\n",
							ip, port, channel);
			strSend += "User-Agent: HiIpcam/V100R003 VodClient/1.0.0\r\n";
			strSend += "Connection: Keep-Alive\r\n";
			strSend += "Cache-Control: no-cache\r\n";
			// The name and password go into the Authorization line as two words joined by a space,
			// with no encoding.
			strSend += String.format("Authorization: %s %s\r\n", un,
					pw);
			strSend += "Content-Length: 57\r\n";
			strSend += "\r\n";
			strSend += "Cseq: 1\r\n";
			strSend += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";
			// String.getBytes uses the platform default charset.
			return strSend.getBytes();
		} else {
			Log.e("", "User:" + un);
			OwspPacketHeader owsheader = new OwspPacketHeader();
			// The caller's sequence number is stored as given. This method does not advance it.
			owsheader.packet_seq = OwspSequence;

			int total_len = 0;
			TLV_HEADER header = new TLV_HEADER();
			header.tlv_type = 40;
			TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
			ver_request.versionMajor 		= 3;
			ver_request.versionMinor 		= 7;
			// tlv_len counts only the value struct. total_len counts header plus value, since the
			// packet header must cover both.
			header.tlv_len = (short) TLV_V_VersionInfo.GetStructSize();
			
			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_VersionInfo.GetStructSize();

			TLV_HEADER loginheader = new TLV_HEADER();
			loginheader.tlv_type = 41;
			TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();
			// Encoded in the platform default charset, so the byte count can be larger than the
			// character count.
			byte temp[] = un.getBytes();
			int i;
			// The loop copies every encoded byte of the name. userName must have room for them
			// plus the terminating 0 written after the loop.
			int strLen = temp.length;
			for (i = 0; i < strLen; i++) {
				login_request.userName[i] = temp[i];
			}
			login_request.userName[i] = 0;
			// The password copy follows the same rule as the name: every encoded byte, then a 0 at
			// index strLen.
			temp = pw.getBytes();
			for (i = 0, strLen = temp.length; i < strLen; i++) {
				login_request.password[i] = temp[i];
			}
			login_request.password[i] = 0;

			// Uses this class's literal split, not String.split, which would read "|" as a regex.
			// The fourth field becomes the device id. Example: "a|b|c|7" gives deviceId 7.
			String[] Info = split(devinfo, "|");

			if (Info != null && Info.length >= 4 && Info[3] != null) {
				// If the fourth field is not a number, the exception is swallowed, and deviceId
				// keeps the value the new TLV_V_LoginRequest started with rather than the fallback
				// 1.
				try {
					login_request.deviceId = Integer.valueOf(Info[3]);
				} catch (NumberFormatException e) {
				}
			} else {
				login_request.deviceId = 1;
			}
			Log.e("", "device id:" + login_request.deviceId);
			login_request.flag 		= 0;
			login_request.channel 	= channel;
			loginheader.tlv_len 	= (short) TLV_V_LoginRequest.GetStructSize();

			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_LoginRequest.GetStructSize();
			// packet_length is the byte count of both TLVs plus 4. The builders add this same 4
			// either here or inside total_len.
			owsheader.packet_length = total_len+4;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			try {
				// Bytes are written in the same order their sizes were summed: packet header,
				// version TLV header and value, then login TLV header and value.
				dos.write(owsheader.serialize());
				dos.write(header.serialize());
				dos.write(ver_request.serialize());

				dos.write(loginheader.serialize());
				dos.write(login_request.serialize());
				Log.e("", "username:" + un);
				// Closing a ByteArrayOutputStream has no effect, so toByteArray below still
				// returns everything written.
				dos.close();
				bas.close();

			} catch (Exception e) {
				return null;
			}
			
			return bas.toByteArray();
		}
	}
	
	/**
	 * The branches run opposite to createUserPassPacketOld. When GlobalUtil.isObvaRex is false,
	 * this builds a version 5.0 login with the extended request, carrying a channel mask, stream
	 * mode and data type. When it is set, it builds a version 3.7 login with deviceId fixed at 1.
	 * No text request is produced here.
	 */
	public static byte[] createUserPassPacket(String un, String pw, byte channel, int streamtype, int datatype, int OwspSequence) {

		if (!GlobalUtil.isObvaRex) {
			Log.e("", "User:" + un);
			OwspPacketHeader owsheader = new OwspPacketHeader();
			// The post-increment changes only this method's copy of the parameter. The header gets
			// the value passed in, and the caller's counter is unchanged.
			owsheader.packet_seq = OwspSequence++;

			int total_len = 0;
			TLV_HEADER header = new TLV_HEADER();
			header.tlv_type = 40;
			TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
			ver_request.versionMajor 		= 5;
			ver_request.versionMinor 		= 0;
			header.tlv_len 			= (short) TLV_V_VersionInfo.GetStructSize();
			
			
			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_VersionInfo.GetStructSize();

			TLV_HEADER loginheader = new TLV_HEADER();
			loginheader.tlv_type = 41;
			TLV_V_LoginRequestEx login_request = new TLV_V_LoginRequestEx();
			
			login_request.encryptType 	= 0;
			
			byte temp[] = un.getBytes();
			int i;
			// Both copies take every encoded byte and need room for the trailing 0.
			int strLen = temp.length;
			for (i = 0; i < strLen; i++) {
				login_request.userName[i] = temp[i];
			}
			login_request.userName[i] = 0;
			temp = pw.getBytes();
			for (i = 0, strLen = temp.length; i < strLen; i++) {
				login_request.password[i] = temp[i];
			}
			login_request.password[i] = 0;

			login_request.deviceId = 0;
			login_request.flag 		= 0;
			// The channel argument is treated as zero-based here and shifted to the 1-based
			// numbering getChannelMask expects. Channel 0 becomes 1 and mask 1. Channel 2 becomes
			// 3 and mask 4.
			int tmpChannel			= channel+1;
			// Console print of the shifted channel number, labelled in Chinese.
			System.out.println("通道号:"+tmpChannel);
			int[] cha = new int[1];
			cha[0] = tmpChannel;
			// Only one channel is ever put in the mask by this path, so exactly one bit is set.
			login_request.channelMask = getChannelMask(cha);
			// Narrowing to byte keeps only the low 8 bits of streamtype and datatype.
			login_request.streamMode 	= (byte)streamtype;
			login_request.dataType 	= (byte)datatype;
			// The extended request has its own struct size, so both tlv_len and total_len use
			// TLV_V_LoginRequestEx rather than TLV_V_LoginRequest.
			loginheader.tlv_len 	= (short) TLV_V_LoginRequestEx.GetStructSize();

			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_LoginRequestEx.GetStructSize();
			owsheader.packet_length = total_len+4;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			try {
				dos.write(owsheader.serialize());
				dos.write(header.serialize());
				
				dos.write(ver_request.serialize());

				dos.write(loginheader.serialize());
				dos.write(login_request.serialize());
				Log.e("", "username:" + un);
				dos.close();
				bas.close();

			} catch (Exception e) {
				return null;
			}
			
			return bas.toByteArray();
		} else {
			Log.e("", "User:" + un);
			OwspPacketHeader owsheader = new OwspPacketHeader();
			// Unlike the branch above, the sequence is stored without the post-increment. Either
			// way the caller sees no change.
			owsheader.packet_seq = OwspSequence;

			int total_len = 0;
			TLV_HEADER header = new TLV_HEADER();
			header.tlv_type = 40;
			TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
			ver_request.versionMajor 		= 3;
			ver_request.versionMinor 		= 7;
			header.tlv_len = (short) TLV_V_VersionInfo.GetStructSize();
			
			
			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_VersionInfo.GetStructSize();

			TLV_HEADER loginheader = new TLV_HEADER();
			loginheader.tlv_type = 41;
			TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();
			byte temp[] = un.getBytes();
			int i;
			int strLen = temp.length;
			for (i = 0; i < strLen; i++) {
				login_request.userName[i] = temp[i];
			}
			login_request.userName[i] = 0;
			temp = pw.getBytes();
			for (i = 0, strLen = temp.length; i < strLen; i++) {
				login_request.password[i] = temp[i];
			}
			login_request.password[i] = 0;

			
			// No device info string is taken here, so the device id is always 1 in this branch.
			login_request.deviceId = 1;

			login_request.flag 		= 0;
			// The channel is written as given, with no shift and no mask, unlike the other branch.
			login_request.channel 	= channel;
			loginheader.tlv_len 	= (short) TLV_V_LoginRequest.GetStructSize();

			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_LoginRequest.GetStructSize();
			owsheader.packet_length = total_len+4;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			try {
				dos.write(owsheader.serialize());
				dos.write(header.serialize());
				
				dos.write(ver_request.serialize());

				dos.write(loginheader.serialize());
				dos.write(login_request.serialize());
				Log.e("", "username:" + un);
				dos.close();
				bas.close();

			} catch (Exception e) {
				return null;
			}
			
			return bas.toByteArray();
		}
	}
	
	/**
	 * Returns a list of byte blocks instead of one array. The text branch returns one block. The
	 * binary branch returns four blocks: packet header, version TLV header, version value, and
	 * login TLV header plus value. Joined in index order, they equal the packet
	 * createUserPassPacketOld builds from the same arguments.
	 */
	public static byte[][] createUserPassPacketNewSend(String devinfo, String ip,
			int port, String un, String pw, byte channel, int streamtype, int datatype, int OwspSequence) {
		if (GlobalUtil.isObvaRex) {
			String strSend = String
					.format("http://%s:%d/mobilemonitor/%d?action=play&media=video_audio HTTP/1.1\r\n",
							ip, port, channel);
			strSend += "User-Agent: HiIpcam/V100R003 VodClient/1.0.0\r\n";
			strSend += "Connection: Keep-Alive\r\n";
			strSend += "Cache-Control: no-cache\r\n";
			strSend += String.format("Authorization: %s %s\r\n", un,
					pw);
			strSend += "Content-Length: 57\r\n";
			strSend += "\r\n";
			strSend += "Cseq: 1\r\n";
			strSend += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";
			byte[][] data = new byte[1][];
			data[0] = strSend.getBytes();
			return data;
		} else {
			Log.e("", "User:" + un);
			OwspPacketHeader owsheader = new OwspPacketHeader();
			owsheader.packet_seq = OwspSequence;

			int total_len = 0;
			TLV_HEADER header = new TLV_HEADER();
			header.tlv_type = 40;
			TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
			ver_request.versionMajor 		= 3;
			ver_request.versionMinor 		= 7;
			header.tlv_len 			= (short) TLV_V_VersionInfo.GetStructSize();
			
			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_VersionInfo.GetStructSize();

			TLV_HEADER loginheader = new TLV_HEADER();
			loginheader.tlv_type = 41;
			TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();
			byte temp[] = un.getBytes();
			int i;
			int strLen = temp.length;
			for (i = 0; i < strLen; i++) {
				login_request.userName[i] = temp[i];
			}
			login_request.userName[i] = 0;
			temp = pw.getBytes();
			for (i = 0, strLen = temp.length; i < strLen; i++) {
				login_request.password[i] = temp[i];
			}
			login_request.password[i] = 0;

			// Same device id rule as createUserPassPacketOld: the numeric fourth "|" field, or 1
			// when there are fewer than four fields.
			String[] Info = split(devinfo, "|");

			if (Info != null && Info.length >= 4 && Info[3] != null) {
				try {
					login_request.deviceId = Integer.valueOf(Info[3]);
				} catch (NumberFormatException e) {
				}
			} else {
				login_request.deviceId = 1;
			}

			login_request.flag 		= 0;
			login_request.channel 	= channel;
			loginheader.tlv_len 	= (short) TLV_V_LoginRequest.GetStructSize();

			total_len += TLV_HEADER.GetStructSize()
					+ TLV_V_LoginRequest.GetStructSize();
			// packet_length still covers every TLV byte across the last three blocks, not just the
			// block it is written into.
			owsheader.packet_length = total_len+4;
			ByteArrayOutputStream basS = new ByteArrayOutputStream();
			DataOutputStream dosS = new DataOutputStream(basS);
			// Each block gets its own stream. A failure in any one of them drops the whole result
			// to null instead of returning partial blocks.
			try {
				dosS.write(owsheader.serialize());
				dosS.close();
				basS.close();
			} catch (Exception e) {
				return null;
			}
			
			ByteArrayOutputStream basS1 = new ByteArrayOutputStream();
			DataOutputStream dosS1 = new DataOutputStream(basS1);
			try {
				dosS1.write(header.serialize());
				dosS1.close();
				basS1.close();
			} catch (Exception e) {
				return null;
			}
			
			ByteArrayOutputStream basS2 = new ByteArrayOutputStream();
			DataOutputStream dosS2 = new DataOutputStream(basS2);
			try {
				dosS2.write(ver_request.serialize());
				dosS2.close();
				basS2.close();
			} catch (Exception e) {
				return null;
			}
			
			
			ByteArrayOutputStream basS3 = new ByteArrayOutputStream();
			DataOutputStream dosS3 = new DataOutputStream(basS3);
			try {
				dosS3.write(loginheader.serialize());
				dosS3.write(login_request.serialize());
				dosS3.close();
				basS3.close();
			} catch (Exception e) {
				return null;
			}
			
			byte[][] bs = new byte[4][];
			bs[0] = basS.toByteArray();
			bs[1] = basS1.toByteArray();
			bs[2] = basS2.toByteArray();
			bs[3] = basS3.toByteArray();
			return bs;
		}
	}
	
	public static byte[] createPtzPack(EyeRemoteCommand remoteCmd, int DeviceID,
			byte channel, int step, int OwspSequence) {
		// Unknown produces no packet, so callers must handle null here as well as for write
		// failures.
		if (EyeRemoteCommand.Unknown == remoteCmd) {
			return null;
		}

		byte cmd = 0;
		// Maps each command to the device's byte code. Any command not listed falls to default and
		// keeps 0, the same code Stop sends.
		switch (remoteCmd) {
		case Stop:
			cmd = 0;
			break;
		case DirectLeft:
			cmd = 11;
			break;
		case DirectRight:
			cmd = 12;
			break;
		case DirectUp:
			cmd = 9;
			break;
		case DirectDown:
			cmd = 10;
			break;
		case ApertureInc:
			cmd = 14;
			break;
		case ApertureDec:
			cmd = 13;
			break;
		case FocusInc:
			cmd = 7;
			break;
		case FocusDec:
			cmd = 8;
			break;
		case ZoomIn:
			cmd = 6;
			break;
		case ZoomOut:
			cmd = 5;
			break;
		default:
			break;
		}
		Log.e("PTZ CODE", cmd + "");
		int total_len = 0;
		TLV_HEADER header = new TLV_HEADER();
		// This TLV's length covers two structs, the request and the argument data that follows it,
		// so the receiver reads both under one header.
		header.tlv_type = 51;
		header.tlv_len = (short) (TLV_V_PTZControlRequest.GetStructSize() + ControlArgData
				.GetStructSize());

		TLV_V_PTZControlRequest ctrl_request = new TLV_V_PTZControlRequest();
		ctrl_request.cmdCode = cmd;
		ctrl_request.deviceId = DeviceID;
		ctrl_request.channel = channel;
		// size repeats the argument data's byte count inside the request, matching what is written
		// after it.
		ctrl_request.size = (short) ControlArgData.GetStructSize();

		ControlArgData argData = new ControlArgData();
		// step picks where GlobalUtil.PTZstep goes: arg3 (with arg1 and arg2 cleared) for 1, arg1
		// for 2. Any other step leaves the argument data as constructed.
		if (step == 1) {
			argData.arg1 = 0;
			argData.arg2 = 0;
			argData.arg3 = GlobalUtil.PTZstep;
		} else if (step == 2) {
			argData.arg1 = GlobalUtil.PTZstep;
		}

		// Three parts are summed because three structs follow the packet header. The +4 is added
		// below.
		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_PTZControlRequest.GetStructSize()
				+ ControlArgData.GetStructSize();

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		owsheader.packet_seq = OwspSequence;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		try {
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(ctrl_request.serialize());
			dos.write(argData.serialize());
			dos.close();
			bas.close();
		} catch (Exception e) {
			return null;
		}

		return bas.toByteArray();
	}



	public static byte[] createChanSwitchPack(byte sourceChannel,
			byte destChannel, int OwspSequence) {
		TLV_HEADER header;
		TLV_V_ChannelRequest channel_request;
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		header = new TLV_HEADER();
		channel_request = new TLV_V_ChannelRequest();
		header.tlv_type = 64;
		header.tlv_len = (short) TLV_V_ChannelRequest.GetStructSize();

		channel_request.sourceChannel = sourceChannel;
		channel_request.destChannel = destChannel;

		int body_len = 0;
		// The body length is found by serializing both objects and measuring them, not from static
		// struct sizes, so they are serialized a second time for the write below.
		try {
			body_len = header.serialize().length
					+ channel_request.serialize().length;
		} catch (IOException e) {
			return null;
		}

		int total_len = body_len;
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		owsheader.packet_seq = OwspSequence;
		try {
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			// Bytes are taken before the streams are closed. Any IOException skips this return and
			// falls through to the null at the end.
			byte[] data = bas.toByteArray();
			bas.close();
			dos.close();
			return data;
		} catch (IOException e) {

		}

		return null;
	}

	public static byte[] createStopStreamDataReqPack(byte videoChannel,
			byte audioChannel, short reserve, int OwspSequence) {
		int total_len = 0;
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 47;
		header.tlv_len = (short) LV_V_StopStreamDataRequest.GetStructSize();

		// A stop request has the same three fields as a start request but its own struct and TLV
		// type.
		LV_V_StopStreamDataRequest channel_request = new LV_V_StopStreamDataRequest();

		channel_request.videoChannel = videoChannel;
		channel_request.audioChannel = audioChannel;
		channel_request.reserve = reserve;

		total_len += TLV_HEADER.GetStructSize()
				+ LV_V_StopStreamDataRequest.GetStructSize();

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		// The post-increment affects only the local parameter. The header carries the value passed
		// in.
		owsheader.packet_seq = OwspSequence++;

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			dos.close();
			bas.close();
		} catch (IOException e) {
			return null;
		}

		return bas.toByteArray();
	}

	public static byte[] createStreamDataReqPack(byte videoChannel,
			byte audioChannel, short reserve, int OwspSequence) {
		int total_len = 0;
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 44;
		header.tlv_len = (short) TLV_V_StreamDataRequest.GetStructSize();

		TLV_V_StreamDataRequest channel_request = new TLV_V_StreamDataRequest();

		channel_request.videoChannel = videoChannel;
		channel_request.audioChannel = audioChannel;
		channel_request.reserve = reserve;

		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_StreamDataRequest.GetStructSize();

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		owsheader.packet_seq = OwspSequence;

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			dos.close();
			bas.close();
		} catch (IOException e) {
			return null;
		}

		return bas.toByteArray();
	}

	public static byte[] createAudioConfigPack(int deviceId, byte channel,
			byte[] reserve, int samplesPerSecond, int audiobitrate,
			short waveFormat, short channelNumber, short blockAlign,
			short bitsPerSample, short frameInterval, short audioreserve,
			int OwspSequence) throws IOException {

		int total_len = 0;

		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 308;
		header.tlv_len = (short) TLV_V_AudioEncode.GetStructSize();
		TLV_V_AudioEncode channel_request = new TLV_V_AudioEncode();
		channel_request.deviceId = deviceId;
		channel_request.channel = channel;

		// Copies reserve byte by byte and then writes a 0 at index reserve.length, so the struct's
		// reserve array must be at least one byte longer than the argument.
		int m_size = reserve.length;
		for (int i = 0; i < m_size; i++)
			channel_request.reserve[i] = reserve[i];
		channel_request.reserve[m_size] = 0;
		channel_request.samplesPerSecond = samplesPerSecond;
		channel_request.audiobitrate = audiobitrate;
		channel_request.waveFormat = waveFormat;
		channel_request.channelNumber = channelNumber;
		channel_request.blockAlign = blockAlign;
		channel_request.bitsPerSample = bitsPerSample;
		channel_request.frameInterval = frameInterval;
		channel_request.blockAlign = blockAlign;
		channel_request.audioreserve = audioreserve;

		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_AudioEncode.GetStructSize();

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		owsheader.packet_seq = OwspSequence;

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}

		return bas.toByteArray();
	}

	public static byte[] createPlayRecordReqPack(int deviceId, String fileName,
			OWSP_DateTime time, byte channelId, byte mode, byte command,
			byte[] reserve, int OwspSequence) throws IOException {
		int total_len = 0;
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 336;
		header.tlv_len = (short) TLV_V_PlayRecordRequest.GetStructSize();
		TLV_V_PlayRecordRequest channel_request = new TLV_V_PlayRecordRequest();
		// Like the login names, this copy counts bytes, so multi-byte characters are copied
		// whole. fileName needs room for all the bytes plus the trailing 0.
		byte m_temp[] = fileName.getBytes();
		int m_size = m_temp.length;
		for (int i = 0; i < m_size; i++)
			channel_request.fileName[i] = m_temp[i];
		channel_request.fileName[m_size] = 0;

		// Playback start time is copied field by field from the caller's OWSP_DateTime into the
		// request.
		channel_request.Sm_year = time.m_year;
		channel_request.Sm_month = time.m_month;
		channel_request.Sm_day = time.m_day;
		channel_request.Sm_hour = time.m_hour;
		channel_request.Sm_minute = time.m_minute;
		channel_request.Sm_second = time.m_second;
		channel_request.Sm_microsecond = time.m_microsecond;
		channel_request.channelId = channelId;
		channel_request.mode = mode;
		channel_request.command = command;
		// One TLV follows the packet header, so its header and value sizes are summed, and 4 is
		// added when packet_length is set.
		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_PlayRecordRequest.GetStructSize();

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		owsheader.packet_seq = OwspSequence++;

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}

		return bas.toByteArray();
	}

	/**
	 * Instance method, unlike most builders here. The instance holds no state, so any instance
	 * gives the same bytes.
	 */
	public byte[] createAlarmControlPack(int deviceId, byte channel,
			byte command, byte mode, byte reserve, int OwspSequence)
			throws IOException {
		int total_len = 0;

		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 341;
		header.tlv_len = (short) TLV_V_AlarmControl.GetStructSize();
		TLV_V_AlarmControl channel_request = new TLV_V_AlarmControl();

		channel_request.deviceId = deviceId;
		channel_request.channel = channel;
		channel_request.command = command;
		channel_request.mode = mode;
		channel_request.reserve = reserve;

		
		// The extra 4 is folded into total_len here, so packet_length below takes it unchanged.
		// The result equals the total_len+4 form used elsewhere.
		total_len += TLV_HEADER.GetStructSize()
			+ TLV_V_AlarmControl.GetStructSize()+4;

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		// Stays null if a write fails, and null is what the method returns then.
		byte[] data = null;

		try {
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return data;
		}

		data = bas.toByteArray();
		return data;

	}

	public static byte[] createConfigReqPack(byte channel, int cfgtype,
			int OwspSequence) throws IOException {
		byte[] result = null;
		TLV_HEADER header = new TLV_HEADER();
		// The config type number is sent directly as the TLV type, and it also selects which value
		// struct follows.
		header.tlv_type = (short) cfgtype;
		byte[] data = null;

		// Starts with the TLV header size. Each branch adds the size of the struct it serializes.
		int total_len = TLV_HEADER.GetStructSize();

		// Only these six cfgtype values are handled. For any other value, data stays null and
		// tlv_len keeps its initial value.
		if (cfgtype == 401) {
			header.tlv_len = (short) TLV_V_CameraColor.GetStructSize();
			TLV_V_CameraColor channel_request = new TLV_V_CameraColor();

			// A zero-based channel argument becomes 1-based in the request. Example: cfgtype 413
			// with channel 0 sends a TLV_V_VideoEncode with channel 1, and packet_length is header
			// size + TLV_V_VideoEncode size + 4.
			channel_request.channel = (byte) (channel + 1);
			// Serialized outside the try block, so an IOException here propagates to the caller
			// instead of returning null.
			data = channel_request.serialize();
			total_len += TLV_V_CameraColor.GetStructSize();

		} else if (cfgtype == 413) {

			header.tlv_len = (short) TLV_V_VideoEncode.GetStructSize();
			TLV_V_VideoEncode channel_request = new TLV_V_VideoEncode();
			channel_request.channel = (byte) (channel + 1);

			data = channel_request.serialize();
			total_len += TLV_V_VideoEncode.GetStructSize();

		} else if (cfgtype == 415) {

			header.tlv_len = (short) TLV_V_AudioEncode.GetStructSize();
			TLV_V_AudioEncode channel_request = new TLV_V_AudioEncode();
			channel_request.channel = (byte) (channel + 1);

			data = channel_request.serialize();
			total_len += TLV_V_AudioEncode.GetStructSize();

		} else if (cfgtype == 417) {

			// Network and system config requests carry no channel, so the struct is sent with all
			// fields as constructed.
			header.tlv_len = (short) TLV_V_Network.GetStructSize();
			TLV_V_Network channel_request = new TLV_V_Network();
			data = channel_request.serialize();
			total_len += TLV_V_Network.GetStructSize();

		} else if (cfgtype == 411) {

			header.tlv_len = (short) TLV_V_Record.GetStructSize();
			TLV_V_Record channel_request = new TLV_V_Record();
			channel_request.channel = (byte) (channel + 1);

			data = channel_request.serialize();
			total_len += TLV_V_Record.GetStructSize();

		} else if (cfgtype == 421) {

			header.tlv_len = (short) TLV_V_System.GetStructSize();
			TLV_V_System channel_request = new TLV_V_System();

			data = channel_request.serialize();
			total_len += TLV_V_System.GetStructSize();
		}

		total_len += 4;
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		try {
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(data);

			bas.close();
			dos.close();
		} catch (IOException e) {

			return result;
		}
		result = bas.toByteArray();
		return result;
	}

	public static byte[] createColorConfigPack(int deviceId, byte channel,
			byte contrast, byte brightness, byte hue, byte saturation,
			byte sharpness, byte[] reserve, int OwspSequence)
			throws IOException {

		int total_len = 0;

		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 301;
		header.tlv_len = (short) TLV_V_CameraColor.GetStructSize();
		TLV_V_CameraColor channel_request = new TLV_V_CameraColor();
		channel_request.deviceId = deviceId;
		// Same zero-based to 1-based channel shift as the config read in createConfigReqPack.
		byte channelindex = (byte) (channel + 1);
		channel_request.channel = channelindex;

		// Same reserve rule as the audio config: the struct's reserve needs room for every byte
		// plus the trailing 0.
		int m_size = reserve.length;
		for (int i = 0; i < m_size; i++)
			channel_request.reserve[i] = reserve[i];
		channel_request.reserve[m_size] = 0;

		channel_request.contrast = contrast;
		channel_request.brightness = brightness;
		channel_request.hue = hue;
		channel_request.saturation = saturation;
		channel_request.sharpness = sharpness;

		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_CameraColor.GetStructSize();

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len+4;
		owsheader.packet_seq = OwspSequence;

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}

		return bas.toByteArray();
	}

	public static byte[] createNetConfigPack(int deviceId, byte[] hostIP,
			byte[] hostName, byte[] gateway, byte[] dnsServer,
			byte[] dnsServer2, byte[] subnetMask, short tcpPort, short udpPort,
			short httpPort, short mobilePort, byte[] mac, byte bitrate,
			byte IPMode, int OwspSequence) throws IOException {

		int total_len = 0;

		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 309;

		header.tlv_len = (short) TLV_V_Network.GetStructSize();
		TLV_V_Network channel_request = new TLV_V_Network();
		channel_request.deviceId = deviceId;
		// Array fields are assigned by reference, so serialize reads the caller's own arrays.
		channel_request.hostIP = hostIP;
		channel_request.hostName = hostName;
		channel_request.gateway = gateway;
		channel_request.dnsServer = dnsServer;
		channel_request.dnsServer2 = dnsServer2;
		channel_request.subnetMask = subnetMask;
		channel_request.tcpPort = tcpPort;
		channel_request.udpPort = udpPort;
		channel_request.httpPort = httpPort;
		channel_request.mobilePort = mobilePort;
		channel_request.mac = mac;
		channel_request.bitrate = bitrate;
		channel_request.IPMode = IPMode;

		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_Network.GetStructSize();

		// The 4 is added as a separate step here, giving the same packet_length as the total_len+4
		// form.
		total_len += 4;
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence++;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}

		System.out.println("doing createNetConfigPack!!!!");
		return bas.toByteArray();
	}

	/**
	 * Instance method. The channel is written as given, with no 1-based shift, unlike
	 * createConfigReqPack and createColorConfigPack.
	 */
	public byte[] createVideoConfigPack(int deviceId, byte channel,
			byte[] reserve, int codec, int bitrate, short width, short height,
			byte framerate, byte colorDepth, byte videoreserve,
			byte frameInterval, int OwspSequence) throws IOException {

		byte[] data = null;

		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 307;

		header.tlv_len = (short) TLV_V_VideoEncode.GetStructSize();
		TLV_V_VideoEncode channel_request = new TLV_V_VideoEncode();
		channel_request.deviceId = deviceId;
		channel_request.channel = channel;

		// Copies reserve and writes a 0 after it, so the struct's reserve array must be longer
		// than the argument.
		int m_size = reserve.length;
		for (int i = 0; i < m_size; i++)
			channel_request.reserve[i] = reserve[i];
		channel_request.reserve[m_size] = 0;

		channel_request.codec = codec;
		channel_request.bitrate = bitrate;
		channel_request.width = width;
		channel_request.height = height;
		channel_request.framerate = framerate;
		channel_request.colorDepth = colorDepth;
		channel_request.videoreserve = videoreserve;
		channel_request.frameInterval = frameInterval;

		int total_len = 0;

		// The 4 is already included, so packet_length is taken straight from total_len.
		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_VideoEncode.GetStructSize()+4;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return data;
		}

		data = bas.toByteArray();
		return data;
	}

	/**
	 
	 * 报警推送配置
	 
	 */
	private byte[] createAlarmPushConfigPack(int deviceID, byte[] serverUrl,
			byte[] serverIP, short serverPort, byte enable, byte reserve,
			int OwspSequence) throws IOException {

		int total_len = 0;
		byte[] data = null;
		TLV_HEADER header = new TLV_HEADER();

		header.tlv_type = 313;
		header.tlv_len = (short) TLV_V_AlarmPushConfi.GetStructSize();

		TLV_V_AlarmPushConfi channel_request = new TLV_V_AlarmPushConfi();
		channel_request.deviceId = deviceID;

		// URL and IP are each copied byte by byte and followed by a 0 at index length, so both
		// struct arrays need one spare byte.
		int length = serverUrl.length;
		for (int i = 0; i < length; i++)
			channel_request.serverUrl[i] = serverUrl[i];
		channel_request.serverUrl[length] = 0;

		length = serverIP.length;
		for (int i = 0; i < length; i++)
			channel_request.serverIP[i] = serverIP[i];
		channel_request.serverIP[length] = 0;

		channel_request.serverPort = serverPort;
		channel_request.enable = enable;
		channel_request.reserve = reserve;

		// One TLV after the packet header, with the 4 folded into total_len.
		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_AlarmPushConfi.GetStructSize()+4;

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return data;
		}

		data = bas.toByteArray();
		return data;
	}

	/**
	 
	 * 录像设置
	 
	 */
	public static byte[] createRecordRequestPack(int deviceID, byte channel,
			byte fps, byte quality, byte audio, byte[][] schedule, byte mode,
			byte resolution, byte bitrate, byte reserve, int OwspSequence)
			throws IOException {

		int total_len = 0;

		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 306;

		header.tlv_len = (short) TLV_V_Record.GetStructSize();
		TLV_V_Record channel_request = new TLV_V_Record();
		channel_request.deviceId = deviceID;
		channel_request.channel = channel;
		channel_request.fps = fps;
		channel_request.quality = quality;
		channel_request.audio = audio;
		// The schedule array is stored by reference, so serialize writes whatever the caller's
		// array holds.
		channel_request.schedule = schedule;
		channel_request.mode = mode;
		channel_request.resolution = resolution;
		channel_request.bitrate = bitrate;
		channel_request.reserve = reserve;

		// Sizes come from static struct sizes, not from measuring serialized bytes.
		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_Record.GetStructSize()+4;

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		try {
			dos.write(owsheader.serialize());

			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}
		return bas.toByteArray();
	}

	/**
	 
	 * 搜索录像信息
	 
	 */
	public static byte[] createSearchRecordReqPack(int deviceID,
			int channelMask, int recordTypeMask, int index, int count,
			OWSP_DateTime startTime, OWSP_DateTime endTime, int OwspSequence)
			throws IOException {
		
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 333;

		header.tlv_len = (short) TLV_V_SearchFileRequestNew.GetStructSize();

		TLV_V_SearchFileRequestNew channel_request = new TLV_V_SearchFileRequestNew();
		channel_request.deviceId = deviceID;
		// The mask is passed through as an int from the caller. getChannelMask is not used here.
		channel_request.channelMask = channelMask;
		channel_request.recordTypeMask = recordTypeMask;
		channel_request.index = index;
		channel_request.count = count;

		// Start and end times are copied field by field from two OWSP_DateTime values. The request
		// keeps them in separate Sm_ and Em_ fields.
		channel_request.Sm_year = startTime.m_year;
		channel_request.Sm_month = startTime.m_month;
		channel_request.Sm_day = startTime.m_day;
		channel_request.Sm_hour = startTime.m_hour;
		channel_request.Sm_minute = startTime.m_minute;
		channel_request.Sm_second = startTime.m_second;
		channel_request.Sm_microsecond = startTime.m_microsecond;

		channel_request.Em_year = endTime.m_year;
		channel_request.Em_month = endTime.m_month;
		channel_request.Em_day = endTime.m_day;
		channel_request.Em_hour = endTime.m_hour;
		channel_request.Em_minute = endTime.m_minute;
		channel_request.Em_second = endTime.m_second;
		channel_request.Em_microsecond = endTime.m_microsecond;
		// Logs every request field at error level before the packet is built.
		Log.e("deviceId", channel_request.deviceId + "");
		Log.e("channelMask", channel_request.channelMask + "");
		Log.e("recordTypeMask", channel_request.recordTypeMask + "");
		Log.e("index", channel_request.index + "");
		Log.e("count", channel_request.count + "");

		Log.e("Sm_year", channel_request.Sm_year + "");
		Log.e("Sm_month", channel_request.Sm_month + "");
		Log.e("Sm_day", channel_request.Sm_day + "");
		Log.e("Sm_hour", channel_request.Sm_hour + "");
		Log.e("Sm_minute", channel_request.Sm_minute + "");
		Log.e("Sm_second", channel_request.Sm_second + "");
		Log.e("Sm_microsecond", channel_request.Sm_microsecond + "");

		Log.e("Em_year", channel_request.Em_year + "");
		Log.e("Em_month", channel_request.Em_month + "");
		Log.e("Em_day", channel_request.Em_day + "");
		Log.e("Em_hour", channel_request.Em_hour + "");
		Log.e("Em_minute", channel_request.Em_minute + "");
		Log.e("Em_second", channel_request.Em_second + "");
		Log.e("Em_microsecond", channel_request.Em_microsecond + "");

		int body_len = 0;
		try {
			// The body length is measured by serializing header and request once. Both are
			// serialized again for the write, so serialize must give the same bytes each time.
			body_len = header.serialize().length
					+ channel_request.serialize().length;
		} catch (IOException e) {
			return null;
		}

		// 4 is added to the measured TLV bytes, matching the other builders.
		int total_len = body_len + 4;
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		try {
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}
		return bas.toByteArray();
	}

	/**
	 
	 * 系统配置
	 
	 */
	public static byte[] createSystemConfig(int deviceID, byte[] deviceName,
			byte hdOverwrite, byte videoFormat, byte language, byte dateFormat,
			byte timeFormat, byte[] reserve, int OwspSequence)
			throws IOException {

		int total_len = 0;
		System.out.println("1111111");
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 311;

		header.tlv_len = (short) TLV_V_System.GetStructSize();
		TLV_V_System channel_request = new TLV_V_System();
		channel_request.deviceId = deviceID;
		// deviceName and reserve are stored by reference, not copied, unlike the byte-by-byte
		// copies in other builders.
		channel_request.deviceName = deviceName;

		channel_request.reserve = reserve;

		channel_request.hdOverwrite = hdOverwrite;
		channel_request.videoFormat = videoFormat;
		channel_request.language = language;
		channel_request.dateFormat = dateFormat;
		channel_request.timeFormat = timeFormat;
		System.out.println("1111111");
		// The 4 is folded into total_len, so packet_length takes it directly.
		total_len += TLV_HEADER.GetStructSize()
				+ TLV_V_System.GetStructSize()+4;

		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;
		System.out.println("1111111");
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		System.out.println("1111111");
		try {
			dos.write(owsheader.serialize());
			System.out.println("1111111");
			dos.write(header.serialize());
			System.out.println("1111111");
			dos.write(channel_request.serialize());
			System.out.println("1111111");
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}
		System.out.println("1111111");
		return bas.toByteArray();
	}

	/**
	 
	 * 语音对讲请求
	 
	 */
	public static byte[] TalkRequestReqPack(int deviceID, byte action,
			byte[] reserve, int samplesPerSecond, int audiobitrate,
			short waveFormat, short channelNumber, short blockAlign,
			short bitsPerSample, short frameInterval, short audioreserve,
			int OwspSequence) {

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		TLV_HEADER header = new TLV_HEADER();
		TLV_V_TalkRequest channel_request = new TLV_V_TalkRequest();
		header.tlv_type = 331;

		header.tlv_len = (short) TLV_V_TalkRequest.GetStructSize();
		channel_request.deviceId = deviceID;
		channel_request.action = action;

		// Same reserve rule as the audio config: every byte plus a trailing 0, so the struct's
		// reserve must be longer than the argument.
		int m_size = reserve.length;
		for (int i = 0; i < m_size; i++)
			channel_request.reserve[i] = reserve[i];
		channel_request.reserve[m_size] = 0;
		channel_request.samplesPerSecond = samplesPerSecond;
		channel_request.audiobitrate = audiobitrate;
		channel_request.waveFormat = waveFormat;
		channel_request.channelNumber = channelNumber;
		channel_request.blockAlign = blockAlign;
		channel_request.bitsPerSample = bitsPerSample;
		channel_request.frameInterval = frameInterval;
		channel_request.audioreserve = audioreserve;

		int body_len = 0;
		// The body size is measured from serialized bytes, like createSearchRecordReqPack. An
		// IOException here returns null.
		try {
			body_len = header.serialize().length
					+ channel_request.serialize().length;
		} catch (IOException e) {
			return null;
		}

		int total_len = body_len + 4;
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_length = total_len;
		owsheader.packet_seq = OwspSequence;
		try {
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			bas.close();
			dos.close();
		} catch (IOException e) {
			return null;
		}
		return bas.toByteArray();
	}

	/**
	
	对讲声音数据发送至板子上
	
	*/
	public static byte[] AudioInfoRequestPack(byte[] encodedAudio, int channel,int OwspSequence)
	{
		// Builds one packet with two TLVs: first the audio info for the channel, then the encoded
		// audio from encodedAudio under its own header. That is why total_len counts two TLV headers.
		// channel is cut to a byte. Returns null if writing fails.
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 97;
		header.tlv_len 	= (short) TLV_V_AudioInfoRequest.GetStructSize();
		
		TLV_V_AudioInfoRequest channel_request = new TLV_V_AudioInfoRequest();
		// Narrowing to byte keeps only the low 8 bits of the int channel.
		channel_request.channelId	= (byte)channel;
		channel_request.time		= 200;
		
		TLV_HEADER header2 = new TLV_HEADER();
		header2.tlv_type= 98;
		// The length field is a short, so the cast keeps only the low 16 bits of
		// encodedAudio.length.
		header2.tlv_len	= (short) encodedAudio.length;
		
		int total_len = 0;
		byte[] data		= null;
		try {
			// Example: with 400 audio bytes, total_len = 2 × header size + info size + 400 + 4.
			// The raw audio is counted directly because it is written without a value struct.
			total_len 	= TLV_HEADER.GetStructSize()
						*2
						+ TLV_V_AudioInfoRequest.GetStructSize()
						+ encodedAudio.length+4;  
			
			OwspPacketHeader owsheader 	= new OwspPacketHeader();
			owsheader.packet_length 	= total_len;
			owsheader.packet_seq 		= OwspSequence;
			
			dos.write(owsheader.serialize());
			dos.write(header.serialize());
			dos.write(channel_request.serialize());
			dos.write(header2.serialize());
			// The audio is written as raw bytes after its header, with no terminator.
			dos.write(encodedAudio, 0, encodedAudio.length);
			
			bas.close();
			dos.close();
			data 		= bas.toByteArray();
		} catch (IOException e) {
			
		}
		// data is assigned only after every write succeeds, so any IOException returns null.
		return data;
	}

	/**
	 * Splits on the separator as literal text, not a regex, and keeps empty fields, trailing ones
	 * included. Example: "a||b|" with "|" gives ["a", "", "b", ""]. An empty input gives [""].
	 * Returns null if either argument is null.
	 */
	public static String[] split(String str, String splitsign) {
		if (str == null || splitsign == null) {
			return null;
		}
		ArrayList<String> al = new ArrayList<String>();
		int index;
		// Each pass cuts off the text before the first separator and then drops that text plus the
		// separator, so the search always restarts at the front of what is left.
		while ((index = str.indexOf(splitsign)) != -1) {
			al.add(str.substring(0, index));
			str = str.substring(index + splitsign.length());
		}
		// Whatever follows the last separator is added even when it is empty, so n separators
		// always give n+1 fields.
		al.add(str);
		return al.toArray(new String[0]);
	}
}
