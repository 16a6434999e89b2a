/*
 * launches MainActivity and checks its first scene: the index_1 page loads from the app's assets
 * at the display width with the cdo JavaScript interface attached, and finishing its load sends
 * exactly one init script with the session id, the measured width and CodingOne.init(). The same
 * launch has also started localService
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brilanex.mqq.CodingoneWebView;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void mainActivityShowsTheIndexSceneAndItsPageGetsTheBridgeScripts() {
		MainActivity a = launch();
		CodingoneWebView page = page(a, "index_1");
		assertEquals("file:///android_asset/app/index_1", shadowOf(page).getLastLoadedUrl());
		assertEquals(a.DISPLAY_WIDTH, page.getLayoutParams().width);
		assertTrue(shadowOf(page).getJavascriptInterface("cdo") != null);

		// a local page loads ../cdo.js itself; it is sent the init script with the session and size
		List<String> sent = finishLoading(page);
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).contains("window.cdo_sessionid='0@"));
		assertTrue(sent.get(0).contains("window.realwidth=window.cdo_width=" + page.realwidth));
		assertTrue(sent.get(0).contains("CodingOne.init();"));
		// realwidth is already set when the load finishes, since the init script above embeds its
		// value
		assertTrue(page.realwidth > 0);
		assertEquals(localService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}
}
