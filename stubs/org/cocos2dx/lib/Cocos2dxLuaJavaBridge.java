/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not rebuilt here: there is no Lua,
 * so each call is logged under the tag "Cocos2dxLuaJavaBridge" for a run or a test to read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	/**
	 * Cocos2d-x runs the Lua function natively instead of logging.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
	}
}
