package ezeye.device;

/** One saved device: where it is, how to log in, and the id the lookup service knows it by. */
public class EyeDeviceInfo
{
	String mHost = null;
	int mPort = 0;
	String mUser = null;
	String mPassword = null;
	String mAutoid = null;

	public void setHost(String _host)
	{
		mHost = _host;
	}

	public void setPort(int _port)
	{
		mPort = _port;
	}

	public String getUser()
	{
		return mUser;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public String getAutoid()
	{
		return mAutoid;
	}
}
