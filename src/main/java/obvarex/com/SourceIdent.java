package obvarex.com;

/** Which stream a socket serves: the device's name and the channel. */
public class SourceIdent
{
	private String mDeviceName = null;
	private int mChannel = 0;

	public SourceIdent(String _deviceName, int _channel)
	{
		mDeviceName = _deviceName;
		mChannel = _channel;
	}

	public boolean isSameIdent(SourceIdent _other)
	{
		return _other != null && mChannel == _other.mChannel
			&& (mDeviceName == null ? _other.mDeviceName == null : mDeviceName.equals(_other.mDeviceName));
	}
}
