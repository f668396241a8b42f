/*
 * Robolectric tests of the activity's own work. They check that startup leaves the activity in
 * every static field other classes use, that connectivity broadcasts reach only a registered Lua
 * function, and that exit answers Lua and finishes.
 */
package com.xbl.ultraman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prinefen.ADCallBack;
import com.prinefen.NativeInterFace;
import com.prinefen.PrineFen;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UltramanTest {

	@Test
	public void startJoinsEveryPartAndLuaGetsTheImsi() throws Exception {
		Ultraman activity = Lua.start("460001234567890");
		// One start must leave the same activity in all three static fields.
		assertSame(activity, NativeInterFace.s_instance);
		assertSame(activity, PrineFen.activity);
		assertSame(activity, ADCallBack.activity);
		NativeInterFace.getImsi(7);
		assertEquals("460001234567890", new JSONObject(Lua.answer(7)).getString("imsi"));
	}

	@Test
	public void networkChangesReachTheRegisteredLuaFunction() {
		Ultraman activity = Lua.start(null);
		Intent none = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		activity.sendBroadcast(none);
		shadowOf(Looper.getMainLooper()).idle();
		// No function is registered yet, so the broadcast reaches no Lua function.
		assertEquals(0, Lua.bridge().size());
		NativeInterFace.onConnectionChange(9);
		activity.sendBroadcast(none);
		// This intent has no EXTRA_NO_CONNECTIVITY, so it reports connected, "1".
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The bridge log is read directly, because the receiver never releases id 9 and Lua.answer
		// would fail.
		assertEquals(Arrays.asList("call 9 0", "call 9 1"), Lua.bridge());
	}

	@Test
	public void exitTellsLuaAndFinishes() throws Exception {
		Ultraman activity = Lua.start(null);
		NativeInterFace.exitGame(4);
		assertEquals("1", Lua.answer(4));
		assertTrue(activity.isFinishing());
	}
}
