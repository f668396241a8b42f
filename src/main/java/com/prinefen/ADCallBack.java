/*
 * Implements the ad SDK callback: when the SDK reports an outcome, it takes the Lua callback id
 * that showAd stored on the activity. It then calls that function on the GL thread. Result 1 sends
 * "1" and result 2 sends "2", each with a toast, and any other result does nothing.
 */
package com.prinefen;

import android.widget.Toast;

import com.smilegames.sdk.open.SGADCallback;
import com.xbl.ultraman.Ultraman;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ADCallBack implements SGADCallback {
	public static Ultraman activity;
	public static int adcallBack1=-1;
	public static int adcallBack2=-1;
	public static int adcallBack=-1;
	public ADCallBack(Ultraman activity){
		this.activity=activity;
		
	}
	public void sgADCallback(int result, String orderId, String errosMsg) {
		System.out.println("### sgADCallback--");
		System.out.println("### result-->>"+result+"--errosMsg-->"+errosMsg);
		adcallBack1=activity.adcallBack1;
		adcallBack2=activity.adcallBack2;
		adcallBack=activity.adcallBack;
		if(result==1){
			Toast.makeText(activity, "广告调用成功", Toast.LENGTH_LONG).show();
			System.out.println("### 广告回调-->>"+adcallBack);
			// The id is copied to a final local so the runnable can capture it. It is released
			// right after the call, so one registered function serves one ad result.
			final int luaFunction=adcallBack;
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, "1");
					System.out.println("### 广告调用成功");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunction);
				}
			});
		}else if(result==2){
			Toast.makeText(activity, "广告调用失败", Toast.LENGTH_LONG).show();
			System.out.println("### 广告回调-->>"+adcallBack);
			final int luaFunction=adcallBack;
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, "2");
					System.out.println("### 广告调用失败");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunction);
				}
			});
		}
	}

}
