/*
 * Stand-in for the crash-report SDK's entry point (the real SDK and its service can't be had
 * here): it keeps the app id that reports would be filed under.
 */
package com.pgyersdk;

import android.content.Context;

public class Pgy {
	private static String appId;

	public static void init(Context context, String id) {
		appId = id;
	}

	public static String getAppId() {
		return appId;
	}
}
