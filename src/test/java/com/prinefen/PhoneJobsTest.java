/*
 * Robolectric tests of the phone and device queries that Lua makes. Each test first calls
 * Lua.start, which clears PrineFen's cached IMSI and IMEI, sets the shadowed SIM's subscriber id
 * and starts the activity. It then calls a static method with a Lua function id and reads the text
 * that reached that id through Lua.answer. Shadowed TelephonyManager, StatFs and Environment
 * supply the device, and a local HttpServer serves as the network.
 */
package com.prinefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.telroRix.myGame;
import com.xbl.ultraman.Lua;
import com.xbl.ultraman.Ultraman;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

	/**
	 * The application's TelephonyManager, whose shadow the tests fill before Lua.start.
	 */
	private static TelephonyManager phone() {
		return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void imsiIsKeptAndReadBackWhenThePhoneGivesNone() throws Exception {
		shadowOf(phone()).setDeviceId("867530912345678");
		Lua.start("460031234567890");
		NativeInterFace.getImsi(1);
		JSONObject json = new JSONObject(Lua.answer(1));
		assertEquals("867530912345678", json.getString("imei"));
		assertEquals("02", json.getString("operator"));
		// Lua.start has cleared PrineFen's static fields and the SIM now gives no IMSI, so this
		// passes only if the first run's IMSI was kept outside those fields.
		Lua.start(null);
		NativeInterFace.getImsi(2);
		assertEquals("460031234567890", new JSONObject(Lua.answer(2)).getString("imsi"));
	}

	@Test
	public void simCardTypeFollowsTheImsiPrefix() throws Exception {
		// Each pair is an IMSI and the expected SIM type: 46007 gives "00", 46009 gives "01",
		// 46005 gives "02", and a non-460 IMSI or none gives "10".
		String[][] cases = { { "460071234567890", "00" }, { "460091234567890", "01" }, { "460051234567890", "02" }, { "310260123456789", "10" }, { null, "10" } };
		for (int f = 0; f < cases.length; f++) {
			Lua.start(cases[f][0]);
			// Each case answers a different id, f + 1, because Lua.answer scans the whole log and
			// would otherwise return the first case's answer again.
			PrineFen.getSimCardType(f + 1);
			assertEquals(cases[f][1], Lua.answer(f + 1));
		}
	}

	@Test
	public void myGameGivesTheImsiAndSign() {
		Lua.start("460001111111111");
		assertEquals("460001111111111", myGame.getIMSI());
		assertEquals("Ultraman", myGame.getCPSign());
	}

	@Test
	public void nativeInfoReachesLua() throws Exception {
		shadowOf(phone()).setLine1Number("13800000000");
		shadowOf(phone()).setSimOperatorName("CMCC");
		// The quotes and backslash test JSON escaping: the answer must parse and give the model
		// back unchanged.
		ShadowBuild.setModel("Mi \"5\" \\ Pro");
		Lua.start(null);
		NativeInterFace.getNativeInfo(3);
		JSONObject json = new JSONObject(Lua.answer(3));
		assertEquals("Mi \"5\" \\ Pro", json.getString("model"));
		assertEquals("13800000000", json.getString("telephone"));
		assertEquals("CMCC", json.getString("serviceName"));
		assertEquals("com.xbl.ultraman", json.getString("packageName"));
		assertEquals("0", json.getString("WxShare"));
		// These values depend on the host, so only their presence is checked.
		assertTrue(json.has("cpu") && json.has("freeRAM") && json.has("freeROM"));
	}

	@Test
	public void storageCheckComparesFreeBytes() {
		Lua.start(null);
		// The external store has 10 available blocks and data has 1; at the shadow's 4096-byte
		// block size that is 40960 and 4096 bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 90, 90);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With 1 the external store is checked, so 40960 bytes (10 × 4096) fits and one byte more
		// does not.
		assertEquals(1, NativeInterFace.checkAvailableBlock(40960, 1));
		assertEquals(0, NativeInterFace.checkAvailableBlock(40961, 1));
		// With 0 the data directory's single block is the limit; the root's 90 blocks would allow
		// far more, so the root is not the one read.
		assertEquals(1, NativeInterFace.checkAvailableBlock(4096, 0));
		assertEquals(0, NativeInterFace.checkAvailableBlock(4097, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without mounted external storage the answer is 0, even for 1 byte.
		assertEquals(0, NativeInterFace.checkAvailableBlock(1, 1));
	}

	@Test
	public void updateOpensTheInstallerOnlyForAnExistingApk() throws Exception {
		Lua.start(null);
		NativeInterFace.updateAppVersion("/no/such/update.apk");
		// A path with no file starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		File apk = File.createTempFile("update", ".apk");
		NativeInterFace.updateAppVersion(apk.getPath());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
	}

	@Test
	public void openLinkViewsTheUrl() {
		Ultraman activity = Lua.start(null);
		NativeInterFace.openLink("http://example.com/a");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/a", intent.getDataString());
	}

	@Test
	public void httpPostHandsLuaTheBodyOrTheError() throws Exception {
		Lua.start(null);
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler echoes the request body after "got ", so the answer shows exactly what was
		// posted.
		server.createContext("/", exchange -> {
			byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
			// Parameters are "name,value" pairs split by ";"; an entry without a comma ("bad")
			// must not be sent.
			NativeInterFace.doHttpPost(url, "a,1;b,2;bad", 5);
			String body = Lua.answer(5);
			assertTrue(body, body.contains("a=1") && body.contains("b=2") && !body.contains("bad"));
			// Empty parameters post an empty body, so the echo is "got " alone.
			NativeInterFace.doHttpPost(url, "", 6);
			assertEquals("got ", Lua.answer(6));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}
		int closedPort;
		// The socket is closed when this block ends, so nothing listens on the port and the post
		// must fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		NativeInterFace.doHttpPost("http://127.0.0.1:" + closedPort + "/post", "a,1", 7);
		// A failed post answers JSON with result "1" and a non-empty error text instead of a body.
		JSONObject json = new JSONObject(Lua.answer(7));
		assertEquals("1", json.getString("result"));
		assertTrue(json.getString("error").length() > 0);
	}

	@Test
	public void clipboardLastItemReachesLua() throws Exception {
		Ultraman activity = Lua.start(null);
		NativeInterFace.copyFromClipboard(8);
		// An empty clipboard answers an empty string.
		assertEquals("", Lua.answer(8));
		ClipData clip = ClipData.newPlainText("text", "first");
		// The clip holds two items, and the expected answer is the last one, "last".
		clip.addItem(new ClipData.Item("last"));
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
		NativeInterFace.copyFromClipboard(9);
		assertEquals("last", Lua.answer(9));
	}
}
