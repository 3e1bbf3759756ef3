/*
 * Stand-in for the crash-report SDK's crash manager (the real SDK and its service can't be had
 * here): a caught exception is written to the log instead of being sent.
 */
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

import com.pgyersdk.Pgy;

public class PgyCrashManager {
	public static void reportCaughtException(Context context, Exception e) {
		Log.e("PgyCrashManager", "caught exception, app " + Pgy.getAppId(), e);
	}
}
