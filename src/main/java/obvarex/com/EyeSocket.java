/*
 * Opens and runs one TCP connection to a device, with a small state machine that the other methods
 * check before acting. connect() first picks the address, which can come from an HTTP redirect
 * probe on port 80 (getIp), from a DNS check (normal_method) or from a lookup web service
 * (autoSocket), depending on GlobalUtil flags. It then retries the TCP connect. After that, read
 * and write work on the socket streams, while setRunning and shouldReadMore let the caller pause
 * or resume reading. Any read, write or connect failure moves the state to Err, and only close()
 * returns it to Unconn so that connect can run again.
 */
package obvarex.com;

import android.util.Log;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.GlobalUtil;

import ezeye.device.EyeDeviceInfo;
import ezeye.device.EyeDeviceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class EyeSocket
{
	/**
	 * Codes stored in mErrCode. Only the constructor sets ErrNone, so once a failure is recorded
	 * getErrCode keeps reporting the latest one, even after close or a later successful connect.
	 */
	public class SocketErrCode
	{
		public static final int ErrNone = 0;
		public static final int ErrUnknown = 16;
		public static final int ErrConn = 17;
		public static final int ErrRead = 18;
		public static final int ErrWrite = 19;
		public static final int ErrConnReset = 20;
	}
	
	/**
	 * Timeout in milliseconds for the TCP connect in connect() and for the HTTP connection in
	 * autoSocket.
	 */
	private static final int ConnTimeOut = 15*1000;
	/**
	 * Read timeout set after each successful connect. A read that blocks 30 s throws
	 * SocketTimeoutException, which is not a SocketException, so read() reports it as ErrRead.
	 */
	private static final int SocketTimeOut = 30*1000;
	/**
	 * connect loops with i from 0 to this value inclusive, so 3 means four attempts.
	 */
	private static final int MaxConnRetry = 3;
	
	/**
	 * Unconn is the starting state and the state after close. connect moves it to Wait on success
	 * or Err on failure. setRunning switches between Wait and Run. read and write fail in Err, and
	 * connect refuses to run until close resets the state.
	 */
	public enum SocketState
	{
		SocketStateErr,
		SocketStateUnconn,
		SocketStateWait,
		SocketStateRun
	}
	
	private String mHost = null;
	private int mPort = 0;
	private String mDeviceName = null;
	private Socket mSocket = null;
	private InputStream mInput = null;
	private OutputStream mOutput = null;
	private int mSocketRevBufferSize = 0;
	private SocketState mState = null;
	private int mErrCode = 0;
	
	public EyeSocket(String _host, int _port, String _deviceName)
	{
		mHost = _host;
		mPort = _port;
		mDeviceName = _deviceName;
		mState = SocketState.SocketStateUnconn;
		
		mErrCode = SocketErrCode.ErrNone;
	}
	
	public int getErrCode()
	{
		return mErrCode;
	}
	 
	public void finalize() throws Throwable
	{
		super.finalize();
	}
	
	/**
	 * Ignored in Err or Unconn, so it cannot revive a failed or closed connection. It only
	 * switches between Wait and Run, and shouldReadMore reports whether the state is Run.
	 */
	public void setRunning(boolean _run)
	{
		if(SocketState.SocketStateErr == mState
			|| SocketState.SocketStateUnconn == mState)
		{
			return;
		}
		
		if(_run)
		{
			mState = SocketState.SocketStateRun;
		}
		else
		{
			mState = SocketState.SocketStateWait;
		}
	}
	
	/**
	 * The size is kept so that connect applies it to each new Socket. Zero means the platform
	 * default is left alone. A failure to apply it to the current socket is ignored.
	 */
	public void setReceiveBufferSize(int _size)
	{
		mSocketRevBufferSize = _size;

		if(mSocket != null)
		{
			try
			{
				mSocket.setReceiveBufferSize(_size);
			}
			catch (SocketException e)
			{
			}
		}
	}

	public int getReceiveBufferSize()
	{
		int size = 0;
		try
		{
			size = mSocket.getReceiveBufferSize();
		}
		catch (SocketException e)
		{
		}
		
		return size;
	}
	
	public boolean shouldReadMore()
	{
		return mState == SocketState.SocketStateRun;
	}
	 
	/**
	 * Returns true at once if already connected in Wait or Run, and false at once in Err.
	 * Otherwise it makes up to four attempts. Each attempt chooses the address again and then
	 * connects with ConnTimeOut. On success it sets the read timeout, caches both streams and
	 * moves to Wait.
	 */
	public boolean connect()
	{
		boolean ret = false;
		
		if(SocketState.SocketStateErr == mState)
		{
			return false;
		}
		
		if(SocketState.SocketStateWait == mState
				|| SocketState.SocketStateRun == mState)
		{
			return true;
		}
		
		if(mSocket == null || mSocket.isClosed())
		{
			try
			{
				mSocket = new Socket();
				if(mSocketRevBufferSize != 0)
				{
					mSocket.setReceiveBufferSize(mSocketRevBufferSize);
				}
			}
			catch (Exception e)
			{
				mState = SocketState.SocketStateErr;
				mErrCode = SocketErrCode.ErrConn;
				return false;
			}
		}
		
		InetSocketAddress address = null;
		
		// Any exception inside an attempt, including a bad port number parsed during address
		// selection, is logged, and the loop moves on to the next attempt.
		for(int i = 0; i <= MaxConnRetry; i++)
		{
			Log.e("connect socket time" , i + "");
			try
			{
				if(GlobalUtil.isObvaRex)
				{
					// getIp returns 0 only after it has filled mNewIp and mNewPort. Any other
					// result falls back to the configured host and port.
					int result = getIp();
					if(result != 0)
					{
						address = new InetSocketAddress(mHost, mPort);
					}
					else
					{
						address = new InetSocketAddress(mNewIp, mNewPort);
					}
				}
				else if(GlobalUtil.isZhongyxin)
				{
					EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					EyeDeviceInfo deviceInfo = deviceMgr.getDeviceInfo(mDeviceName);
					// For a device with an auto id, the lookup service is asked for its current
					// address on every attempt. A result overwrites mHost and mPort, so later
					// attempts and later connects reuse it.
					if(deviceInfo != null && deviceInfo.getAutoid() != null && deviceInfo.getAutoid().length() > 0)
					{
						String[] retStrings = autoSocket(deviceInfo.getAutoid(), deviceInfo.getUser(), deviceInfo.getPassword());
						if(retStrings != null)
						{
							mHost = retStrings[0];
							mPort = Integer.parseInt(retStrings[1]);
							
							// The store is reloaded before the new host and port are set on the
							// device record and saved under mDeviceName.
							deviceMgr.loadStoreAll();
							deviceInfo.setHost(mHost);
							deviceInfo.setPort(mPort);
							deviceMgr.saveStore(mDeviceName);
							Log.d("EyeSocket", "re-obtain ip and port - " + mHost + " : " + mPort);
						}
						else
						{
							Log.e("EyeSocket", "fail to re-obtain ip and port (" + mDeviceName + ")");
						}
					}
					address = new InetSocketAddress(mHost, mPort);
				}
				else
				{
					address = new InetSocketAddress(mHost, mPort);
				}
				
				// From the second attempt on, the previous socket is closed and a new one is built
				// with the remembered buffer size, so each connect starts on an unused Socket.
				if(i > 0)
				{
					mSocket.close();
					mSocket = new Socket();
					if(mSocketRevBufferSize != 0)
					{
						mSocket.setReceiveBufferSize(mSocketRevBufferSize);
					}
				}
				mSocket.connect(address, ConnTimeOut);
				mSocket.setKeepAlive(true);
				mSocket.setSoTimeout(SocketTimeOut);
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
				
				ret = true;
				break;
			}
			catch (IllegalArgumentException e)
			{
				Log.e("", "io ex:" + e.getMessage());
			}
			catch (Exception e)
			{
				Log.e("", "io ex:" + e.getMessage());
			}
			
			ret = false;
		}
		
		if(ret)
		{
			mState = SocketState.SocketStateWait;
		}
		else
		{
			// After four failed attempts the state becomes Err and the streams are dropped, so
			// read and write fail until close() is called.
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrConn;
			mInput = null;
			mOutput = null;
		}
		
		Log.e("socket connect", "succ");
		return ret;
	}
	
	/**
	 * Returns false without writing in Err or before a successful connect. Data is flushed only
	 * when force is true. Any exception moves to Err with ErrWrite.
	 */
	public boolean write(byte[] _buffer, int _offset, int _len, boolean force)
	{
		if(SocketState.SocketStateErr == mState)
		{
			return false;
		}
		
		if(mOutput == null)
		{
			return false;
		}
		
		try
		{
			mOutput.write(_buffer, _offset, _len);
			if(force)
			{
				mOutput.flush();
			}
		}
		catch (Exception e)
		{
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrWrite;
			return false;
		}
		
		Log.e("socket write", "succ" + _buffer.length);
		return true;
	}
	
	/**
	 * Returns the byte count from the stream, or -1 on end of stream, in Err or before connect. It
	 * returns -2 when the SocketException message ends with "Connection reset by peer". Any
	 * exception moves to Err.
	 */
	public int read(byte[] _buffer, int _offset, int _len)
	{
		if(SocketState.SocketStateErr == mState)
		{
			return -1;
		}
		
		if(mInput == null)
		{
			return -1;
		}
		
		int nRead = -1;
		
		try
		{
			nRead = mInput.read(_buffer, _offset, _len);
		}
		catch (SocketException e)
		{
			// Every SocketException is recorded as ErrConnReset. Only the message text decides
			// between -2 and -1.
			Log.e("read1", "io ex:" + e.getMessage());
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrConnReset;
			
			if(e.getMessage() != null && e.getMessage().endsWith("Connection reset by peer"))
			{
				// Connection reset by peer
				nRead = -2;
			}
			else
			{
				nRead = -1;
			}
		}
		catch (Exception e)
		{
			// Other failures, such as the read timeout, end up here as ErrRead with -1.
			Log.e("read2", "io ex:" + e.getMessage());
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrRead;
			nRead = -1;
		}
		
		return nRead;
	}
	
	/**
	 * The state is reset first and the streams are dropped, so later read and write calls fail
	 * fast. Each shutdown step and the close are tried separately, and their failures are ignored.
	 */
	public void close()
	{
		mState = SocketState.SocketStateUnconn;
		
		mInput = null;
		mOutput = null;
		
		if(mSocket != null)
		{
			try
			{
				mSocket.shutdownInput();
			}
			catch (Exception e)
			{				
			}
			
			try
			{
				mSocket.shutdownOutput();
			}
			catch (Exception e)
			{				
			}
			
			try
			{
				mSocket.close();
			}
			catch (Exception e)
			{				
			}
		}
	}
	
	
	/**
	 * Probe connection to port 80 of mHost that ConnectServer opens and getIp uses for the
	 * redirect request.
	 */
	Socket autoSocket;
	/**
	 * Address chosen by getIp or normal_method. connect uses it only when getIp returned 0.
	 */
	String mNewIp;
	int mNewPort;
	String mRedirectInfo = null;

	/** Resolves the target address, following an HTTP redirect from port 80 of the host if there is one. */
	public int getIp()
	{
		// Returns 0 once mNewIp and mNewPort are set, and -1 only when normal_method cannot
		// resolve mHost. If the port 80 probe cannot connect, it falls back to normal_method.
		int nRes = ConnectServer(mHost,80);
		
		if(nRes != 0)
		{
			return normal_method();
		}
		
		
		// A host with no dot skips the HTTP probe and only gets the DNS check.
		int dotIndex=mHost.indexOf(".");
		if(dotIndex==-1)
		{
			try
			{
				autoSocket.close();
			}
			catch (IOException e)
			{
			}
			return normal_method();
		}
		 
		String url = "";
		try
		{
			
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(autoSocket.getOutputStream(), "UTF8"));
			wr.write("GET / HTTP/1.1\r\n");
			wr.write("Accept: */*\r\nAccept-Language: zh-cn\r\nUser-Agent: Mozilla/4.0\r\n");
			wr.write(String.format("Host: %s:%d\r\n\r\n", mHost, mPort));
			wr.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(autoSocket.getInputStream()));
			String line;
			// Lines are joined without separators. Reading stops at end of stream, at the first
			// line whose addition brings in "Location:", or once more than 1024 characters have
			// built up.
			while ((line = rd.readLine()) != null)
			{
				if (url.length() > 1024)
				{
					break;
				}
				url += line;
				if (url.indexOf("Location:") != -1)
				{
					break;
				}
			}
			wr.close();
			rd.close();
			
		}
		catch (IOException e)
		{
			try
			{
				autoSocket.close();
			}
			catch (IOException e2)
			{
			}
			return normal_method();
		}
		
		
		int pos = 0;
		System.out.println("URL" + url);
		mRedirectInfo = url;
		 
		
		pos = mRedirectInfo.indexOf("Location:");
		if (pos != -1)
		{
			mRedirectInfo = mRedirectInfo.substring(pos);
			if (mRedirectInfo.length() > 0)
			{
				pos = mRedirectInfo.indexOf("//");
				if (pos != -1)
				{ 
					mRedirectInfo = mRedirectInfo.substring(pos + 2);
					pos = mRedirectInfo.indexOf("/");
					if (pos != -1)
					{
						mRedirectInfo = mRedirectInfo.substring(0, pos);
					}
					if(mRedirectInfo.length() > 0)
					{
						/*IP:Port*/
						pos = mRedirectInfo.indexOf(":");
						if (pos != -1)
						{
							mNewIp = mRedirectInfo.substring(0, pos);
							String Port = mRedirectInfo.substring(pos + 1);
							if(Port != null)
								mNewPort = Integer.parseInt(Port);
							else
								mNewPort = mPort;
								
							
						}
					
						else
						{
							mNewIp = mRedirectInfo;
							mNewPort = mPort;
						}
					}
					else
					{
						return normal_method();
					}
				}
				else
				{
					return normal_method();
				}
			}
			else
			{
				return normal_method();
			}
		}
		else
		{
			return normal_method();
		}
		return 0;
	}
	
	
	/**
	 * Resolves mHost by DNS. On success it uses mHost and mPort unchanged as the new address and
	 * returns 0. An unknown host returns -1.
	 */
	public int normal_method()
	{
		try
		{
			
			InetAddress add = InetAddress.getByName(mHost);
			String addString = add.toString();
		
			
			if (addString == null)
			{
				return -1;
			}
			else
			{
				mNewIp = mHost;
				mNewPort = mPort;
				return 0;
			}	
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}

	}
	
	
	
	/**
	 * Resolves the host, then opens autoSocket with a 20 s connect timeout and a 10 s read
	 * timeout. Returns 0 when connected, or -1 when resolution or connection fails.
	 */
	public int ConnectServer(String host, int port)
	{
		try
		{
			InetAddress add = InetAddress.getByName(host);
			String addString = add.toString();
			
			if (addString == null)
			{
				return -1;
			}
			
			autoSocket = new Socket();
			try
			{
				autoSocket.connect(new InetSocketAddress(host, port), 20000);
				autoSocket.setKeepAlive(true);
				autoSocket.setSoTimeout(10000);
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return -1;
			}

			return 0;
			
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	
	/**
	 * A null value becomes the literal text "null". If UTF-8 encoding is unavailable, the raw
	 * value is used.
	 */
	private static String encodeParam(String value)
	{
		if (value == null)
		{
			return "null";
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	/** 
	 * Asks the lookup service for the current address of a device.
	 * @return host and port, or null on failure
	 */  
	public String[] autoSocket(String userid, String userName, String password)
	{  
		String[] res = null;
	    // Calls the lookup service named by GlobalUtil.lookupHost with the encoded id, user and
	    // password. Any exception or any status other than 200 returns null.
	    String url = String.format("http://%s/do_select.php?ipncid=%s&userid=%s&password=%s", GlobalUtil.lookupHost, encodeParam(userid), encodeParam(userName), encodeParam(password));  
	    HttpGet httpGet = null;  
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpParams httpParams = httpclient.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, ConnTimeOut); 
	    HttpConnectionParams.setSoTimeout(httpParams, 20000);
	    httpclient = new DefaultHttpClient(httpParams); 
	    httpGet = new HttpGet(url); 
	  
	    HttpResponse httpResponse = null;  
	    try  
	    {  
	        httpResponse = httpclient.execute(httpGet);  
	    }  
	    catch (ClientProtocolException e)  
	    {  
	        e.printStackTrace();  
	        return null;
	    }   
	    catch (IOException e)  
	    {  
	        e.printStackTrace();  
	        return null;
	    }
	    if(httpResponse.getStatusLine().getStatusCode() != 200)  
	    {  
	    	return null;
	    }
	      
	    String str = "";  
	    try  
	    {  
	        HttpEntity httpEntity = httpResponse.getEntity();  
	        str = EntityUtils.toString(httpEntity);  
	        Log.e("Settings", "auto string:" + str);
	    }  
	    catch (ParseException e)  
	    {  
	        e.printStackTrace();  
	        return null;
	    }  
	    catch (IOException e)  
	    {  
	        e.printStackTrace();  
	        return null;
	    }  
	      
	    res = new String[2];
	    // The body must split on "," into more than two fields, with a non-empty host and a
	    // numeric port. For example, "cam,8000,1" gives {"cam","8000"}, while "cam,8000" gives
	    // null.
	    String[] strs = EyeProtocolPacker.split(str, ",");  
	    if(null != strs && strs.length > 2 
	    		&& strs[0] != null && strs[1] != null
	    		&& !strs[0].equals("") && !strs[1].equals("")  
	    		&& Settings.isNumeric(strs[1]))
	    {  
	        res[0] = strs[0];  
	        res[1] = strs[1];
	    }
	    else
	    {
	    	res = null;
	    }
	      
	    return res;  
	}
			
	public String getNewIp(){
		return mNewIp;
	}
	public int getNewPort(){
		return mNewPort;
	}
}
