/*
 * Exercises the SDK account code with the game host started against the local game server. A login
 * is checked through sdk_login.php and reported to the engine, and a rejected check is reported as
 * failed. Logout and quit tell the engine, role data reaches the SDK helper with defaults filled
 * in, and paying before login is refused. Engine calls are read back through engineLog.
 */
package com.rendarex.sdk;

import static com.rendarex.TestSupport.engineLog;
import static com.rendarex.TestSupport.idleUntil;
import static com.rendarex.TestSupport.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendarex.TestSupport.Remote;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Remote remote;
	private GameServer server;

	@Before
	public void startTheGame() throws Exception {
		remote = new Remote(tmp.getRoot());
		server = remote.serve();
		// LoginHelper and SFOnlineHelper hold static state that outlives a test, so it is reset
		// before each one and before the game host starts.
		LoginHelper.instance().setLogin(false);
		SFOnlineHelper.payItemName = null;
		SFOnlineHelper.data.clear();
		startGame();
	}

	@Test
	public void loginIsCheckedByTheServerAndReachesTheEngine() throws Exception {
		// The result comes after a call to the server, off the main thread, so the test waits on
		// the engine log and not on the return.
		SdkLoginBase.doSdkLogin("1");
		idleUntil(() -> engineLog().contains("onLoginResult 1 local_player"));
		SFOnlineUser user = LoginHelper.instance().getOnlineUser();
		// The check request must carry the account's product code, channel id, channel user id and
		// token, in this order.
		assertTrue(server.requests.contains("/user/sdk_login.php?app=" + user.getProductCode() + "&sdk=" + user.getChannelId()
				+ "&uin=" + user.getChannelUserId() + "&sess=" + user.getToken()));
		assertTrue(LoginHelper.instance().isLogin());
		assertEquals("已验证成功登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginTheServerRejectsIsReportedAsFailed() throws Exception {
		// Rewriting the file after serve changes the server's answer for this test to status 0.
		remote.write("user/sdk_login.php", "{\"status\":0}".getBytes());
		SdkLoginBase.doSdkLogin("1");
		// The engine must get exactly this line, the code 0 followed by an empty name.
		idleUntil(() -> engineLog().contains("onLoginResult 0 "));
		assertFalse(LoginHelper.instance().isLogin());
		assertFalse(engineLog().contains("onLoginResult 1 local_player"));
	}

	@Test
	public void logoutClearsTheLoginAndTellsTheEngine() {
		// Set true first, so that Logout clearing it is seen.
		LoginHelper.instance().setLogin(true);
		SdkLoginBase.Logout();
		assertTrue(engineLog().contains("onBackLogin 1"));
		assertFalse(LoginHelper.instance().isLogin());
		assertNull(LoginHelper.instance().getOnlineUser());
	}

	@Test
	public void quitWithoutAnSdkExitDialogTellsTheEngine() {
		SdkLoginBase.doSdkQuit();
		// Code 3 is what the engine hears when there is no SDK exit dialog.
		assertTrue(engineLog().contains("onQuitResult 3"));
	}

	@Test
	public void roleDataReachesTheSdkWithDefaultsOnlyForItsThreeEvents() throws Exception {
		// The first five values after the event name go to roleData as given. For enterServer,
		// zero or empty values come back as defaults, such as level 0 as 1, while a balance of 50
		// passes through.
		SdkLoginBase.SetUserData("enterServer", "1001", "", "0", "0", "", "100", "200", "0", "50", "");
		assertArrayEquals(new String[] { "1001", "", "0", "0", "" }, SFOnlineHelper.roleData);
		JSONObject role = new JSONObject(SFOnlineHelper.data.get("enterServer"));
		assertEquals("无名称", role.getString("roleName"));
		assertEquals("无名称", role.getString("zoneName"));
		assertEquals("无帮派", role.getString("partyName"));
		assertEquals(1, role.getInt("roleLevel"));
		assertEquals("1", role.getString("zoneId"));
		assertEquals(1, role.getInt("vip"));
		assertEquals(50, role.getInt("balance"));

		SdkLoginBase.SetUserData("login", "1002", "Liu Bei", "30", "2", "Shu", "100", "200", "3", "50", "Han");
		assertEquals("Liu Bei", SFOnlineHelper.roleData[1]);
		// login is not one of the three events that send role data, so it updates roleData but
		// adds no entry to data.
		assertFalse(SFOnlineHelper.data.containsKey("login"));
	}

	@Test
	public void payBeforeLoginIsRefused() {
		SdkLoginBase.Pay("6", "gold");
		// The toast text is compared as stored, character by character.
		assertEquals("\u95bb\u20ac\u528d\u9369\u6da2\u5f35\u984f\u55d8\ue062\u95c2\u52f6\u62f7", ShadowToast.getTextOfLatestToast());
		assertNull(SFOnlineHelper.payItemName);
	}
}
