/*
 * Checks the game host: once started, its content is the engine's GL view, and every SDK class and
 * GameActivity itself hold it as their context. A wake lock is held only between resume and pause,
 * and stopApp kills the process.
 */
package com.rendarex.update;

import static com.rendarex.TestSupport.startGame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.ViewGroup;

import com.rendarex.sdk.AppVersion;
import com.rendarex.sdk.SdkChargeBase;
import com.rendarex.sdk.SdkLoginBase;
import com.rendarex.sdk.SdkPay;
import com.rendarex.sdk.SdkPushBase;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startShowsTheEngineAndSetsUpEverySdkPart() {
		GameActivity game = startGame().get();
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(game, SdkLoginBase.sContext);
		assertSame(game, SdkPay.sContext);
		assertSame(game, SdkPushBase.sContext);
		assertSame(game, SdkChargeBase.sContext);
		assertSame(game, AppVersion.sContext);
		assertSame(game, GameActivity.getContext());
	}

	@Test
	public void screenIsHeldOnOnlyWhileShown() {
		ActivityController<GameActivity> game = startGame();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The first lock is kept to check that pause released it; resume may take a new one, so
		// the later checks ask for the latest.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		game.pause();
		assertFalse(first.isHeld());
		game.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void stopAppEndsTheProcess() {
		startGame();
		GameActivity.stopApp();
		// Robolectric records the kill instead of ending the JVM, so the test can assert on it.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
