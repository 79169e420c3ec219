package obvarex.com;

public class Settings
{
	/** True for a non-empty string of digits. */
	public static boolean isNumeric(String _str)
	{
		return _str != null && _str.matches("[0-9]+");
	}
}
