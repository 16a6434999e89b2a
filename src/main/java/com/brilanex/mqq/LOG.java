package com.brilanex.mqq;

import android.util.Log;

/** the app's log, on android.util.Log */
public class LOG {
	public static void d(String tag, String msg, Object... args) {
		Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
