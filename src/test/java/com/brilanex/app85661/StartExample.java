package com.brilanex.app85661;

import android.view.View;
import android.view.ViewGroup;

import com.brilanex.mqq.CodingoneWebView;

import java.util.Map;

import org.junit.Test;

/**
 * Starts the app under Robolectric (the host) and prints what shows; kept out of the default test
 * run. README: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTest {
	@Test
	public void startAndPrint() {
		MainActivity a = launch();
		// This runs the main-looper work due in the first 100 ms so the parts are placed before
		// printing.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		System.out.println("backend stand-in on 127.0.0.1:" + backend.port() + "; screen " + a.DISPLAY_WIDTH + "x" + a.DISPLAY_HEIGHT);
		print(a.mainroot, "");
		for (Object o : a.localWebMap.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
			CodingoneWebView page = (CodingoneWebView) e.getValue();
			System.out.println("page " + e.getKey() + " " + page.mainurl + " got:");
			for (String s : finishLoading(page)) {
				// Long scripts are cut at 300 characters.
				System.out.println("  " + (s.length() > 300 ? s.substring(0, 300) + "…" : s));
			}
		}
	}

	private static void print(View v, String indent) {
		String what = v instanceof CodingoneWebView ? "web view " + ((CodingoneWebView) v).mainurl : v.getClass().getSimpleName();
		// bounds as laid out by the scene (Robolectric's WebView measures itself as 0x0)
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Views without margin params print zero offsets.
		ViewGroup.MarginLayoutParams m = lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : new ViewGroup.MarginLayoutParams(0, 0);
		System.out.println(indent + what + " [left " + m.leftMargin + ", top " + m.topMargin + ", " + lp.width + "x" + lp.height + "]");
		// A web view's own children are not printed.
		if (v instanceof ViewGroup && !(v instanceof CodingoneWebView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
