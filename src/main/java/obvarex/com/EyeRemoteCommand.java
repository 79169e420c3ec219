package obvarex.com;

/** The camera moves that createPtzPack turns into PTZ commands. */
public enum EyeRemoteCommand
{
	Unknown,
	Stop,
	DirectLeft,
	DirectRight,
	DirectUp,
	DirectDown,
	ApertureInc,
	ApertureDec,
	FocusInc,
	FocusDec,
	ZoomIn,
	ZoomOut
}
