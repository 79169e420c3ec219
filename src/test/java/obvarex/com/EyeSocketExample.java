package obvarex.com;

import static org.junit.Assert.assertTrue;

import com.video.h264.EyeProtocolPacker;

import ezeye.util.EyeBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one short example, with Robolectric as the host: logs in to a device, asks for its live
 * video, and hands what comes back to an EyeBuffer. Not part of the test run; the README says how
 * to start it with -Dtest=EyeSocketExample -Ddevice.host=... -Ddevice.port=...
 */
@RunWith(RobolectricTestRunner.class)
public class EyeSocketExample
{
	private static String hex(byte[] _data, int _len)
	{
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < _len; i++)
		{
			s.append(String.format("%02x ", _data[i]));
		}
		return s.toString();
	}

	@Test
	public void run()
	{
		String host = System.getProperty("device.host", "127.0.0.1");
		int port = Integer.getInteger("device.port", 9000);
		EyeSocket socket = new EyeSocket(host, port, "example");
		assertTrue("could not connect to " + host + ":" + port, socket.connect());

		byte[] login = EyeProtocolPacker.createUserPassPacket("admin", "", (byte) 0, 0, 0, 1);
		byte[] start = EyeProtocolPacker.createStreamDataReqPack((byte) 0, (byte) 0, (short) 0, 2);
		socket.write(login, 0, login.length, true);
		socket.write(start, 0, start.length, true);
		System.out.println("sent login: " + hex(login, login.length));
		System.out.println("sent start: " + hex(start, start.length));

		EyeBuffer buffer = new EyeBuffer(64 * 1024);
		EyeSocketWrap wrap = new EyeSocketWrap(new SourceIdent("example", 0), null, buffer, socket);
		byte[] in = wrap.getSocketBuffer(4096);
		int received = 0;
		while(received < login.length + start.length)
		{
			int n = socket.read(in, 0, in.length);
			if(n <= 0)
			{
				break;
			}
			wrap.writeRawData(in, 0, n);
			received += n;
		}

		byte[] out = new byte[received];
		buffer.lock();
		buffer.read(out, 0, received);
		buffer.unlock();
		System.out.println("received " + received + " bytes: " + hex(out, received));
		wrap.clear();
	}
}
