/*
 * Handles payments and SIM identity. pay stores the request state in static fields, then starts
 * the SDK purchase on the UI thread. When the SDK answers through sgCallback, that stored state is
 * combined with the outcome into JSON for the stored Lua function. Because the state is static, a
 * second pay before the first answer overwrites the first request's code, number, kind and
 * callback. The constructor fills the cached IMSI, IMEI and operator code that the static getters
 * and NativeInterFace later read.
 */
package com.prinefen;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.smilegames.sdk.open.SGCallback;
import com.smilegames.sdk.open.SGSDK;
import com.xbl.ultraman.Ultraman;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PrineFen implements SGCallback{

	/**
	 * Assigned by the constructor, which must run before pay, sgCallback or getSimCardType use it.
	 */
	public static Ultraman activity;

	static String mPayCode;
	static int mRandNum;
	static int mLuaCallbackFunction;
	private static String imei = null;
	private static String imsi = null;
	public static final String UNKNOWN = "10";
	private static final String SIM_TYPE_CMCC = "00";
	private static final String SIM_TYPE_UNICOM = "01";
	private static final String SIM_TYPE_TELECOM = "02";
	private static String operator = null;
	private static int luaCallback_=-1;
	static int mKind = 0;
	
	/**
	 * getImsi runs first so the operator is computed from the fetched IMSI. The IMEI is fetched
	 * only to fill its cache.
	 */
	public PrineFen(Ultraman activity){
		this.activity=activity;
		operator = getOperatorByImsi(getImsi(this.activity));
		getImei(this.activity);
	}

	/**
	 * 计费
	 * @param luaFunctionID 此字段为luanFunc注册的id
	 */
	public static void pay(final String code,final int randNum,final int luaFunctionID, final int kind) {
		mPayCode = code;
		mRandNum = randNum;
		mKind = kind;
		mLuaCallbackFunction = luaFunctionID;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// kind 1 goes to otherPay, and every other value goes to the standard pay call.
				if (kind == 1) {
					SGSDK.otherPay(code);
				} else {
					SGSDK.pay(code);
				}
			}

		});
	}

	@Override
	public void sgCallback(final int payResult, String payCode, final String orderId, final String errorInfo) {

		final HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("result", payResult);
		hashMap.put("payCode", mPayCode);
		hashMap.put("orderID", orderId);
		hashMap.put("randNum", mRandNum);
		hashMap.put("kind", mKind);
		hashMap.put("errorInfo", errorInfo);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only payResult 1 counts as success for the toast. Every other value shows the
				// failure message.
				if (payResult == 1) {
					Toast.makeText(activity, "购买物品成功，请查收！",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, "购买物品失败，请重新支付！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						mLuaCallbackFunction, hashMapToJson(hashMap));
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaCallbackFunction);
			}
		});
	}

	/**
	 * 将String String的Map转换为Json格式
	 * @param map
	 * @return
	 */
	public static String hashMapToJson(HashMap<String, Object> map) {
		// Produces the same format as NativeInterFace.hashMapToJson: quoted escaped keys, quoted
		// escaped string values, and the trailing comma cut at its last occurrence.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			sb.append("\"" + escapeJson(entry.getKey()) + "\":");
			sb.append('"').append(entry.getValue() == null ? "" : escapeJson(entry.getValue().toString())).append('"').append(",");
		}
		String subStr = sb.toString();
		subStr = subStr.substring(0, subStr.lastIndexOf(",")) + "}";
		return subStr;
	}

	/* JSON字符串中转义反斜杠和双引号 */
	static String escapeJson(String text) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * 获取手机串号
	 * @param context
	 * 
	 * @return
	 */
	private static String getImei(Context context) {
		// A null or blank cached value triggers a new query. Once a non-blank value is cached, it
		// is returned without asking the system again.
		if (imei == null || imei.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		return imei;
	}
	
	/**
	 * 通过IMSI获取运营商
	 * 中国移动所有IMSI为46000,46002,46007
	 * 中国联通所有IMSI为46001,46006, 46009
	 * 中国电信所有IMSI为46003,46005
	 */
	private String getOperatorByImsi(String imsi) {
		// Matches on the IMSI prefix. A null IMSI or an unmatched prefix gives UNKNOWN.
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				return SIM_TYPE_CMCC;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
				return SIM_TYPE_UNICOM;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				return SIM_TYPE_TELECOM;
			}
			else {
				return UNKNOWN;
			}
		} else {
			return UNKNOWN;
		}
	}

	/**
	 * 获取imsi号
	 * @param context
	 * 
	 * @return
	 */
	private static String getImsi(Context context) {
		if (imsi == null || imsi.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		}

		return imsi;
	}
	
	/**
	 * 获取运营商类型
	 * 00-移动, 01-联通, 02-电信, 10-未知
	 * @return 
	 */
	public static String getOperator() {
		// Stays null until the constructor has run.
		return operator;
	}
	/**
	 * 获取imsi
	 * @return
	 */
	public static String getImsi(){
		// Returns "" instead of null, which lets NativeInterFace.getImsi detect a missing value
		// with an empty-string check.
		return imsi==null?"":imsi;
	}
	
	/**
	 * 获取imei
	 * @return
	 */
	public static String getImei() {
		return imei==null?"":imei;
	}
	
	/**
	 * 获取运营商类型
	 * 00-移动, 01-联通, 02-电信, 10-未知
	 * @param luaCallbackFunction
	 */
	public static void getSimCardType(final int luaCallbackFunction){
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
					// Sends the cached operator code computed in the constructor, not a fresh
					// lookup.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, operator);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}

}
