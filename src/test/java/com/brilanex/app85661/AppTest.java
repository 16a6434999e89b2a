package com.brilanex.app85661;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.brilanex.backend.BackendStub;
import com.brilanex.mqq.CodingoneActionHelper;
import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.CodingoneWebView;
import com.brilanex.mqq.Tool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Launches MainActivity as the host does, with the backend stand-in as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected BackendStub backend;

	@Before
	public void resetApp() throws Exception {
		// the device's storage is mounted: the data folder lies in Robolectric's own folder for this test
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend = new BackendStub(tmp.newFolder("backend"), 0);
		backend.useAsProxy();
		CodingoneActivity.changejson = null;
		CodingoneActivity.base_href = null;
		CodingoneActivity.base_html = null;
		CodingoneActivity.isview = false;
		CodingoneActivity.APP_LANGUAGE = 0;
		CodingoneActivity.DISPLAY_SCREEN_HEIGHT = 0;
		CodingoneWebView.Codingone_SESSION = null;
		CodingoneWebView.basehref = null;
		CodingoneMain.filePath = null;
		CodingoneMain.resumeJS = null;
		CodingoneActionHelper.cachemap = null;
		localService.me = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** the test's own scene data in place of the assets'; "index" is the first */
	protected void scenes(String json) {
		CodingoneActivity.base_html = json.replace('\'', '"');
		CodingoneActivity.changejson = null;
		CodingoneActivity.base_href = new File(CodingoneMain.getFilePath("CDO_UI/VERSION")).getParent() + "/";
		Tool.saveFile("index", CodingoneActivity.base_href + "INDEXSENCE", false);
	}

	/** a scene of one part per {native, nativedata, bgcolor, height} */
	protected static String scene(String name, String... parts) {
		StringBuilder sb = new StringBuilder("'" + name + "':{'local':'1','ztlbjs':'','layout':[");
		for (int i = 0; i < parts.length; i += 4) {
			sb.append(i == 0 ? "" : ",").append("{'id':'" + (i / 4 + 1) + "','native':'" + parts[i] + "','nativedata':'" + parts[i + 1]
					+ "','bgcolor':'" + parts[i + 2] + "','height':" + parts[i + 3] + "}");
		}
		return sb.append("]}").toString();
	}

	protected ActivityController<MainActivity> controller;
	protected MainActivity a;
	protected CodingoneWebView page;
	protected CodingoneActionHelper helper;

	/** launches MainActivity on its first scene; its first page is the one that calls */
	protected void start() {
		a = launch();
		page = page(a, "index_1");
		helper = helper(page);
	}

	protected static CodingoneActionHelper helper(CodingoneWebView page) {
		return (CodingoneActionHelper) shadowOf(page).getJavascriptInterface("cdo");
	}

	protected MainActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	protected MainActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static CodingoneWebView page(CodingoneActivity a, String key) {
		return (CodingoneWebView) a.localWebMap.get(key);
	}

	/** the script the page was sent last */
	protected static String js(WebView page) {
		idle();
		return shadowOf(page).getLastEvaluatedJavascript();
	}

	/** every script the page is sent while the main looper runs its queue */
	protected static List<String> scripts(WebView page) {
		List<String> out = new ArrayList<String>();
		String last = shadowOf(page).getLastEvaluatedJavascript();
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			String now = shadowOf(page).getLastEvaluatedJavascript();
			if (now != null && now != last) {
				out.add(now);
				last = now;
			}
		}
		return out;
	}

	/** the page as the WebView engine would finish loading it */
	protected static List<String> finishLoading(CodingoneWebView page) {
		shadowOf(page).getWebViewClient().onPageFinished(page, page.mainurl);
		return scripts(page);
	}

	protected static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
