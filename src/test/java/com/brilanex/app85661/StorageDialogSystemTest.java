/*
 * drives the helper bridge's storage, dialog and system calls from a started app, and checks each
 * effect: files under CodingoneActivity.base_href, scripts sent back to the page, dialogs, toasts
 * and started intents. Calls that take a callback id as their last argument answer the page with
 * CodingOne.fireMessage(id, Base64 value), and confirm answers with CodingOne.fireCallback. The
 * install and resolve helpers register fake packages and intent resolutions, so the code under
 * test sees installed apps and a launcher that takes badge broadcasts
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneWebView;
import com.brilanex.mqq.Tool;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StorageDialogSystemTest extends AppTest {
	/**
	 * NO_WRAP keeps the Base64 on one line so it can be matched inside the expected script;
	 * getBytes() uses the platform's default charset
	 */
	static String b64(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void storageKeepsValuesInsideTheDataFolder() throws Exception {
		start();
		String base = CodingoneActivity.base_href;
		// set stores the value in the file users/name under base_href and answers s1 with Base64
		// "ok"
		helper.set("name", "张三", "users", "s1");
		assertEquals("CodingOne.fireMessage('s1','" + b64("ok") + "')", js(page));
		assertEquals("张三", read(new File(base + "users/name")));
		helper.get("name", "users", 0, "g1");
		assertEquals("CodingOne.fireMessage('g1','" + b64("张三") + "')", js(page));
		// a get with 1 as its third argument also removes the value: the file is gone and the next
		// get answers an empty string
		helper.get("name", "users", 1, "g2");
		assertFalse(new File(base + "users/name").exists());
		helper.get("name", "users", 0, "g3");
		assertEquals("CodingOne.fireMessage('g3','')", js(page));
		// the CDO_SESSION key also updates the static CodingoneWebView.Codingone_SESSION; with ""
		// as the folder it lives in the data folder's root
		helper.set("CDO_SESSION", "42@x", "", "s2");
		assertEquals("42@x", CodingoneWebView.Codingone_SESSION);
		helper.remove("CDO_SESSION", "");
		assertFalse(new File(base + "CDO_SESSION").exists());

		// a path that leaves the data folder is refused
		File outside = new File(new File(base).getParentFile(), "secret");
		Tool.saveFile("keep", outside.getPath(), false);
		helper.saveFile("x", "../secret", false);
		assertEquals("", helper.readFile("../secret"));
		helper.delFile("../secret");
		assertEquals("keep", read(outside));
		helper.saveFile("text", "notes/a.txt", false);
		assertEquals("text", helper.readFile("notes/a.txt"));

		// flush answers with the value cached under the key, or with an empty string for a key
		// that was never cached
		helper.cache("k", "v", "c1");
		helper.flush("k", "f1");
		assertEquals("CodingOne.fireMessage('f1','" + b64("v") + "')", js(page));
		helper.flush("none", "f2");
		assertEquals("CodingOne.fireMessage('f2','')", js(page));

		// the statics are reset before the relaunch, so the language 2 and the base url in the new
		// init script must be restored by the launch itself and not left over in APP_LANGUAGE or
		// basehref
		helper.changeLanguage(2);
		helper.setBasehref("http://base.example/");
		CodingoneActivity.APP_LANGUAGE = 0;
		CodingoneWebView.basehref = null;
		page = page(launch(), "index_1");
		String init = finishLoading(page).get(0);
		assertTrue(init.contains("window.cdo_lang=2;"));
		assertTrue(init.contains("window.cdo_basehref='http://base.example/'"));
	}

	@Test
	public void withoutMountedStorageTheDataLiesInTheAppsOwnFolder() throws Exception {
		// with external storage unmounted, base_href falls back to the app's files dir plus
		// CodingoneAPP85661/CDO_UI/, and storage still works there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start();
		assertEquals(new File(a.getFilesDir(), "CodingoneAPP85661/CDO_UI") + "/", CodingoneActivity.base_href);
		helper.set("name", "张三", "users", "s1");
		assertEquals("张三", read(new File(CodingoneActivity.base_href + "users/name")));
	}

	@Test
	public void dialogsAnswerThePage() {
		start();
		helper.alert("你好", "好");
		assertEquals("你好", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// each confirm opens its own dialog, so the latest one is fetched again before each click;
		// positive answers Base64 "ok", negative answers Base64 "no"
		helper.confirm("确定?", "是", "否");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("CodingOne.fireCallback('" + b64("ok") + "')", js(page));
		helper.confirm("确定?", "是", "否");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("CodingOne.fireCallback('" + b64("no") + "')", js(page));
		// idle() runs before each check because the toast and the progress dialog appear only
		// after queued work runs; loading(1) shows progressDialog and loading(0) hides it
		helper.toast("已保存", 1);
		idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		helper.loading(1, "");
		idle();
		assertTrue(a.progressDialog.isShowing());
		helper.loading(0, "");
		idle();
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void systemCallsStartTheirIntents() throws Exception {
		start();
		// a number with other characters starts no activity, while a plain number starts a tel:
		// intent
		helper.call("not a number;");
		assertNull(shadowOf(a).getNextStartedActivity());
		helper.call("10086");
		assertEquals("tel:10086", shadowOf(a).getNextStartedActivity().getDataString());
		// sendMsg sends the text through SmsManager without a screen, while openMsg opens an
		// smsto: intent for the user to send
		helper.sendMsg("10086", "hi");
		assertEquals("hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		helper.openMsg("10086", "hi");
		assertEquals("smsto:10086", shadowOf(a).getNextStartedActivity().getDataString());
		// openBroswer targets the exact package and class it is given
		helper.openBroswer("http://x.example/", "com.browser", "com.browser.Main");
		assertEquals("com.browser.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		helper.playVideo("icon.png");
		String video = shadowOf(a).getNextStartedActivity().getDataString();
		assertEquals("file://" + CodingoneActivity.base_href + "mp4/" + Tool.md5("icon.png") + ".mp4", video);
		assertTrue(new File(video.substring(7)).length() > 0);

		// the navigation JSON has unquoted keys; with neither map app installed only a toast asks
		// for one, and isAppInstalled answers 0 before the install and 1 after
		String nav = "{startlat:'30.1',startlng:'120.1',startname:'A',destlat:'30.2',destlng:'120.2',destname:'B'}";
		helper.startNavigation(nav, "driving");
		idle();
		assertEquals("请先安装百度或高德地图APP", ShadowToast.getTextOfLatestToast());
		helper.isAppInstalled("com.autonavi.minimap", "i1");
		assertEquals("CodingOne.fireMessage('i1',0,1)", js(page));
		install("com.autonavi.minimap");
		helper.isAppInstalled("com.autonavi.minimap", "i2");
		assertEquals("CodingOne.fireMessage('i2',1,1)", js(page));
		helper.startNavigation(nav, "driving");
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("androidamap://route?sourceApplication=CodingOne&slat=30.1"));
		install("com.baidu.BaiduMap");
		helper.startNavigation(nav, "walking");
		Intent bd = shadowOf(a).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", bd.getPackage());
		assertTrue(bd.getDataString(), bd.getDataString().contains("destination=latlng:30.2058"));

		// an empty clipboard answers ''; after wtrieClipboard the read answers the Base64 of the
		// copied text
		helper.readClipboard("r1");
		assertEquals("CodingOne.fireMessage('r1','')", js(page));
		helper.wtrieClipboard("复制");
		helper.readClipboard("r2");
		assertEquals("CodingOne.fireMessage('r2','" + b64("复制") + "')", js(page));

		helper.openKeybord();
		idle();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// a launcher that takes badge broadcasts gets the count
		resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "Home");
		resolve(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), "BadgeReceiver");
		// the resolved home activity and badge receiver share one package, and the badge count
		// reaches the first broadcast as the badge_count extra
		helper.changeBadgeNumber(3);
		idle();
		Intent badge = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
		assertEquals(3, badge.getIntExtra("badge_count", 0));
	}

	/**
	 * registers a resolution for the intent under the package com.example.launcher with the given
	 * class name
	 */
	void resolve(Intent intent, String name) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.launcher";
		ri.activityInfo.name = name;
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(intent, ri);
	}

	/**
	 * a bare PackageInfo with only the name set is enough for the package manager to report the
	 * package as installed
	 */
	void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(p);
	}
}
