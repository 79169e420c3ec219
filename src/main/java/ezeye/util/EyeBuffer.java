package ezeye.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The buffer through which received bytes reach the decoder. The writer appends behind what is
 * there; the reader takes from the front, and moves what is still unread to the front when asked
 * to. Both hold lock() to unlock() around each use.
 */
public class EyeBuffer
{
	private byte[] mData = null;
	private int mReadPos = 0;
	private int mWritePos = 0;
	private volatile boolean mNeedCompact = false;
	private ReentrantLock mLock = new ReentrantLock();

	public EyeBuffer(int _capacity)
	{
		mData = new byte[_capacity];
	}

	public void lock()
	{
		mLock.lock();
	}

	public void unlock()
	{
		mLock.unlock();
	}

	/** Appends all _len bytes, or stores nothing and returns false when there is no room for all of them. */
	public boolean write(byte[] _buffer, int _offset, int _len)
	{
		if(mWritePos + _len > mData.length)
		{
			return false;
		}
		System.arraycopy(_buffer, _offset, mData, mWritePos, _len);
		mWritePos += _len;
		return true;
	}

	public void setNeedCompact(boolean _need)
	{
		mNeedCompact = _need;
	}

	/** Takes out up to _len unread bytes and returns how many; then compacts if that was asked for. */
	public int read(byte[] _buffer, int _offset, int _len)
	{
		int n = Math.min(_len, mWritePos - mReadPos);
		System.arraycopy(mData, mReadPos, _buffer, _offset, n);
		mReadPos += n;
		if(mNeedCompact)
		{
			System.arraycopy(mData, mReadPos, mData, 0, mWritePos - mReadPos);
			mWritePos -= mReadPos;
			mReadPos = 0;
			mNeedCompact = false;
		}
		return n;
	}
}
