/*
 * Stand-in device: a plain TCP server for trying the library by hand, not a device's firmware.
 * It prints each request it receives (for a binary packet its sequence number and TLV types, for a
 * text request its first line) and answers by sending the same bytes back. With --redirect it also
 * listens on port 80 and answers an HTTP request there with a redirect to its device port, which is
 * what EyeSocket.getIp follows.
 *
 *   java stubs/DeviceStub.java PORT [--redirect]
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeviceStub {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		if (args.length > 1 && args[1].equals("--redirect")) {
			ServerSocket web = new ServerSocket(80);
			new Thread(() -> {
				while (true) {
					try (Socket peer = web.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
						String line = in.readLine();
						System.out.println("port 80: " + line);
						while (line != null && !line.isEmpty()) {
							line = in.readLine();
						}
						peer.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: http://127.0.0.1:" + port
								+ "\r\nContent-Length: 0\r\n\r\n").getBytes());
					} catch (IOException e) {
						System.out.println("port 80: " + e.getMessage());
					}
				}
			}).start();
		}
		ServerSocket server = new ServerSocket(port);
		System.out.println("device listening on port " + port);
		while (true) {
			Socket peer = server.accept();
			new Thread(() -> serve(peer)).start();
		}
	}

	private static void serve(Socket peer) {
		try (peer) {
			InputStream in = peer.getInputStream();
			OutputStream out = peer.getOutputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			boolean text = false;
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				out.flush();
				if (text) {
					continue;
				}
				pending.write(buffer, 0, n);
				byte[] data = pending.toByteArray();
				if (data.length >= 4 && isPrintable(data, 4)) {
					String request = new String(data);
					int end = request.indexOf("\r\n");
					System.out.println("text request: " + (end < 0 ? request : request.substring(0, end)));
					text = true;
					continue;
				}
				// binary packets: packet_length, packet_seq, then TLVs of tlv_type, tlv_len and body
				ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
				int pos = 0;
				while (data.length - pos >= 8 && data.length - pos >= 4 + b.getInt(pos)) {
					int packetEnd = pos + 4 + b.getInt(pos);
					StringBuilder types = new StringBuilder();
					for (int tlv = pos + 8; tlv + 4 <= packetEnd; tlv += 4 + (b.getShort(tlv + 2) & 0xffff)) {
						types.append(' ').append(b.getShort(tlv));
					}
					System.out.println("packet seq " + b.getInt(pos + 4) + ", TLV types" + types);
					pos = packetEnd;
				}
				pending.reset();
				pending.write(data, pos, data.length - pos);
			}
			System.out.println("connection closed");
		} catch (IOException e) {
			System.out.println("connection ended: " + e.getMessage());
		}
	}

	private static boolean isPrintable(byte[] data, int count) {
		for (int i = 0; i < count; i++) {
			if (data[i] < 0x20 || data[i] > 0x7e) {
				return false;
			}
		}
		return true;
	}
}
