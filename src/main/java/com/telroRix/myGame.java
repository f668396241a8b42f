/*
 * Keeps the context passed to init and uses it to read the subscriber id from the telephony
 * service, so init must run before getIMSI. getCPSign returns a fixed string.
 */
package com.telroRix;

import android.content.Context;
import android.telephony.TelephonyManager;

public class myGame {

	private static Context context_ = null;

	public static void init(Context context) {
		context_ = context;
	}

	public static String getIMSI() {
		TelephonyManager telephonyManager = (TelephonyManager) context_
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	public static String getCPSign() {
		return "Ultraman";
	}
}
