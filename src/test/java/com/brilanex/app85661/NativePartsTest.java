/*
 * Launches scenes made of native parts and checks their views, backgrounds, network fetches and
 * error toasts. The parts covered are a pull-to-refresh page, a picture gallery, a video, web
 * pages, and empty or background-only parts. Each test declares its scenes, launches the activity
 * and finds parts by their index in localIndexMap, starting at 1. Addresses are answered from
 * backend, whose requests list records each fetch, and loops of Thread.sleep and idle() wait for
 * work done off the main thread.
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanex.mqq.CodingoneActionHelper;
import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneVideoView;
import com.brilanex.mqq.CodingoneWebView;
import com.brilanex.mqq.RefreshableView;
import com.brilanex.photoview.PhotoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class NativePartsTest extends AppTest {
	/**
	 * Encodes an 8x8 picture of one colour as PNG for backend to serve.
	 */
	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	View part(MainActivity a, int n) {
		return (View) a.localIndexMap.get(n);
	}

	/**
	 * Sends a whole drag: a down at y = from, a 30-pixel move, a move to from + by, and an up
	 * there.
	 */
	void pull(View v, int from, int by) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, from + 30, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, from + by, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, from + by, 0));
	}

	@Test
	public void aPullDownPageRefreshesWhenPulledPastItsHeader() {
		scenes("{" + scene("index", "pulldown", "", "FFFFFF", "0") + "}");
		MainActivity a = launch();
		RefreshableView r = (RefreshableView) part(a, 1);
		CodingoneWebView page = page(a, "index_1");
		assertEquals(page, r.listView);
		View header = r.getChildAt(0);
		int h = header.getLayoutParams().height;
		// Pulling 10 pixels short of the header height leaves the header hidden at -h and sends
		// nothing to the page.
		pull(r, 10, h - 10);
		assertEquals(-h, ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin);
		assertTrue(scripts(page).isEmpty());
		// Pulling 40 pixels past the header shows it and asks the page to refresh; refreshOK from
		// the page's cdo interface hides it again.
		pull(r, 10, h + 40);
		assertEquals(0, ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin);
		assertEquals("window.CodingOne && CodingOne.trigger('cdo_refresh')", js(page));
		((CodingoneActionHelper) shadowOf(page).getJavascriptInterface("cdo")).refreshOK();
		idle();
		assertEquals(-h, ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin);
	}

	@Test
	public void theGalleryShowsTheBackendsPicturesWithTitlePageAndDescription() throws Exception {
		// The gallery content "5" becomes the sid of the list request; each entry gives a picture
		// address, title and description.
		backend.put("http://app.appvendor.example/public/getpicslist.html?sid=5",
				"[{pic:'http://pics.example/1.png',tit:'一',desc:'第一张'},{pic:'http://pics.example/2.png',tit:'二',desc:'第二张'}]".getBytes("UTF-8"));
		backend.put("http://pics.example/1.png", png(Color.RED));
		backend.put("http://pics.example/2.png", png(Color.BLUE));
		scenes("{" + scene("index", "img", "5", "000000", "0") + "}");
		MainActivity a = launch();
		ViewGroup gallery = (ViewGroup) part(a, 1);
		// The gallery is ready once it holds four children: the pager, then the title, position
		// and description texts.
		for (int i = 0; i < 100 && gallery.getChildCount() < 4; i++) {
			Thread.sleep(30);
			idle();
		}
		ViewPager vp = (ViewPager) gallery.getChildAt(0);
		TextView tit = (TextView) gallery.getChildAt(1), pg = (TextView) gallery.getChildAt(2), desc = (TextView) gallery.getChildAt(3);
		// The texts read title, position as current/total, and description; turning to the second
		// page updates all three.
		assertEquals("一 1/2 第一张", tit.getText() + " " + pg.getText() + " " + desc.getText());
		vp.setCurrentItem(1);
		idle();
		assertEquals("二 2/2 第二张", tit.getText() + " " + pg.getText() + " " + desc.getText());
		// each page's PhotoView asks universal-image-loader for its picture (the loader holds the
		// view it answers only weakly, so whether the picture is shown is left to the loader)
		for (int i = 0; i < 100 && !backend.requests.contains("pics.example/2.png"); i++) {
			Thread.sleep(30);
		}
		assertTrue(backend.requests.contains("pics.example/1.png"));
		assertTrue(backend.requests.contains("pics.example/2.png"));
		assertTrue(vp.getChildAt(0).findViewById(CodingoneActivity.view_vp_img_photo_view) instanceof PhotoView);
	}

	@Test
	public void videoWebEmptyPartsAndBackgrounds() throws Exception {
		backend.put("http://pics.example/bg.png", png(Color.GREEN));
		// Each part takes four fields: type, content, background and size. The backgrounds here
		// are a hex colour, transparent, a local "@" picture and a network picture. The video
		// content plays the path after the bar under base_href.
		scenes("{" + scene("index", "video", "1@1@1|S/movie.mp4", "000000", "100", "web", "http://site.example/p?s=@SESSIONID@NONE", "transparent", "100",
				"empty", "", "FF0000", "50", "", "", "@icon.png", "50", "", "", "http://pics.example/bg.png", "0") + "}");
		// a background picture is fetched off the main thread, and shows once it is there
		final List<Thread> fetchers = new CopyOnWriteArrayList<Thread>();
		final ProxySelector proxies = ProxySelector.getDefault();
		// Wraps the default proxy selector to record which thread asks for /bg.png, passing every
		// lookup to the old selector; the finally block puts it back so later tests are
		// unaffected.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.getPath().equals("/bg.png")) {
					fetchers.add(Thread.currentThread());
				}
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		MainActivity a;
		try {
			a = launch();
			// Waits up to 2 seconds for the fifth part's picture background to arrive.
			for (int i = 0; i < 100 && !(part(a, 5).getBackground() instanceof BitmapDrawable); i++) {
				Thread.sleep(20);
				idle();
			}
		} finally {
			ProxySelector.setDefault(proxies);
		}
		// Exactly one fetch of the picture happened, on a thread other than the test's.
		assertTrue(fetchers.size() == 1 && fetchers.get(0) != Thread.currentThread());
		CodingoneVideoView video = (CodingoneVideoView) ((ViewGroup) part(a, 1)).getChildAt(0);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(CodingoneActivity.base_href + "S/movie.mp4", sv.getVideoURIString());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		CodingoneWebView web = page(a, "index_2");
		// @SESSIONID in the address is replaced by the session id.
		assertEquals("http://site.example/p?s=" + CodingoneWebView.Codingone_SESSION + "@NONE", web.mainurl);
		assertEquals(View.LAYER_TYPE_NONE, web.getLayerType());
		assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
		// Finishing the load sends the CodingOne bridge first and its init call second.
		List<String> sent = finishLoading(web);
		assertTrue(sent.get(0).contains("window.CodingOne = {"));
		assertTrue(sent.get(1).contains("CodingOne.init();"));

		assertEquals(Color.RED, ((ColorDrawable) part(a, 3).getBackground()).getColor());
		assertTrue(part(a, 4).getBackground() instanceof BitmapDrawable);
		assertEquals(page(a, "index_4"), ((ViewGroup) part(a, 4)).getChildAt(0));
		assertEquals(Color.GREEN, ((BitmapDrawable) part(a, 5).getBackground()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void aWebPartWithABadAddressOrNoNetworkSaysSo() {
		// An ftp address draws an error toast. A $ZIP address maps to the asset ZIP folder and
		// loads with no active network, while an http address with no network draws a different
		// toast.
		scenes("{" + scene("index", "web", "ftp://x.example/", "FFFFFF", "0") + "," + scene("zip", "web", "$ZIP/a.html", "FFFFFF", "0") + "}");
		launch();
		idle();
		assertEquals("网络地址错误", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity zip = launch(new android.content.Intent().putExtra("ACTIVITY_INTENT", "zip"));
		assertEquals("file:///android_asset/ZIP/a.html", page(zip, "zip_1").mainurl);
		scenes("{" + scene("index", "web", "http://x.example/", "FFFFFF", "0") + "}");
		launch();
		idle();
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
	}
}
