package com.brilanex.mqq;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** a scene part's page: its settings, the bridge object "cdo" (see cdo.js) and the script sent to it */
public class CodingoneWebView extends WebView implements RefreshableView.PullToRefreshListener {
	public static String Codingone_SESSION = null;
	public static String basehref = null;
	/** the id offset of a page inside its part (getTheView looks it up by id + ID_OFFSET) */
	public static final int ID_OFFSET = 9000000;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public String append = null;
	public int screen_top = 0;
	public int screen_height = 0;
	public int realwidth = 0;
	public int realheight = 0;
	public String mainurl = null;
	public boolean finishinit = false;
	public boolean hasreg = false;
	public int loadUrlTimeout = 0;
	public float scale = 1;
	public View superview = null;
	public String S_L = null;
	public boolean preventDrag = false;
	public int hareware = 0;
	public RefreshableView refreshView = null;
	CodingoneActivity cdo;

	public CodingoneWebView(CodingoneActivity cdo) {
		super(cdo);
		this.cdo = cdo;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public void initIfNecessary(int id, CodingoneActionHelper helper, int width, int height, int hardware) {
		if (getId() == id + ID_OFFSET) {
			return;
		}
		setId(id + ID_OFFSET);
		hareware = hardware;
		float s = CodingoneActivity.DISPLAY_SCALE > 0 ? CodingoneActivity.DISPLAY_SCALE : 1;
		scale = s;
		realwidth = (int) (width / s);
		realheight = (int) (height / s);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		addJavascriptInterface(helper, "cdo");
		setWebViewClient(new CodingoneWebViewClient(this, helper));
	}

	/** runs script in the page; callable from any thread */
	public void exeRawJavaScript(final String code) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(code, null);
			}
		});
	}

	public void trigger(String name) {
		exeRawJavaScript("window.CodingOne && CodingOne.trigger('" + name + "')");
	}

	public void trigger(String name, String data) {
		exeRawJavaScript("window.CodingOne && CodingOne.trigger('" + name + "','" + data + "')");
	}

	public void setSwipeRefreshLayout(RefreshableView view) {
		refreshView = view;
	}

	/** the page was pulled down: it gets cdo_refresh and answers with refreshOK */
	@Override
	public void onRefresh() {
		trigger("cdo_refresh");
	}

	public void scrollToPos(int y) {
		scrollTo(getScrollX(), (int) (y * scale));
	}

	/**
	 * Slides the layer that shows the page sid (a key of localWebMap, "scene_id").
	 * dir: 1 in from the left, 2 in from the right, 3 in from the top, 4 in from the bottom, any
	 * other value fades it in. out true slides it out instead (1 to the left, other values to the
	 * right) and hides it when done.
	 */
	public void layoutSwipe(String sid, int dir, boolean out) {
		View v = (View) cdo.localWebMap.get(sid);
		if (v == null) {
			return;
		}
		while (v.getParent() != cdo.root && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		final View layer = v;
		int anim;
		if (out) {
			anim = dir == 1 ? CodingoneActivity.ANI_FROM_LEFT_OUT : CodingoneActivity.ANI_FROM_RIGHT_OUT;
		} else {
			anim = dir == 1 ? CodingoneActivity.ANI_FROM_LEFT_IN : dir == 2 ? CodingoneActivity.ANI_FROM_RIGHT_IN
					: dir == 3 ? CodingoneActivity.ANI_FROM_TOP_IN : dir == 4 ? CodingoneActivity.ANI_FROM_BOTTOM_IN : CodingoneActivity.ANI_FADE_IN;
		}
		layer.setVisibility(out ? View.INVISIBLE : View.VISIBLE);
		if (!out) {
			layer.bringToFront();
		}
		Animation a = AnimationUtils.loadAnimation(cdo, anim);
		layer.startAnimation(a);
	}

	/** with preventDrag the page keeps its touch moves from its parents */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (preventDrag && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}
}
