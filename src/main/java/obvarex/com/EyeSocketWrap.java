/*
 * Pairs one EyeSocket with a source ident, a Handler and a shared EyeBuffer. It gives the reader a
 * reusable byte array and moves received data into the raw buffer. When the buffer rejects a
 * write, the data is copied into a FIFO queue, and queued chunks are written first on the next
 * call so the order is kept.
 */
package obvarex.com;

import android.os.Handler;

import ezeye.util.EyeBuffer;

import java.util.LinkedList;

public class EyeSocketWrap
{

	private SourceIdent mIdent = null;
	private Handler mTransHandler = null;
	private EyeSocket mSocket = null;  
	private EyeBuffer mRawBuffer = null;
	private byte[] mSocketBuffer = null;
	private LinkedList<byte[]> mRawDataStack = null;
	
	public EyeSocketWrap(SourceIdent _ident, Handler _handler, EyeBuffer _rawBuffer, EyeSocket _socket)
	{
		mIdent = _ident;
		mTransHandler = _handler;
		mRawBuffer = _rawBuffer;
		mSocket = _socket;
		
		 mSocketBuffer = null;
	}
	
	public SourceIdent getIdent()
	{
		return mIdent;
	}
	
	public Handler getHandler()
	{
		return mTransHandler;
	}
	
	public EyeSocket getSocket()
	{
		return mSocket;
	}

	public boolean isSameIdent(SourceIdent _srcIdent)
	{
		return mIdent.isSameIdent(_srcIdent);
	}
	
	/**
	 * Reuses the cached array when it has at least _size bytes, and otherwise allocates exactly
	 * _size. A negative size is caught and returns null, and the old array is kept.
	 */
	public byte[] getSocketBuffer(int _size)
	{
		byte[] buffer = null;
		
		if(mSocketBuffer != null
			&& mSocketBuffer.length >= _size)
		{
			return mSocketBuffer;
		}
		
		buffer = null;
		try
		{
			mSocketBuffer = new byte[_size];
			buffer = mSocketBuffer;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return buffer;
	}
	
	/**
	 * Closes the socket and drops both buffers. After this, writeRawData returns false.
	 */
	public void clear()
	{
		if(mSocket != null)
		{
			mSocket.close();
		}
		mRawBuffer = null;
		mSocketBuffer = null;
	
		if(mRawDataStack != null)
		{
			mRawDataStack.clear();
		}
	}
	
	/**
	 * Returns true when data is written or queued. Example: with queue [A,B], if A writes and B is
	 * rejected, the queue becomes [B,new]. Every write holds the buffer lock, and each rejection
	 * sets the buffer's compact flag.
	 */
	public boolean writeRawData(byte[] _buffer, int _offset, int _len)
	{
		boolean ret = false;
		if(mRawBuffer != null)
		{
			byte[] rawData;
		
			boolean needStack = false;
			int nCount = 0;
			if(mRawDataStack != null)
			{
				nCount =  mRawDataStack.size();
			}
			for(int i = 0; i < nCount; i++)
			{
				rawData =  mRawDataStack.getFirst();
				int rawDataLen = rawData.length;
				mRawBuffer.lock();
				ret = mRawBuffer.write(rawData, 0, rawDataLen);
				mRawBuffer.unlock();
				if(!ret)
				{
					needStack = true;
					mRawBuffer.setNeedCompact(true);
					break;
				}
				
				mRawDataStack.removeFirst();
			}
			
			if(!needStack)
			{
				mRawBuffer.lock();
				ret = mRawBuffer.write(_buffer, _offset, _len);
				mRawBuffer.unlock();
				if(ret)
				{
					return true;
				}
				
				mRawBuffer.setNeedCompact(true);
			}
		
			try
			{
				if(mRawDataStack == null)
				{
					mRawDataStack = new LinkedList<byte[]>(); 
				}
				rawData = new byte[_len];
				System.arraycopy(_buffer, _offset, rawData, 0, _len);
				 mRawDataStack.add(rawData);
				ret = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret = false;
			}
		}
		
		return ret;
	}
}
