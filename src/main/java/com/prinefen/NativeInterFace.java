/*
 * Static bridge that Lua calls into. Most methods take a registered Lua function id, gather data
 * or call the SDK, then hop to the GL thread with runOnGLThread, pass one string to that function
 * and release the id. SDK and clipboard work starts on the UI thread and is then handed to the GL
 * thread. Structured results are flattened into JSON by hashMapToJson, with every value sent as a
 * quoted string. s_instance must be assigned before any method runs, because every path
 * dereferences it.
 */
package com.prinefen;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.smilegames.sdk.open.SGADInfo;
import com.smilegames.sdk.open.SGSDK;
import com.xbl.ultraman.Ultraman;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NativeInterFace {
	public static int callBacks;
	/**
	 * Every method here reads this activity, so it must be set before Lua makes its first call.
	 */
	public static Ultraman s_instance = null;
	public static String TAG = "NativeInterFace";
	public static int connectionChangeLuaFun = 0;
	
	/**
	 * Builds one JSON object from CPU, memory, storage, device, SIM and package data and hands it
	 * to the Lua function. The whole collection runs on the GL thread.
	 */
	public static void getNativeInfo(final int luaCallbackFunction) {

		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				TelephonyManager telephonyManager = (TelephonyManager) s_instance
						.getSystemService(Context.TELEPHONY_SERVICE);
				PackageInfo packageInfo = null;
				// If the lookup fails, packageInfo stays null and the package and meta-data block
				// further down is skipped.
				try {
					packageInfo = s_instance.getPackageManager().getPackageInfo(
							s_instance.getPackageName(),
							PackageManager.GET_META_DATA);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Holds two parts: the first line's tokens from index 2 on, each followed by a
				// space, and the second line's third token. For example, a first line "name : a b"
				// gives "a b ". An IOException leaves whatever was filled so far.
				String[] cpuInfo = { "", "" };
				String[] fields;
				try {
					FileReader fr = new FileReader("/proc/cpuinfo");
					BufferedReader reader = new BufferedReader(fr,
							8192);
					fields = reader.readLine().split(
							"\\s+");
					for (int i = 2; i < fields.length; i++) {
						cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
					}
					fields = reader.readLine().split(
							"\\s+");
					cpuInfo[1] += fields[2];
					reader.close();
				} catch (IOException e) {
				}

				ActivityManager am = (ActivityManager) s_instance
						.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				File path = Environment.getDataDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Sizes are in bytes, each block size times a count; for example, 4096-byte blocks
				// with 1000 available give a freeROM of 4096000.
				long romSize = blockSize * stat.getBlockCount();
				long freeRomSize = blockSize * availableBlocks;
				//1.cpu信息：cpu型号、cpu可用内存、总ROM空间，剩余ROM空间
				hashMap.put("cpu", cpuInfo[0] + " " + cpuInfo[1]);
				hashMap.put("freeRAM", mi.availMem);
				hashMap.put("totalROM", romSize);
				hashMap.put("freeROM", freeRomSize);
				//2.设备信息：品牌、型号
				hashMap.put("brand", Build.BRAND);
				hashMap.put("model", Build.MODEL);
				//3.手机号、运营商名称、android系统版本号
				hashMap.put("telephone", telephonyManager.getLine1Number());
				hashMap.put("serviceName", telephonyManager.getSimOperatorName());
				hashMap.put("systemVersion", VERSION.RELEASE);
				//4.app版本号、包名、版本名称、全部meta-data值
				if (packageInfo != null) {
					hashMap.put("versionCode", packageInfo.versionCode);
					hashMap.put("packageName", packageInfo.packageName);
					hashMap.put("versionName", packageInfo.versionName);
					Bundle bundle = packageInfo.applicationInfo.metaData;
					if (bundle != null) {
						Iterator<String> i = bundle.keySet().iterator();
				        while (i.hasNext())
				        {
				        	String key = i.next();
				        	hashMap.put(key, bundle.get(key));
				        }
					}
				}
				
				String resultJson = hashMapToJson(hashMap);
				Log.d(TAG, "------------------------------------------------return nativeInfo:" + resultJson);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaCallbackFunction, resultJson);
				// Releasing after the call means the Lua function id must not be used again once
				// this runnable has run.
				Cocos2dxLuaJavaBridge
						.releaseLuaFunction(luaCallbackFunction);
			}

		});

	}
	
	/**
	 * Reports whether external storage is mounted, its path with a trailing separator, package and
	 * channel data and the WxShare meta-data value. Keys whose lookup throws are left out rather
	 * than sent empty.
	 */
	public static void getAppInfo(final int luaCallbackFunction) {
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				boolean sdExist = android.os.Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED);
				if (!sdExist) {
					hashMap.put("hasSDCard", false);
				} else {
					File sdDir = android.os.Environment.getExternalStorageDirectory();
					String basePath = sdDir.getAbsolutePath() + File.separator;
					hashMap.put("hasSDCard", true);
					hashMap.put("basePath", basePath);
				}
				String WXShareInfo = "";
				// An exception anywhere in this block drops every key after the failing line. For
				// example, if getChannelId throws, sgExistOtherPay and apkPath are missing too.
				try {
					PackageInfo packageInfo = s_instance.getPackageManager().getPackageInfo(
							s_instance.getPackageName(),
							PackageManager.GET_META_DATA);
					hashMap.put("versionCode", packageInfo.versionCode);
					hashMap.put("packageName", packageInfo.packageName);
					hashMap.put("versionName", packageInfo.versionName);
					hashMap.put("channelId", SGSDK.getSGChannelId());
					if(SGSDK.otherPayExist()){
						hashMap.put("sgExistOtherPay", "1");
					} else {
						hashMap.put("sgExistOtherPay", "0");
					}
					String resPath = s_instance.getApplicationInfo().sourceDir;
					System.out.println("<<<<<<<<<>>>>>>>>>>>>>>" + resPath);
					hashMap.put("apkPath", resPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					ApplicationInfo  appInfo =s_instance.getBaseContext().getPackageManager().getApplicationInfo(s_instance.getBaseContext().getPackageName(),PackageManager.GET_META_DATA);  //这个包名，返回当前应用的包名
					// If the meta-data has no WxShare entry, toString throws, the catch prints it,
					// and the key is simply absent from the JSON.
					WXShareInfo = appInfo.metaData.get("WxShare").toString(); 
					hashMap.put("WxShare", WXShareInfo);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				String resultJson = hashMapToJson(hashMap);
				Log.d(TAG, "------------------------------------------------return nativeInfo:" + resultJson);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaCallbackFunction, resultJson);
				Cocos2dxLuaJavaBridge
						.releaseLuaFunction(luaCallbackFunction);
			}

		});

	}

	/**
	 * 检测存储空间是否足够 
	 * @type 1为sd卡，0为系统.返回1为空间足够，0为空间不足
	 */
	public static int checkAvailableBlock(int size, int type) {
		long freeSize = 0;
		if (type == 1) {// sd存储空间
			freeSize = readSDCard();
		} else {// 系统存储空间
			freeSize = readSystem();
		}
		if (freeSize < size) {
			return 0;
		}
		return 1;
	}

	/**
	 * Returns free bytes on external storage, or 0 when it is not mounted. In that case
	 * checkAvailableBlock reports too little space for any positive size.
	 */
	public static long readSDCard() {
		String state = Environment.getExternalStorageState();
		// 判断SD卡是否存在
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			// 获取指定文件对应的剩余空间
			StatFs sf = new StatFs(sdcardDir.getPath());
			// 获取单个数据块的大小（byte）
			long count = sf.getBlockSize();
			// 数据块的总数量
			long countTotal = sf.getBlockCount();
			// 可用的数据块的数量
			long availCount = sf.getAvailableBlocks();
			Log.d("",
					"block大小:" + count + ",block数目:" + countTotal + ",总大小:"
							+ countTotal * count / 1024 + "KB");
			Log.d("",
					"可用的block数目：:" + availCount + ",剩余空间:" + availCount * count
							/ 1024 + "KB");
			return availCount * count;
		}
		return 0;
	}

	/**
	 * Returns free bytes on the data partition, computed the same way as readSDCard but without a
	 * mount check.
	 */
	public static long readSystem() {
		// 获取指定文件对应的剩余空间
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		// 获取单个数据块的大小（byte）
		long count = sf.getBlockSize();
		// 数据块的总数量
		long countTotal = sf.getBlockCount();
		// 可用的数据块的数量
		long availCount = sf.getAvailableBlocks();
		Log.d("",
				"block大小:" + count + ",block数目:" + countTotal + ",总大小:"
						+ countTotal * count / 1024 + "KB");
		Log.d("",
				"可用的block数目：:" + availCount + ",可用大小:" + availCount * count / 1024
						+ "KB");
		return availCount * count;
	}

	/**
	 * 在线更新APP
	 * @param path
	 *            新apk的本地路径
	 */
	public static void updateAppVersion(String path) {
		Log.d(TAG, path);
		File file = new File(path);
		if (!file.exists()) {
			Log.d(TAG, "file not exists");
		} else {
			// The file URI points the installer at the apk on disk. FLAG_ACTIVITY_NEW_TASK is set
			// because the activity is started from the base context rather than from an activity.
			// A missing file is only logged.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			s_instance.getBaseContext().startActivity(intent);
			Log.d(TAG, "---------------------------------------------------ExitGame!");
		}
	}

	/*
	 * 注册网络监听lua函数
	 */
	public static void onConnectionChange(int luaFun) {
		// Replaces any earlier id. This method neither calls nor releases the function.
		connectionChangeLuaFun = luaFun;
	}

	/**
	 * 打开一个链接
	 * 
	 * @param url
	 *            链接
	 */
	public static void openLink(String url) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		// The URL is parsed as-is and handed to whichever app handles ACTION_VIEW for it.
		s_instance.startActivity(viewIntent);
	}
	
	/**
	 * 将String String的Map转换为Json格式
	 * @param map
	 * @return
	 */
	public static String hashMapToJson(HashMap<String, Object> map) {
		// Every value, including numbers and booleans, becomes a quoted string, and null becomes
		// an empty string. For example, result 1 gives {"result":"1"}. Key order follows HashMap
		// iteration, which is unspecified.
		String string = "{";
		for (Iterator<Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Entry<String, Object> e = it.next();
			string += "\"" + PrineFen.escapeJson(e.getKey()) + "\":";
			string += "\"" + (e.getValue() == null ? "" : PrineFen.escapeJson(e.getValue().toString())) + "\"" + ",";
		}
		if (!map.isEmpty()) {
			// Every entry ends with a comma, so the last comma is always the trailing one. The
			// isEmpty check keeps an empty map as "{}".
			string = string.substring(0, string.lastIndexOf(","));
		}
		string += "}";
		return string;
	}

	/**
	 * 获取imsi，运营商信息，imei的信息
	 * @param luaCallbackFunction
	 */
	public static void getImsi(final int luaCallbackFunction) {
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				String imsi = PrineFen.getImsi();
				String imei = PrineFen.getImei();
				SharedPreferences preferences = s_instance.getSharedPreferences("gameConf", Context.MODE_PRIVATE);
				if ("".equals(imsi)) {
					imsi = preferences.getString("imsi", "");
				}else {
					Editor editor = preferences.edit(); 
					editor.putString("imsi", imsi);
					// commit writes synchronously on the GL thread, so the saved value is in place
					// before the callback fires.
					editor.commit();
				}
				hashMap.put("imsi", imsi);
				hashMap.put("imei", imei);
				hashMap.put("operator", PrineFen.getOperator());
				String resultJson = hashMapToJson(hashMap);
				Log.d(TAG, "------------------------------------------------return nativeInfo:" + resultJson);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaCallbackFunction, resultJson);
				Cocos2dxLuaJavaBridge
						.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
	
	/**
	 * 发送http请求（异步）
	 * @param url
	 * @param param
	 * @param luaCallbackFunction
	 */
	public static void doHttpPost(String url, String param, final int luaCallbackFunction){
		final AsyncHttpClient client = new AsyncHttpClient();
		final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println("send success");
				callback(response);
			}
			
			@Override
			public void onFailure(Throwable e) {
				System.out.println("send failed");
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("result", 1);
				hashMap.put("error", e.toString());
				callback(hashMapToJson(hashMap));
			}
			
			private void callback(final String ret){
				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								luaCallbackFunction, ret);
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(luaCallbackFunction);
					}
				});
			}
		};
		RequestParams params = new RequestParams();
		// param has the form "k1,v1;k2,v2". Items that do not split into exactly two parts are
		// dropped, so "a,1;b;c,2,3" sends only a=1.
		if (!"".equals(param)) {
			String[] paramItems = param.split(";");
			for (int i = 0; i < paramItems.length; i++) {
				String[] item = paramItems[i].split(",");
				if (item.length==2) {
					params.put(item[0], item[1]);
				}
			}
		}
        // The timeout is in milliseconds.
        client.setTimeout(4000);
		client.post(url, params, handler);
	}
	/**
	 * 退出游戏
	 */
	public static void exitGame(final int luaCallback) {
		System.out.println("....退出  ");
		// The Lua callback id is passed straight to the activity, which decides when to call and
		// release it.
		s_instance.onExit(luaCallback);
		System.out.println("退出... ");
	}
	
	/**
	 * 显示更多游戏
	 */
	public static void moreGame() {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGSDK.showMoreGame();
			}
		});
	}
	
	/**
	 * 粘贴板读取字符串
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyFromClipboard(final int luaCallback) {
		// Reads the clipboard on the UI thread, then forwards the text to the GL thread. An empty
		// clipboard sends an empty string. If an exception is thrown, it is printed and the Lua
		// function is never called.
		s_instance.runOnUiThread(new Runnable() {
			// Kept as a field of the runnable rather than a local, because the nested GL runnable
			// reads the value assigned later and captured locals must stay unchanged.
			String ret="";
			@Override
			public void run() {
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
						if (cmb.hasPrimaryClip()) {
							ClipData clipData = cmb.getPrimaryClip();
							// Takes the last item of the primary clip and coerces it to text, so
							// non-text items such as URIs still produce a string.
							ret = clipData.getItemAt(clipData.getItemCount()-1).coerceToText(s_instance).toString();
						}
					} else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
						ret = cmb.getText().toString();
					}
					s_instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, ret);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/* 暂停游戏 */
	public static void gamePause() {
	}

	/* 特惠礼包CDkey */
	public static void getCdKayData(final String cdKey,final int luaCallback) {
		System.out.println("###getCdKay--"+cdKey+"call-->"+luaCallback);
		s_instance.runOnUiThread(new Runnable() {
			String retStr="";
			@Override
			public void run() {
				try {
					int ret = SGSDK.useCdKey(cdKey);
					// Appending to the empty field turns the SDK's int result into the string Lua
					// receives; for example, 3 becomes "3".
					retStr+=ret;
					s_instance.runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							System.out.println("getCdKay...."+retStr+"call-->"+luaCallback);
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									luaCallback,retStr);
							Cocos2dxLuaJavaBridge
									.releaseLuaFunction(luaCallback);
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		});
	}

	
	/* 免费接口  */
	public static void showAd(int mark ,final int adcallBack) {
		System.out.println("###showAd--");
		// The id is left on the activity so that ADCallBack.sgADCallback can read it when the SDK
		// reports the ad outcome.
		s_instance.adcallBack=adcallBack;
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					SGADInfo info=new SGADInfo();
					SGSDK.showAD(info, 2);
					Toast.makeText(s_instance, "点击广告即可获得奖励", Toast.LENGTH_LONG).show();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		});
	}
	
	/* 广告初始化  */
	public static void initADData(int adcallBack1,int adcallBack2) {
		System.out.println("###initADData--");
		// ADCallBack copies these two ids from the activity each time an ad result arrives.
		s_instance.adcallBack1=adcallBack1;
		s_instance.adcallBack2=adcallBack2;
	}
	
	/* 查询计费点 name是计费点  。 */
	public static void getMarkData(final String name,final int luaCallback) {
		System.out.println("###getMarkData--"+name+"call-->"+luaCallback);
		s_instance.runOnUiThread(new Runnable() {
			String retStr=name;
			int ret=0;
			@Override
			public void run() {
				try {
					ret = SGSDK.getMarketingPage(name);
					// A negative SDK result sends just the name, and a non-negative one appends
					// it. For example, "gift" with 5 sends "gift,5".
					if(ret>=0){
					retStr=name+","+ret;
					}
					s_instance.runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							System.out.println(name+": "+retStr+"call-->"+luaCallback);
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									luaCallback,retStr);
							Cocos2dxLuaJavaBridge
									.releaseLuaFunction(luaCallback);
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		});
	}
	
}
