/*
 * Checks that EyeSocketWrap passes bytes to an EyeBuffer in arrival order and holds back whatever
 * does not fit until a later write.
 */
package obvarex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ezeye.util.EyeBuffer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeSocketWrapTest
{
	/** What the decoder does: takes out the unread bytes under the lock. */
	private static byte[] drain(EyeBuffer _buffer)
	{
		byte[] out = new byte[64];
		_buffer.lock();
		int n = _buffer.read(out, 0, out.length);
		_buffer.unlock();
		return Arrays.copyOf(out, n);
	}

	@Test
	public void handsBytesOnInOrderAndKeepsThemWhileTheBufferIsFull()
	{
		// Capacity 8: after the first six bytes, the next four do not fit.
		EyeBuffer buffer = new EyeBuffer(8);
		EyeSocketWrap wrap = new EyeSocketWrap(new SourceIdent("cam", 0), null, buffer, null);
		assertTrue(wrap.isSameIdent(new SourceIdent("cam", 0)));
		assertFalse(wrap.isSameIdent(new SourceIdent("cam", 1)));

		assertTrue(wrap.writeRawData(new byte[] {0, 1, 2, 3, 4, 5, 6}, 1, 6));
		// Returns true even though these bytes do not fit, because the wrap keeps them.
		assertTrue(wrap.writeRawData(new byte[] {7, 8, 9, 10}, 0, 4));
		assertTrue(wrap.writeRawData(new byte[] {11, 12}, 0, 2));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, drain(buffer));

		// Once the buffer is drained, this write first passes on the held-back 7 to 12 and then
		// 13.
		assertTrue(wrap.writeRawData(new byte[] {13}, 0, 1));
		assertArrayEquals(new byte[] {7, 8, 9, 10, 11, 12, 13}, drain(buffer));
	}
}
