/*
 * Runs a five-scene app through scene switching, back-key handling, positioned windows and window
 * groups, page settings and side menus. It checks started intents, layout margins, visibility and
 * the scripts sent to pages. Before each test the index scene has two parts, 100 pixels high over
 * one filling the rest, and start() launches it; other scenes are launched from the intents the
 * activity starts.
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilanex.mqq.CodingoneActionHelper;
import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneWebView;
import com.brilanex.mqq.Tool;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScenesLayersMenusTest extends AppTest {
	@Before
	public void withScenes() {
		scenes("{" + scene("index", "", "", "FFFFFF", "100", "", "", "EEEEEE", "0") + "," + scene("second", "", "", "FFFFFF", "0") + ","
				+ scene("win", "", "", "FFFFFF", "0") + "," + scene("win2", "", "", "FFFFFF", "0") + "," + scene("menu", "", "", "333333", "0") + "}");
		start();
	}

	@Test
	public void scenesOpenCloseAndTakeTheBackKey() {
		assertEquals(100, ((RelativeLayout.LayoutParams) page.getLayoutParams()).height);
		// The second part starts below the first's 100 pixels and takes the remaining height.
		assertEquals("0,100," + a.DISPLAY_WIDTH + "," + (a.DISPLAY_HEIGHT - 100), join(bounds(page(a, "index_2"))));
		// Opening a scene starts an activity carrying its name, keeps the current one open, and
		// lets the new scene's pages read "id=3" through getTransData.
		helper.openSence("second", 0, 0, "id=3");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("second", next.getStringExtra(CodingoneActivity.ACTIVITY_INTENT));
		assertFalse(a.isFinishing());
		MainActivity second = launch(next);
		CodingoneWebView secondPage = page(second, "second_1");
		assertEquals("file:///android_asset/app/second_1", secondPage.mainurl);
		helper(secondPage).getTransData("t");
		assertEquals("CodingOne.fireMessage('t','" + Base64.encodeToString("id=3".getBytes(), Base64.NO_WRAP) + "')", js(secondPage));
		// Back on a scene that is not the root finishes it.
		second.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		// "scene#text" shows the scene with text appended for its pages
		CodingoneWebView appended = page(launch(new Intent().putExtra(CodingoneActivity.ACTIVITY_INTENT, "second#hi")), "second#hi_1");
		assertEquals("file:///android_asset/app/second_1", appended.mainurl);
		assertTrue(finishLoading(appended).get(0).contains("window.cdo_append='hi';"));

		// The scene name is lowercased, and mode 2 opens it as a new root that clears the task.
		helper.openSence("INDEX", 2, 0, "");
		next = shadowOf(a).getNextStartedActivity();
		assertEquals("index", next.getStringExtra(CodingoneActivity.ACTIVITY_INTENT));
		assertTrue(next.getBooleanExtra(CodingoneActivity.ACTIVITY_INTENT_ISROOT, false));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		// A third argument of 1 writes the scene name to the INDEXSENCE file and finishes the
		// current activity.
		helper.openSence("second", 0, 1, "");
		assertEquals("second", Tool.readFileToString(CodingoneActivity.base_href + "INDEXSENCE"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theRootSceneLeavesOnASecondBackWithinASecond() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back shows a toast and stays; a back more than a second later counts as a
		// first again, and only a back within a second of it finishes.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		idle();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		Thread.sleep(1100);
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	/**
	 * Builds the geometry openWindow reads: unit and amount for width and height, alignment side,
	 * unit and offset on each axis, and the scene to open.
	 */
	String geometry(String wunit, int w, String hunit, int h, String xpos, String xunit, int x, String ypos, String yunit, int y, String scene) {
		return "{widthunit:'" + wunit + "',openwidth:" + w + ",heightunit:'" + hunit + "',openheight:" + h + ",xalignpos:'" + xpos + "',xalignunit:'"
				+ xunit + "',xalignnum:" + x + ",yalignpos:'" + ypos + "',yalignunit:'" + yunit + "',yalignnum:" + y + ",actionopen:'" + scene + "'}";
	}

	int[] bounds(View v) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		return new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height };
	}

	@Test
	public void windowsTakeTheirGeometryAndShareTheirGroup() {
		int w = a.DISPLAY_WIDTH, h = a.DISPLAY_HEIGHT;
		float s = CodingoneActivity.DISPLAY_SCALE;
		helper.openWindow("u1", geometry("%", 50, "px", -100, "right", "%", 25, "bottom", "px", 200, "win"), "g");
		idle();
		View win = (View) a.localOpenMap.get("u1CDO_CDOwin");
		// On a 1080x1920 screen at scale 3, width 50% is 540 and height -100 px is 1920 - 300 =
		// 1620. Right 25% puts the left edge at 1080 - 270 = 810, and bottom 200 px puts the top
		// at 1920 - 600 = 1320.
		assertEquals(w - w / 4 + "," + (h - (int) (200 * s)) + "," + w / 2 + "," + (h - (int) (100 * s)), join(bounds(win)));
		// Opening a second window in group g hides the first; reopening the first shows it, hides
		// the second and fires resume on it.
		helper.openWindow("u1", geometry("px", 100, "%", 50, "center", "px", 0, "center", "px", 0, "win2"), "g");
		idle();
		View win2 = (View) a.localOpenMap.get("u1CDO_CDOwin2");
		// Centred on both axes at the same scale, a 300 by 960 window sits at left 390 and top
		// 480.
		assertEquals((w - (int) (100 * s)) / 2 + "," + h / 4 + "," + (int) (100 * s) + "," + h / 2, join(bounds(win2)));
		assertEquals(View.INVISIBLE, win.getVisibility());
		helper.openWindow("u1", geometry("%", 50, "px", -100, "left", "px", 10, "top", "%", 10, "win"), "g");
		idle();
		assertEquals(View.VISIBLE, win.getVisibility());
		assertEquals(View.INVISIBLE, win2.getVisibility());
		assertEquals("window.CodingOne && CodingOne.trigger('resume')", shadowOf((CodingoneWebView) win).getLastEvaluatedJavascript());

		// existsLayout answers through the named callback, with 1 while win_1 is attached and 0
		// after it is removed.
		helper.existsLayout("win_1", "e1");
		assertEquals("CodingOne.fireMessage('e1',1,1)", js(page));
		// exejs sends the script Base64-encoded to the named page's evaljs.
		helper.exejs("go()", "win_1");
		assertEquals("CodingOne.evaljs('" + Base64.encodeToString("go()".getBytes(), Base64.NO_WRAP) + "')", js((CodingoneWebView) win));
		CodingoneActionHelper winHelper = helper((CodingoneWebView) win);
		winHelper.hideme();
		idle();
		assertEquals(View.INVISIBLE, win.getVisibility());
		// layoutSwipe with 2 shows the hidden window again.
		helper.layoutSwipe("win_1", 2);
		idle();
		assertEquals(View.VISIBLE, win.getVisibility());
		winHelper.removeme();
		idle();
		assertNull(win.getParent());
		helper.existsLayout("win_1", "e2");
		assertEquals("CodingOne.fireMessage('e2',0,1)", js(page));
		// Emptying the group detaches its remaining window and drops its page from localWebMap.
		helper.emptyWindowGroup("g");
		idle();
		assertNull(win2.getParent());
		assertFalse(a.localWebMap.containsKey("win2_1"));

		// changeLayout puts scene "second" in part 2's place under key second_u9, with part 2's
		// top, width and height at left 0.
		helper.changeLayout("u9", "second", 2);
		idle();
		View swapped = (View) a.localOpenMap.get("second_u9");
		assertEquals(join(bounds(page(a, "index_2"))).replaceFirst("^\\d+", "0"), join(bounds(swapped)));
	}

	static String join(int[] v) {
		return v[0] + "," + v[1] + "," + v[2] + "," + v[3];
	}

	@Test
	public void aPageSetsItsOwnViewAndData() {
		helper.scrollTo(40);
		idle();
		// The scrollTo amount is multiplied by the page's scale.
		assertEquals((int) (40 * page.scale), page.getScrollY());
		helper.setScrollbar(0);
		idle();
		assertFalse(page.isVerticalScrollBarEnabled());
		helper.setUserAgent("CDO/1");
		idle();
		assertEquals("CDO/1", page.getSettings().getUserAgentString());
		helper.hardWareme();
		idle();
		assertEquals(View.LAYER_TYPE_HARDWARE, page.getLayerType());
		helper.preventDarg();
		assertTrue(page.preventDrag);
		helper.initData();
		// initData replies with the page's real width, real height and the session id.
		assertEquals("CodingOne.initdataFunBack(" + page.realwidth + "," + page.realheight + ",'" + CodingoneWebView.Codingone_SESSION + "')", js(page));
	}

	MotionEvent touch(long down, long at, int action, float x) {
		return MotionEvent.obtain(down, at, action, x, 200, 0);
	}

	/**
	 * A slow drag along y = 200, with the move 400 ms and the up 900 ms after the down.
	 */
	void drag(float from, float to) {
		long t = SystemClock.uptimeMillis();
		a.mainroot.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, from));
		a.mainroot.dispatchTouchEvent(touch(t, t + 400, MotionEvent.ACTION_MOVE, to));
		a.mainroot.dispatchTouchEvent(touch(t, t + 900, MotionEvent.ACTION_UP, to));
	}

	@Test
	public void sideMenusOpenByCallEdgeDragAndFling() {
		int len = (int) (100 * CodingoneActivity.DISPLAY_SCALE);
		helper.prepareMenu("m1", "left", "menu", 100);
		idle();
		View menu = a.currleftmenu;
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals(len, a.currleftmenulen);
		// the menu and its page are as wide as the menu opens
		assertEquals(len, menu.getLayoutParams().width);
		// The menu page's real width is the scaled length divided back by the scale, so 100.
		assertEquals((int) (len / CodingoneActivity.DISPLAY_SCALE), page(a, "menu_1").realwidth);
		// An edge drag opens the menu only past half its length: 10 pixels short stays closed, 10
		// past opens it.
		drag(5, len / 2 - 10);
		assertNull(a.currmenu);
		drag(5, len / 2 + 10);
		assertEquals(menu, a.currmenu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// showMenu toggles: the open menu closes, then opens visible, then closes again.
		helper.showMenu("m1", "left", "menu", 100);
		idle();
		assertNull(a.currmenu);
		helper.showMenu("m1", "left", "menu", 100);
		idle();
		assertEquals(menu, a.currmenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		helper.showMenu("m1", "left", "menu", 100);
		idle();

		long t = SystemClock.uptimeMillis();
		// A fast rightward fling from the left edge opens the menu, and a leftward fling starting
		// at x = 200 closes it.
		MotionEvent from = touch(t, t, MotionEvent.ACTION_DOWN, 5);
		((com.brilanex.mqq.Mainlayout) a.mainroot).onDown(from);
		((com.brilanex.mqq.Mainlayout) a.mainroot).onFling(from, touch(t, t + 50, MotionEvent.ACTION_MOVE, 40), 3000, 0);
		assertEquals(menu, a.currmenu);
		MotionEvent back = touch(t, t, MotionEvent.ACTION_DOWN, 200);
		((com.brilanex.mqq.Mainlayout) a.mainroot).onDown(back);
		((com.brilanex.mqq.Mainlayout) a.mainroot).onFling(back, touch(t, t + 50, MotionEvent.ACTION_MOVE, 100), -3000, 0);
		assertNull(a.currmenu);

		// Holding a touch down for a second without moving fires cdo_longpress on the page.
		a.mainroot.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 150));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("window.CodingOne && CodingOne.trigger('cdo_longpress')", shadowOf(page).getLastEvaluatedJavascript());
	}
}
