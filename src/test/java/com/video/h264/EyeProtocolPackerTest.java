/*
 * Builds each kind of packet through EyeProtocolPacker and reads fields back at fixed offsets.
 * Every packet starts with the 8-byte header, so the first TLV header sits at byte 8 and a lone
 * body starts at 12. tlvTypes checks the framing and the order of TLV types; the other checks are
 * offsets into the serialized structs. Tests that change the static GlobalUtil switches rely on
 * resetSettings to restore them afterwards.
 */
package com.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvarex.com.EyeRemoteCommand;
import obvarex.com.OWSP_DateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeProtocolPackerTest {

	/** 0xA9C3 is written C3 A9, a valid UTF-8 sequence, which a length measured in chars counts as one. */
	private static final int UTF8_PAIR = 0xA9C3;

	/**
	 * Puts back the initial values of the switches that textRequestWhenObvaRex and steersCamera
	 * change; as statics they would otherwise carry into whichever test runs next, since run order
	 * is not fixed.
	 */
	@After
	public void resetSettings() {
		GlobalUtil.isObvaRex = false;
		GlobalUtil.isZhongyxin = false;
		GlobalUtil.PTZstep = 5;
	}

	/**
	 * Wraps without copying; the absolute getInt, getShort and getLong calls below read at offsets
	 * from the packet's first byte, little-endian like every struct.
	 */
	private static ByteBuffer le(byte[] packet) {
		return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Checks the framing rule: packet_length is the byte count less its own 4 bytes, and the TLV
	 * headers, each followed by tlv_len bytes, fill the rest exactly. Returns the TLV types in order.
	 */
	private static List<Integer> tlvTypes(byte[] packet) {
		ByteBuffer b = le(packet);
		// packet_length counts the bytes after itself, so it is the total less 4.
		assertEquals(packet.length - 4, b.getInt(0));
		List<Integer> types = new ArrayList<Integer>();
		// TLVs start right after the 8-byte OwspPacketHeader.
		int pos = 8;
		while (pos < packet.length) {
			types.add((int) b.getShort(pos));
			// The mask reads tlv_len as unsigned, so a length above 32767 is not taken as
			// negative. Each step skips the 4-byte TLV_HEADER and its body; for a lone 4-byte
			// stream request, pos goes from 8 to 16, the packet length.
			pos += 4 + (b.getShort(pos + 2) & 0xffff);
		}
		// A tlv_len that is too long overshoots the end and one that is too short leaves bytes
		// over; either way pos misses the length and the test fails.
		assertEquals(packet.length, pos);
		return types;
	}

	private static String text(byte[] packet, int offset, int size) {
		byte[] field = Arrays.copyOfRange(packet, offset, offset + size);
		int end = 0;
		// Stops at the first 0; a field with no 0 runs past its end and throws
		// ArrayIndexOutOfBoundsException, so the ending 0 is checked too.
		while (field[end] != 0) {
			end++;
		}
		// Decoding as UTF-8 means names such as Jörg match only if the packer wrote their UTF-8
		// bytes.
		return new String(field, 0, end, StandardCharsets.UTF_8);
	}

	/**
	 * Hour is 23 and minute, second and microsecond stay 0; findsAndPlaysRecordings looks for the
	 * 23 as the third byte after the year.
	 */
	private static OWSP_DateTime time(int year, int month, int day) {
		OWSP_DateTime t = new OWSP_DateTime();
		t.m_year = (short) year;
		t.m_month = (byte) month;
		t.m_day = (byte) day;
		t.m_hour = 23;
		return t;
	}

	@Test
	public void logsInWithNameAndPasswordWhole() {
		// Extended login: TLV 40 holds the version and TLV 41 the 80-byte TLV_V_LoginRequestEx.
		byte[] p = EyeProtocolPacker.createUserPassPacket("Jörg", "pässwört", (byte) 2, 1, 0, 7);
		assertEquals(Arrays.asList(40, 41), tlvTypes(p));
		ByteBuffer b = le(p);
		assertEquals(7, b.getInt(4));
		// Offset 12 is the first body, TLV_V_VersionInfo, so this is versionMajor.
		assertEquals(5, b.getShort(12));
		// the login body starts at 20: encryptType, userName[32], password[32], deviceId, flag, mask
		assertEquals("Jörg", text(p, 21, 32));
		assertEquals("pässwört", text(p, 53, 32));
		// Channel 2 gives the mask 1 << 2 = 4, at 20 + 1 + 32 + 32 + 4 + 1 = 90; p[98] just after
		// it is streamMode.
		assertEquals(4L, b.getLong(90));
		assertEquals(1, p[98]);

		// Older login: TLV 41 holds the 70-byte TLV_V_LoginRequest, with no encryptType byte, so
		// userName starts at 20, deviceId at 84 and channel at 89.
		byte[] old = EyeProtocolPacker.createUserPassPacketOld("dvr|x|y|12", "127.0.0.1", 80, "Jörg", "pässwört", (byte) 3, 9);
		assertEquals(Arrays.asList(40, 41), tlvTypes(old));
		assertEquals(3, le(old).getShort(12));
		assertEquals("Jörg", text(old, 20, 32));
		assertEquals("pässwört", text(old, 52, 32));
		assertEquals(12, le(old).getInt(84));
		assertEquals(3, old[89]);
	}

	@Test
	public void newSendPiecesJoinedAreTheOldPacket() throws Exception {
		// Split into four pieces, the login must still join into exactly the bytes of the
		// one-piece packet; the pieces themselves are not checked one by one.
		byte[][] pieces = EyeProtocolPacker.createUserPassPacketNewSend("dvr|x|y|12", "127.0.0.1", 80, "Jörg", "pw", (byte) 3, 1, 0, 9);
		assertEquals(4, pieces.length);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] piece : pieces) {
			joined.write(piece);
		}
		assertArrayEquals(EyeProtocolPacker.createUserPassPacketOld("dvr|x|y|12", "127.0.0.1", 80, "Jörg", "pw", (byte) 3, 9),
				joined.toByteArray());
	}

	@Test
	public void deviceIdIsTheFourthFieldOfDevinfo() {
		// devinfo is split on '|' and its fourth field read as the deviceId: "12" gives 12, a
		// string with only three fields gives 1, and a field that is not a number gives 0.
		assertEquals(12, le(EyeProtocolPacker.createUserPassPacketOld("a|b|c|12|e", "h", 1, "u", "p", (byte) 0, 1)).getInt(84));
		assertEquals(1, le(EyeProtocolPacker.createUserPassPacketOld("a|b|c", "h", 1, "u", "p", (byte) 0, 1)).getInt(84));
		assertEquals(0, le(EyeProtocolPacker.createUserPassPacketOld("a|b|c|none", "h", 1, "u", "p", (byte) 0, 1)).getInt(84));
	}

	@Test
	public void channelMaskFromZeroBasedChannel() {
		// Channel 0 is expected as mask 1, and channel -1 as all 64 bits set, which reads back as
		// -1L.
		assertEquals(1L, le(EyeProtocolPacker.createUserPassPacket("u", "p", (byte) 0, 0, 0, 1)).getLong(90));
		assertEquals(-1L, le(EyeProtocolPacker.createUserPassPacket("u", "p", (byte) -1, 0, 0, 1)).getLong(90));
	}

	@Test
	public void textRequestWhenObvaRex() {
		// With isObvaRex set the login is a text request: a request line to the host, port and
		// channel, and an Authorization line with user and password separated by one space.
		// NewSend then returns that same request as its only piece.
		GlobalUtil.isObvaRex = true;
		byte[] request = EyeProtocolPacker.createUserPassPacketOld("a|b|c|12", "127.0.0.1", 8000, "admin", "secret", (byte) 2, 1);
		String text = new String(request);
		assertTrue(text.startsWith("http://127.0.0.1:8000/mobilemonitor/2?action=play&media=video_audio HTTP/1.1\r\n"));
		assertTrue(text.contains("\r\nAuthorization: admin secret\r\n"));
		byte[][] pieces = EyeProtocolPacker.createUserPassPacketNewSend("a|b|c|12", "127.0.0.1", 8000, "admin", "secret", (byte) 2, 0, 0, 1);
		assertEquals(1, pieces.length);
		assertArrayEquals(request, pieces[0]);
	}

	@Test
	public void startsStopsAndSwitchesVideo() {
		// Start and stop bodies are TLV_V_StreamDataRequest, video channel then audio channel at
		// 12 and 13; stop differs only in its TLV type, 47 in place of 44.
		byte[] start = EyeProtocolPacker.createStreamDataReqPack((byte) 1, (byte) 2, (short) 0, 3);
		assertEquals(Arrays.asList(44), tlvTypes(start));
		assertEquals(3, le(start).getInt(4));
		assertArrayEquals(new byte[] {1, 2}, Arrays.copyOfRange(start, 12, 14));
		byte[] stop = EyeProtocolPacker.createStopStreamDataReqPack((byte) 1, (byte) 2, (short) 0, 4);
		assertEquals(Arrays.asList(47), tlvTypes(stop));
		assertArrayEquals(new byte[] {1, 2}, Arrays.copyOfRange(stop, 12, 14));
		// Bytes 0xC3 and 0xA9 are not valid on their own in UTF-8, so getting them back unchanged
		// shows the channels are copied as raw bytes.
		byte[] change = EyeProtocolPacker.createChanSwitchPack((byte) 0xC3, (byte) 0xA9, 5);
		assertEquals(Arrays.asList(64), tlvTypes(change));
		assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xA9}, Arrays.copyOfRange(change, 12, 14));
	}

	@Test
	public void steersCamera() {
		// Layout checked below: deviceId at 12, channel 16, cmdCode 17, size 18 holding
		// ControlArgData's 16 bytes, then arg1, arg2, arg3 at 20, 24 and 28.
		GlobalUtil.PTZstep = 6;
		byte[] p = EyeProtocolPacker.createPtzPack(EyeRemoteCommand.DirectLeft, 8, (byte) 2, 1, 1);
		assertEquals(Arrays.asList(51), tlvTypes(p));
		ByteBuffer b = le(p);
		assertEquals(8, b.getInt(12));
		assertEquals(2, p[16]);
		assertEquals(11, p[17]);
		assertEquals(16, b.getShort(18));
		assertEquals(0, b.getInt(20));
		assertEquals(6, b.getInt(28));
		// A ZoomIn built with 2 in the fourth argument is expected to carry the step of 6 in arg1,
		// where DirectLeft has 0.
		assertEquals(6, le(EyeProtocolPacker.createPtzPack(EyeRemoteCommand.ZoomIn, 8, (byte) 2, 2, 1)).getInt(20));
	}

	@Test
	public void ptzCommandCodes() {
		EyeRemoteCommand[] commands = {EyeRemoteCommand.Stop, EyeRemoteCommand.DirectLeft, EyeRemoteCommand.DirectRight,
				EyeRemoteCommand.DirectUp, EyeRemoteCommand.DirectDown, EyeRemoteCommand.ApertureInc, EyeRemoteCommand.ApertureDec,
				EyeRemoteCommand.FocusInc, EyeRemoteCommand.FocusDec, EyeRemoteCommand.ZoomIn, EyeRemoteCommand.ZoomOut};
		// codes[i] is the cmdCode expected at byte 17 for commands[i]; the two arrays must stay in
		// the same order.
		int[] codes = {0, 11, 12, 9, 10, 14, 13, 7, 8, 6, 5};
		for (int i = 0; i < commands.length; i++) {
			assertEquals(commands[i].name(), codes[i], EyeProtocolPacker.createPtzPack(commands[i], 1, (byte) 0, 0, 1)[17]);
		}
		assertNull(EyeProtocolPacker.createPtzPack(EyeRemoteCommand.Unknown, 1, (byte) 0, 1, 1));
	}

	@Test
	public void readsSettings() throws Exception {
		// Offset 16 is the fifth body byte, after the 4-byte deviceId; channel 1 is expected there
		// as 2.
		byte[] p = EyeProtocolPacker.createConfigReqPack((byte) 1, 401, 2);
		assertEquals(Arrays.asList(401), tlvTypes(p));
		assertEquals(2, p[16]);
	}

	@Test
	public void configQueryShiftsChannelExceptForNetworkAndSystem() throws Exception {
		for (int type : new int[] {413, 415, 411}) {
			byte[] p = EyeProtocolPacker.createConfigReqPack((byte) 0, type, 1);
			assertEquals(Arrays.asList(type), tlvTypes(p));
			// Channel 0 is expected as 1, one up like the query above.
			assertEquals(1, p[16]);
		}
		for (int type : new int[] {417, 421}) {
			byte[] p = EyeProtocolPacker.createConfigReqPack((byte) 0, type, 1);
			assertEquals(Arrays.asList(type), tlvTypes(p));
			// For these types the whole body after byte 12 is expected to be zeros, so the channel
			// is neither shifted nor written.
			assertTrue(Arrays.equals(new byte[p.length - 12], Arrays.copyOfRange(p, 12, p.length)));
		}
	}

	@Test
	public void changesSettings() throws Exception {
		EyeProtocolPacker packer = new EyeProtocolPacker();
		byte[] color = EyeProtocolPacker.createColorConfigPack(1, (byte) 0, (byte) 10, (byte) 20, (byte) 30, (byte) 40, (byte) 50, new byte[] {7}, 1);
		assertEquals(Arrays.asList(301), tlvTypes(color));
		// Channel 0 is expected as 1 at byte 16, then the five colour bytes, then reserve {7}
		// zero-padded to 2 bytes.
		assertArrayEquals(new byte[] {1, 10, 20, 30, 40, 50, 7, 0}, Arrays.copyOfRange(color, 16, 24));
		byte[] video = packer.createVideoConfigPack(1, (byte) 2, new byte[] {7, 7}, 4, 512, (short) 704, (short) 576, (byte) 25, (byte) 24, (byte) 0, (byte) 50, 1);
		assertEquals(Arrays.asList(307), tlvTypes(video));
		// width lies at 12 + 16 = 28, behind deviceId, channel, reserve padded from 2 bytes to 3,
		// codec and bitrate.
		assertEquals(704, le(video).getShort(28));
		byte[] audio = EyeProtocolPacker.createAudioConfigPack(1, (byte) 2, new byte[] {7}, 8000, 64, (short) 1, (short) 1, (short) 2, (short) 16, (short) 20, (short) 0, 1);
		assertEquals(Arrays.asList(308), tlvTypes(audio));
		assertEquals(8000, le(audio).getInt(20));
		// The 40-byte gateway is cut to 16 and the empty arrays become zero-filled fields, so the
		// body stays 132 bytes and the framing check passes.
		byte[] net = EyeProtocolPacker.createNetConfigPack(1, "192.0.2.10".getBytes(), "cam".getBytes(), new byte[40], new byte[0],
				new byte[0], new byte[0], (short) 5000, (short) 5001, (short) 80, (short) 5002, new byte[] {1, 2, 3, 4, 5, 6}, (byte) 3, (byte) 1, 1);
		assertEquals(Arrays.asList(309), tlvTypes(net));
		assertEquals("192.0.2.10", text(net, 16, 16));
		assertEquals(5000, le(net).getShort(128));
		byte[] system = EyeProtocolPacker.createSystemConfig(1, "front door".getBytes(), (byte) 1, (byte) 0, (byte) 2, (byte) 0, (byte) 1, new byte[0], 1);
		assertEquals(Arrays.asList(311), tlvTypes(system));
		assertEquals("front door", text(system, 16, 32));
		byte[][] schedule = new byte[7][24];
		schedule[6][23] = 1;
		byte[] record = EyeProtocolPacker.createRecordRequestPack(1, (byte) 2, (byte) 25, (byte) 3, (byte) 1, schedule, (byte) 1, (byte) 2, (byte) 3, (byte) 0, 1);
		assertEquals(Arrays.asList(306), tlvTypes(record));
		// schedule[6][23] is the last schedule byte: body at 12, 8 bytes before the schedule, so
		// 20 + 168 - 1 = 187.
		assertEquals(1, record[20 + 7 * 24 - 1]);
	}

	@Test
	public void controlsAlarms() throws Exception {
		byte[] p = new EyeProtocolPacker().createAlarmControlPack(3, (byte) 1, (byte) 2, (byte) 4, (byte) 0, 6);
		assertEquals(Arrays.asList(341), tlvTypes(p));
		assertEquals(3, le(p).getInt(12));
		// Channel, command and mode are expected unchanged at 16 to 18, with no one-up shift of
		// the channel here.
		assertArrayEquals(new byte[] {1, 2, 4}, Arrays.copyOfRange(p, 16, 19));
	}

	@Test
	public void findsAndPlaysRecordings() throws Exception {
		// Offsets: channelMask 16, count 28, start year 32 with month, day and hour at 34 to 36;
		// the end time follows 11 bytes later, so its month is at 45.
		byte[] search = EyeProtocolPacker.createSearchRecordReqPack(UTF8_PAIR, 5, 1, 0, 20, time(2026, 12, 1), time(2026, 12, 17), 2);
		assertEquals(Arrays.asList(333), tlvTypes(search));
		ByteBuffer b = le(search);
		assertEquals(5, b.getInt(16));
		assertEquals(20, b.getInt(28));
		assertEquals(2026, b.getShort(32));
		assertArrayEquals(new byte[] {12, 1, 23}, Arrays.copyOfRange(search, 34, 37));
		assertArrayEquals(new byte[] {12, 17, 23}, Arrays.copyOfRange(search, 45, 48));

		// fileName is at 12 as UTF-8, the year at 12 + 64 = 76, and channelId, mode and command at
		// 76 + 11 = 87.
		byte[] play = EyeProtocolPacker.createPlayRecordReqPack(1, "rec/été.264", time(2026, 12, 1), (byte) 2, (byte) 0, (byte) 1, new byte[0], 3);
		assertEquals(Arrays.asList(336), tlvTypes(play));
		assertEquals("rec/été.264", text(play, 12, 64));
		assertEquals(2026, le(play).getShort(76));
		assertArrayEquals(new byte[] {2, 0, 1}, Arrays.copyOfRange(play, 87, 90));
	}

	@Test
	public void talksToDevice() {
		byte[] talk = EyeProtocolPacker.TalkRequestReqPack(UTF8_PAIR, (byte) 1, new byte[] {0}, 8000, 64, (short) 1, (short) 1, (short) 2, (short) 16, (short) 20, (short) 0, 4);
		assertEquals(Arrays.asList(331), tlvTypes(talk));
		// TLV_V_TalkRequest puts action into the channel byte at 16, so 1 appears there;
		// samplesPerSecond follows at 20.
		assertEquals(1, talk[16]);
		assertEquals(8000, le(talk).getInt(20));
		byte[] voice = {9, 8, 7};
		byte[] audio = EyeProtocolPacker.AudioInfoRequestPack(voice, 2, 5);
		// Two TLVs: 97 holds the 5-byte TLV_V_AudioInfoRequest at 12, with channelId then an
		// unaligned int at 13, and 98 holds the voice bytes, which therefore end the packet.
		assertEquals(Arrays.asList(97, 98), tlvTypes(audio));
		assertEquals(2, audio[12]);
		assertEquals(200, le(audio).getInt(13));
		assertArrayEquals(voice, Arrays.copyOfRange(audio, audio.length - 3, audio.length));
	}
}
