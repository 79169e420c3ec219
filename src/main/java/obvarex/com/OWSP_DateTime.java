package obvarex.com;

/** A date and time as the search and playback requests send it. */
public class OWSP_DateTime
{
	public short m_year;
	public byte m_month;
	public byte m_day;
	public byte m_hour;
	public byte m_minute;
	public byte m_second;
	public int m_microsecond;
}
