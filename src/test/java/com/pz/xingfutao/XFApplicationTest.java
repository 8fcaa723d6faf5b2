/*
 * Checks the application object's start-up work: the emotion sets it builds and the market answer
 * the server gives. It also checks that switching to the regular disguise leaves that launcher
 * entry enabled.
 */
package com.pz.xingfutao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pz.xingfutao.widget.emotion.EmotionGenerator;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XFApplicationTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void startBuildsEmotionsAndAsksTheMarket() {
		XFApplication app = (XFApplication) RuntimeEnvironment.getApplication();
		assertEquals(3, EmotionGenerator.getInstance(app).getEmotionMap().size());
		assertEquals(16, EmotionGenerator.getInstance(app).getEmotionMap().get("表情").size());
		// The market answer arrives asynchronously, so the main looper is idled until the flag
		// turns on or ten seconds pass.
		TestServer.idleUntil(app::shouldInvokeAppRecommend);
		assertTrue(app.shouldInvokeAppRecommend());
	}

	@Test
	public void switchingToTheDisguiseInUseKeepsItsLauncherEntry() {
		AppDriver.freshPreferences();
		XFApplication app = (XFApplication) RuntimeEnvironment.getApplication();
		app.switchContext(XFApplication.CONTEXT_REGULAR);
		assertEquals(Arrays.asList("com.pz.xingfutao.ui.RegularSplashActivity"), AppDriver.launcherEntries());
	}
}
