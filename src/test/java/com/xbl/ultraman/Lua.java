/*
 * Test helper that starts the activity and reads Lua's answers from the bridge log. start clears
 * PrineFen's static imsi and imei by reflection, so each test acts as a fresh process, then sets
 * the SIM's subscriber id and builds the activity through its full lifecycle. answer polls for a
 * "call f value" line logged by Cocos2dxLuaJavaBridge and insists that "release f" was logged as
 * well.
 */
package com.xbl.ultraman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prinefen.PrineFen;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/* Plays Lua's side in the tests: starts the game as its host does and reads what reached the Lua bridge. */
public final class Lua {

	/* Starts the activity, as a new process would, on a phone whose SIM gives this IMSI (null: none). */
	public static Ultraman start(String imsi) {
		// Without this, an IMSI cached by an earlier test would hide the subscriber id set below.
		ReflectionHelpers.setStaticField(PrineFen.class, "imsi", null);
		ReflectionHelpers.setStaticField(PrineFen.class, "imei", null);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		// setup() runs onCreate through onResume, so SGSDK.init and the receiver are in place.
		return Robolectric.buildActivity(Ultraman.class).setup().get();
	}

	public static List<String> bridge() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/* The text that Lua function f got, waiting up to 10 s for it; fails unless f was released. */
	public static String answer(int f) throws InterruptedException {
		String prefix = "call " + f + " ";
		// Polls for up to 10000 ms in 20 ms steps, since answers from background work such as an
		// HTTP post come late.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Runs queued main-thread tasks, where runOnGLThread work lands, before the log is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> messages = bridge();
			for (String message : messages) {
				// The prefix ends in a space, so for f = 1 "call 15 x" does not match; for "call 5
				// {…}" the result is "{…}".
				if (message.startsWith(prefix)) {
					// The release must already be logged when the call is found.
					assertTrue("release " + f, messages.contains("release " + f));
					return message.substring(prefix.length());
				}
			}
		}
		throw new AssertionError("Lua function " + f + " got nothing: " + bridge());
	}
}
