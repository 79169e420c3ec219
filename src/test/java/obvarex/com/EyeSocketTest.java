/*
 * Checks EyeSocket against servers started on this machine: an echo server standing in for the
 * device, an HTTP server standing in for the address lookup, and a throwaway port-80 listener for
 * the redirect case. Tests pick a path by setting the static GlobalUtil flags: isObvaRex for the
 * port-80 redirect, isZhongyxin for the lookup. The lookup tests also need saveDevice to load a
 * stored entry named "cam", from which the lookup query is built. Every exchange check writes four
 * bytes and expects them echoed back.
 */
package obvarex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.video.h264.GlobalUtil;

import ezeye.device.EyeDeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeSocketTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ServerSocket mDevice = null;
	private HttpServer mLookup = null;
	/**
	 * Raw query of the latest lookup request, kept so a test can check what EyeSocket sent.
	 */
	private String mLookupQuery = null;
	/**
	 * Counts lookup requests and picks which canned answer the next request gets.
	 */
	private int mLookupCalls = 0;

	@After
	public void tearDown() throws Exception
	{
		// These statics outlive a single test, so they go back to both flags off, the default
		// lookup host and no store file before the next test runs.
		GlobalUtil.isObvaRex = false;
		GlobalUtil.isZhongyxin = false;
		GlobalUtil.lookupHost = "host.device-lookup.example";
		EyeDeviceManager.storeFile = null;
		if(mDevice != null)
		{
			mDevice.close();
		}
		if(mLookup != null)
		{
			mLookup.stop(0);
		}
	}

	/** A device on this machine that sends back whatever it receives, one connection after another. */
	private int startDevice() throws Exception
	{
		// Port 0 lets the system choose a free port, and binding to loopback keeps the device
		// local.
		mDevice = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		final ServerSocket server = mDevice;
		new Thread(() -> {
			// Closing the server in tearDown makes accept throw, the catch swallows it, and
			// isClosed then ends the loop.
			while(!server.isClosed())
			{
				try(Socket peer = server.accept())
				{
					InputStream in = peer.getInputStream();
					byte[] buffer = new byte[1024];
					int n;
					// Echoes until the client closes its side, then goes back to accept, which is
					// what lets a test reconnect.
					while((n = in.read(buffer)) > 0)
					{
						peer.getOutputStream().write(buffer, 0, n);
					}
				}
				catch (Exception e)
				{
				}
			}
		}).start();
		return mDevice.getLocalPort();
	}

	/**
	 * Binds a free port and releases it at once, giving a port where a connection is most likely
	 * refused.
	 */
	private static int closedPort() throws Exception
	{
		try(ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** A lookup service on this machine that gives every request the same status, and the answers in turn, the last one from then on. */
	private void startLookup(int _status, String... _answers) throws Exception
	{
		mLookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mLookup.createContext("/do_select.php", exchange -> {
			mLookupQuery = exchange.getRequestURI().getRawQuery();
			// With answers A and B, the first request gets A, the second B, and every later
			// request B again.
			byte[] body = _answers[Math.min(mLookupCalls++, _answers.length - 1)].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(_status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mLookup.start();
		// Sends EyeSocket's lookups to this server instead of the default host.
		GlobalUtil.lookupHost = "127.0.0.1:" + mLookup.getAddress().getPort();
	}

	private void saveDevice(int _port) throws Exception
	{
		File store = folder.newFile("devices.properties");
		try(OutputStream out = new FileOutputStream(store))
		{
			// The saved port is a closed one, so the stored address alone cannot reach the device.
			out.write(("cam.host=127.0.0.1\ncam.port=" + _port + "\ncam.user=admin\ncam.password=pw\ncam.autoid=ID7\n").getBytes());
		}
		EyeDeviceManager.storeFile = store;
		EyeDeviceManager.getInstance().loadStoreAll();
	}

	private static void assertExchanges(EyeSocket _socket)
	{
		byte[] sent = {1, 2, 3, 4};
		assertTrue(_socket.write(sent, 0, sent.length, true));
		byte[] got = new byte[4];
		int n = 0;
		while(n < 4)
		{
			// Adds up partial reads, because one read may return fewer than the four bytes sent.
			n += _socket.read(got, n, 4 - n);
		}
		assertArrayEquals(sent, got);
	}

	@Test
	public void connectsWritesReadsAndCloses() throws Exception
	{
		EyeSocket socket = new EyeSocket("127.0.0.1", startDevice(), "cam");
		assertTrue(socket.connect());
		// Reading is not wanted until setRunning(true), and it stops again after close.
		assertFalse(socket.shouldReadMore());
		socket.setRunning(true);
		assertTrue(socket.shouldReadMore());
		assertExchanges(socket);
		socket.close();
		assertFalse(socket.shouldReadMore());
		assertFalse(socket.write(new byte[1], 0, 1, true));
		// After close the same object can connect again.
		assertTrue(socket.connect());
		assertExchanges(socket);
	}

	@Test
	public void refusedConnectionIsAnError() throws Exception
	{
		EyeSocket socket = new EyeSocket("127.0.0.1", closedPort(), "cam");
		assertFalse(socket.connect());
		assertEquals(EyeSocket.SocketErrCode.ErrConn, socket.getErrCode());
		assertFalse(socket.write(new byte[1], 0, 1, true));
		// After a refused connect, read gives -1 instead of blocking.
		assertEquals(-1, socket.read(new byte[1], 0, 1));
	}

	@Test
	public void followsTheRedirectOfPort80() throws Exception
	{
		int port = startDevice();
		GlobalUtil.isObvaRex = true;
		// Checks that the redirect is followed both with and without a path after the port.
		for(String path : new String[] {"", "/index.html"})
		{
			try(ServerSocket web = new ServerSocket(80, 5, java.net.InetAddress.getLoopbackAddress()))
			{
				new Thread(() -> {
					try(Socket peer = web.accept())
					{
						peer.getInputStream().read(new byte[1024]);
						peer.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: http://127.0.0.1:" + port + path + "\r\n\r\n").getBytes());
					}
					catch (Exception e)
					{
					}
				}).start();
				// The given port is closed, so only the redirect from port 80 can lead to the
				// device.
				EyeSocket socket = new EyeSocket("127.0.0.1", closedPort(), "cam");
				assertTrue(socket.connect());
				assertEquals("127.0.0.1", socket.getNewIp());
				assertEquals(port, socket.getNewPort());
				assertExchanges(socket);
				socket.close();
			}
		}
	}

	@Test
	public void usesTheGivenAddressWhenPort80IsClosed() throws Exception
	{
		GlobalUtil.isObvaRex = true;
		int port = startDevice();
		EyeSocket socket = new EyeSocket("127.0.0.1", port, "cam");
		assertTrue(socket.connect());
		assertEquals(port, socket.getNewPort());
		assertExchanges(socket);
	}

	@Test
	public void looksUpTheAddressAndSavesIt() throws Exception
	{
		int port = startDevice();
		saveDevice(closedPort());
		startLookup(200, "127.0.0.1," + port + ",ID7");
		GlobalUtil.isZhongyxin = true;
		EyeSocket socket = new EyeSocket("127.0.0.1", closedPort(), "cam");
		assertTrue(socket.connect());
		// The query is built from the stored autoid, user and password, not from the constructor's
		// address.
		assertEquals("ipncid=ID7&userid=admin&password=pw", mLookupQuery);
		assertExchanges(socket);
		Properties store = new Properties();
		try(InputStream in = new FileInputStream(EyeDeviceManager.storeFile))
		{
			store.load(in);
		}
		// A successful lookup rewrites the stored host and port.
		assertEquals(String.valueOf(port), store.getProperty("cam.port"));
		assertEquals("127.0.0.1", store.getProperty("cam.host"));
	}

	@Test
	public void retriesWithTheNextLookedUpAddress() throws Exception
	{
		int port = startDevice();
		saveDevice(closedPort());
		// The first answer points at a closed port, so connect only succeeds by asking again and
		// using the second answer.
		startLookup(200, "127.0.0.1," + closedPort() + ",ID7", "127.0.0.1," + port + ",ID7");
		GlobalUtil.isZhongyxin = true;
		EyeSocket socket = new EyeSocket("127.0.0.1", closedPort(), "cam");
		assertTrue(socket.connect());
		assertExchanges(socket);
	}

	@Test
	public void refusedLookupFallsBackToTheGivenAddress() throws Exception
	{
		int port = startDevice();
		saveDevice(closedPort());
		// A 404 answer is ignored and the given port, which is the device, is used.
		startLookup(404, "127.0.0.1," + closedPort() + ",ID7");
		GlobalUtil.isZhongyxin = true;
		EyeSocket socket = new EyeSocket("127.0.0.1", port, "cam");
		assertTrue(socket.connect());
		assertExchanges(socket);
	}

	@Test
	public void lookupTurnsDownShortAnswers() throws Exception
	{
		startLookup(200, "127.0.0.1,5000");
		// An answer with only two fields makes autoSocket return null.
		assertNull(new EyeSocket("127.0.0.1", 1, "cam").autoSocket("ID7", "admin", "pw"));
	}
}
