/*
 * Covers payment, push and device identity with the game host started. A JSON order fills the SDK
 * helper's pay fields and the engine hears it as unpaid, while a missing key drops the order
 * without a word. The charge path is refused until login and then hands price and count over. A
 * login sets the push alias and tag. The device UUID and app version reach the engine, and no raw
 * identifier reaches the log.
 */
package com.rendarex.sdk;

import static com.rendarex.TestSupport.engineLog;
import static com.rendarex.TestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	@Before
	public void clear() {
		// A null payItemName is how these tests tell that no payment reached the helper, so it is
		// cleared along with the login flag.
		LoginHelper.instance().setLogin(false);
		SFOnlineHelper.payItemName = null;
	}

	@Test
	public void sdkPayAsksTheSdkAndTellsTheEngineItIsUnpaid() {
		startGame();
		// unitPrice is a JSON number here, 600, and comes through as the int 600.
		SdkPay.doSdkPay("{\"callBackInfo\":\"order-7\",\"unitPrice\":600,\"itemName\":\"60 gold\",\"callBackUrl\":\"http://127.0.0.1:28080/pay\"}");
		assertEquals(600, SFOnlineHelper.payPrice);
		assertEquals("60 gold", SFOnlineHelper.payItemName);
		assertEquals("order-7", SFOnlineHelper.payCallBackInfo);
		assertEquals("http://127.0.0.1:28080/pay", SFOnlineHelper.payCallBackUrl);
		assertTrue(engineLog().contains("onPayResult 1"));
	}

	@Test
	public void sdkPayWithAKeyMissingPaysNothing() {
		startGame();
		// Without unitPrice nothing is set and the engine hears nothing, so its log stays empty.
		SdkPay.doSdkPay("{\"callBackInfo\":\"order-7\",\"itemName\":\"60 gold\",\"callBackUrl\":\"http://127.0.0.1:28080/pay\"}");
		assertNull(SFOnlineHelper.payItemName);
		assertTrue(engineLog().isEmpty());
	}

	@Test
	public void chargeIsRefusedBeforeLoginAndPaysPriceTimesCountAfter() {
		startGame();
		// Price and count come as strings, "300" and "2", and must reach the helper as the ints
		// 300 and 2.
		String order = "{\"orderId\":\"o1\",\"price\":\"300\",\"count\":\"2\"}";
		String item = "{\"itemId\":\"i1\",\"itemName\":\"sword\",\"playerId\":\"p1\",\"channelId\":\"c1\",\"serverId\":\"s1\",\"areaId\":\"a1\"}";
		SdkChargeBase.doSdkPay(order, item, "http://127.0.0.1:28080/charge");
		assertEquals("\ufffd\u00fb\ufffd\u03b4\ufffd\ufffd\u00bd", ShadowToast.getTextOfLatestToast());
		assertNull(SFOnlineHelper.payItemName);

		// The flag is set directly instead of through an SDK login.
		LoginHelper.instance().setLogin(true);
		SdkChargeBase.doSdkPay(order, item, "http://127.0.0.1:28080/charge");
		assertEquals(300, SFOnlineHelper.payPrice);
		assertEquals(2, SFOnlineHelper.payCount);
		assertEquals("sword", SFOnlineHelper.payItemName);
	}

	@Test
	public void pushAliasAndTagAreSetOnLogin() {
		startGame();
		// The first argument becomes the push alias and the second the only tag; the push helper's
		// fields keep them for the asserts.
		SdkPushBase.onLoginSuccess("player-9", "uc-9");
		assertEquals("player-9", JPushInterface.alias);
		assertEquals(Collections.singleton("uc-9"), JPushInterface.tags);
	}

	@Test
	public void deviceUuidAndVersionReachTheEngine() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
		startGame();
		AppVersion.getDeviceUuid();
		AppVersion.getVersion();
		// The expected UUID takes the hash of ANDROID_ID as its high 64 bits and, as its low bits,
		// the device id's hash shifted left 32 ORed with the SIM serial's hash.
		UUID uuid = new UUID("9774d56d682e549c".hashCode(), ((long) "860000000000001".hashCode() << 32) | "89860000000000000001".hashCode());
		assertTrue(engineLog().contains("SetDeviceUuidStr " + uuid));
		assertTrue(engineLog().contains("onSetAppVersion 1.0"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppVersion.TAG)) {
			// No line under AppVersion's tag may hold any of the three raw identifiers.
			assertFalse(item.msg, item.msg.contains("860000000000001") || item.msg.contains("89860000000000000001") || item.msg.contains("9774d56d682e549c"));
		}
	}
}
