/*
 * Stand-in for the billing and ad SDK, which is not rebuilt here: it logs each call under the tag "SGSDK",
 * answers every payment unpaid (result 2), serves no ad (result 2), redeems no CD key (-1),
 * has no marketing page (-1) and no other pay.
 */
package com.smilegames.sdk.open;

import android.app.Activity;
import android.util.Log;

public class SGSDK {
	private static final String TAG = "SGSDK";
	private static SGCallback payCallback;
	private static SGADCallback adCallback;

	public static void init(Activity activity, SGCallback sgCallback, SGADCallback sgADCallback) {
		Log.i(TAG, "init");
		payCallback = sgCallback;
		adCallback = sgADCallback;
	}

	public static void pay(String payCode) {
		Log.i(TAG, "pay " + payCode);
		payCallback.sgCallback(2, payCode, "", "unpaid");
	}

	public static void otherPay(String payCode) {
		Log.i(TAG, "otherPay " + payCode);
		payCallback.sgCallback(2, payCode, "", "unpaid");
	}

	public static void showAD(SGADInfo info, int type) {
		Log.i(TAG, "showAD " + type);
		adCallback.sgADCallback(2, "", "no ad");
	}

	public static int useCdKey(String cdKey) {
		Log.i(TAG, "useCdKey " + cdKey);
		return -1;
	}

	public static int getMarketingPage(String payCode) {
		Log.i(TAG, "getMarketingPage " + payCode);
		return -1;
	}

	public static void showMoreGame() {
		Log.i(TAG, "showMoreGame");
	}

	public static String getSGChannelId() {
		return "0";
	}

	public static boolean otherPayExist() {
		return false;
	}
}
