package com.Valrivio.common;

/**
 * Settings shared by the screens.
 */
public class ConstData {
	/** Host of the app's server (TouristServer, port 8080): this machine, where its stand-in runs. */
	public static final String url = "localhost";
	/** App id handed to the crash-report service. */
	public static final String pgyId = "tourist";
}
