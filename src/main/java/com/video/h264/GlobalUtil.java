package com.video.h264;

/** The app's switches and settings. */
public class GlobalUtil {
	/** Reach devices through the redirect of their web port 80, and log in by a text request. */
	public static boolean isObvaRex = false;
	/** Reach devices through the address lookup service. */
	public static boolean isZhongyxin = false;
	/** The PTZ speed that createPtzPack sends. */
	public static int PTZstep = 5;
	/** The address lookup service's host, with its port where that is not 80. */
	public static String lookupHost = "host.device-lookup.example";
}
