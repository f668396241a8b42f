/*
 * The game's only activity: onCreate publishes itself in NativeInterFace.s_instance, starts SGSDK
 * with a PrineFen pay callback and an ADCallBack ad callback, starts myGame, and registers a
 * connectivity receiver that onDestroy removes. Lua reaches the activity through NativeInterFace.
 * Answers go back by Lua function id, always through runOnGLThread and Cocos2dxLuaJavaBridge. The
 * receiver only reports to the id that NativeInterFace.connectionChangeLuaFun holds, so network
 * changes reach Lua only after Lua has registered that id.
 */
package com.xbl.ultraman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.prinefen.ADCallBack;
import com.prinefen.NativeInterFace;
import com.prinefen.PrineFen;
import com.smilegames.sdk.open.SGSDK;
import com.telroRix.myGame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Ultraman extends Cocos2dxActivity {
	/**
	 * Public Lua function ids that other classes set; SdkJobsTest sets adcallBack to 14 and
	 * expects the ad answer at that id.
	 */
	public int adcallBack = -1;
	public int adcallBack1 = -1;
	public int adcallBack2 = -1;

	/* 网络变化时通知lua：1为有网络，0为无网络 */
	private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int luaFun = NativeInterFace.connectionChangeLuaFun;
			// Zero means Lua has registered no function, so the change is dropped rather than sent
			// to id 0.
			if (luaFun == 0) {
				return;
			}
			// A broadcast without the extra counts as connected, because the default false gives
			// "1".
			final String connected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? "0" : "1";
			// Lua must be called from the engine thread, so the value is captured in finals and
			// posted there.
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFun, connected);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other classes reach the activity only through this static field, so it must be set
		// before they are used.
		NativeInterFace.s_instance = this;
		SGSDK.init(this, new PrineFen(this), new ADCallBack(this));
		myGame.init(this);
		// Registered here and removed in onDestroy, so the receiver lives exactly as long as the
		// activity.
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectionReceiver);
		super.onDestroy();
	}

	/* 退出游戏：通知lua后结束 */
	public void onExit(final int luaCallback) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, "1");
				// Releasing right after the call frees the Lua reference; the id must not be used
				// again.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
			}
		});
		// finish() does not wait for the queued Lua call to run.
		finish();
	}
}
