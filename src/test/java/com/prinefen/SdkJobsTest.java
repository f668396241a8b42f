/*
 * Robolectric tests of the paths that go through SGSDK: pay, ads, CD keys, marketing pages, more
 * games and app info. @Before starts the activity, so SGSDK.init holds the PrineFen and ADCallBack
 * callbacks. SGSDK answers every pay with result 2 and logs each call under "SGSDK". Tests read
 * Lua's answer with Lua.answer and the SDK calls from that log.
 */
package com.prinefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xbl.ultraman.Lua;
import com.xbl.ultraman.Ultraman;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	private Ultraman activity;

	@Before
	public void start() {
		activity = Lua.start("460011234567890");
	}

	/**
	 * The log list's text is searched for "msg='…'", which relies on how ShadowLog items print.
	 */
	private static String sdkCalls() {
		return ShadowLog.getLogsForTag("SGSDK").toString();
	}

	@Test
	public void payHandsLuaTheUnpaidAnswer() throws Exception {
		// Arguments are pay code, random number, Lua function id and kind, as the answer's fields
		// show.
		PrineFen.pay("item1", 42, 5, 0);
		JSONObject json = new JSONObject(Lua.answer(5));
		assertEquals("2", json.getString("result"));
		assertEquals("item1", json.getString("payCode"));
		assertEquals("42", json.getString("randNum"));
		assertEquals("0", json.getString("kind"));
		assertEquals("unpaid", json.getString("errorInfo"));
		assertEquals("", json.getString("orderID"));
		assertEquals("购买物品失败，请重新支付！", ShadowToast.getTextOfLatestToast());
		assertTrue(sdkCalls().contains("msg='pay item1'"));
	}

	@Test
	public void kindOnePaysThroughOtherPay() throws Exception {
		// Kind 1 goes to otherPay instead of pay.
		PrineFen.pay("item2", 1, 6, 1);
		assertEquals("1", new JSONObject(Lua.answer(6)).getString("kind"));
		assertTrue(sdkCalls().contains("msg='otherPay item2'"));
	}

	@Test
	public void paidAnswerShowsSuccess() throws Exception {
		PrineFen.pay("item3", 7, 8, 0);
		// Clearing the log drops the unpaid answer already sent to id 8, so the only answer left
		// is the one from the call below.
		ShadowLog.clear();
		// A fresh PrineFen is expected to answer id 8, which pay stored, so that id outlives the
		// instance that took it.
		new PrineFen(activity).sgCallback(1, "item3", "order9", null);
		JSONObject json = new JSONObject(Lua.answer(8));
		assertEquals("1", json.getString("result"));
		assertEquals("order9", json.getString("orderID"));
		assertEquals("购买物品成功，请查收！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardedAdFailsWithoutAnAd() throws Exception {
		// SGSDK serves no ad and answers 2, which must reach Lua at id 13 together with a failure
		// toast.
		NativeInterFace.initADData(11, 12);
		NativeInterFace.showAd(1, 13);
		assertEquals("2", Lua.answer(13));
		assertTrue(ShadowToast.showedToast("广告调用失败"));
	}

	@Test
	public void shownAdTellsLuaOne() throws Exception {
		// The ad callback answers whatever id adcallBack holds, so the test sets it directly.
		activity.adcallBack = 14;
		new ADCallBack(activity).sgADCallback(1, "", null);
		assertEquals("1", Lua.answer(14));
		assertEquals("广告调用成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cdKeyCodeReachesLua() throws Exception {
		NativeInterFace.getCdKayData("ABCD", 15);
		// SGSDK's useCdKey returns -1, and that code is passed to Lua as text.
		assertEquals("-1", Lua.answer(15));
	}

	@Test
	public void markDataIsTheNameAloneWithoutAPage() throws Exception {
		NativeInterFace.getMarkData("gift", 16);
		// getMarketingPage gives -1 here, and the answer is then the name alone.
		assertEquals("gift", Lua.answer(16));
	}

	@Test
	public void moreGameReachesTheSdk() {
		NativeInterFace.moreGame();
		assertTrue(sdkCalls().contains("msg='showMoreGame'"));
	}

	@Test
	public void appInfoReachesLua() throws Exception {
		NativeInterFace.getAppInfo(17);
		JSONObject json = new JSONObject(Lua.answer(17));
		assertEquals("com.xbl.ultraman", json.getString("packageName"));
		assertEquals("1", json.getString("versionCode"));
		assertEquals("1.0", json.getString("versionName"));
		// SGSDK's channel id "0" and otherPayExist false show up as "0" and "0".
		assertEquals("0", json.getString("channelId"));
		assertEquals("0", json.getString("sgExistOtherPay"));
		assertEquals("0", json.getString("WxShare"));
		assertEquals(activity.getApplicationInfo().sourceDir, json.getString("apkPath"));
		// Whether an SD card exists depends on the host, so only the key is checked.
		assertTrue(json.has("hasSDCard"));
	}
}
