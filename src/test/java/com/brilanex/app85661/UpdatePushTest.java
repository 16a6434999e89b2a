/*
 * checks the update and push work that localService's timer and the update helpers share with the
 * backend stub: the version check, the APK download with its signature check and install
 * notification, push messages turned into notifications, and the URLs built for the version, pull
 * and logging calls. tick runs one timer pass directly on the test thread and waits for any
 * download it starts, and text reads the notification those passes post under one fixed id
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.Tool;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class UpdatePushTest extends AppTest {
	/**
	 * the version check for appid 85661 at version 1.11 is answered only at this exact URL
	 */
	static final String VERSION_URL = "http://app.backend.example/getappversion.html?appid=85661&version=1.11";
	static final String APK_URL = "http://dl.backend.example/dl/app/17/85661.apk?v=1.11";

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** one tick of localService's timer, and the update download it may start */
	void tick(localService s) throws Exception {
		// an inner TimerTaskTest is run once on this thread instead of waiting for the timer; the
		// loop then polls up to 100 times every 50 ms, 5 s in all, while the notification text
		// still starts with the prefix set during a download
		s.new TimerTaskTest().run();
		for (int i = 0; i < 100 && text().startsWith("已下载"); i++) {
			Thread.sleep(50);
		}
	}

	String text() {
		// no notification under that id reads as an empty string
		Notification n = notifications().getNotification(1985100205);
		return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void checkUpdateOffersANewVersionOnly() throws Exception {
		start();
		helper.checkUpdate("u1");
		// the expected answers: 0 while the backend has no answer, 0 for the same 1.11, and 1 only
		// for 1.12
		assertEquals("CodingOne.fireMessage('u1',0,1)", js(page));
		backend.put(VERSION_URL, "1.11".getBytes());
		helper.checkUpdate("u2");
		assertEquals("CodingOne.fireMessage('u2',0,1)", js(page));
		backend.put(VERSION_URL, "1.12".getBytes());
		helper.checkUpdate("u3");
		assertEquals("CodingOne.fireMessage('u3',1,1)", js(page));
	}

	@Test
	public void anUnsignedDownloadIsRefusedAndASignedOneOffersInstall() throws Exception {
		start();
		localService s = Robolectric.buildService(localService.class).get();
		// 20000 zero bytes at APK_URL; while no signatures are set the download is refused, the
		// notification shows the failure text and update.apk is not kept
		backend.put(APK_URL, new byte[20000]);
		helper.toUpdate();
		tick(s);
		assertEquals("下载失败。", text());
		assertFalse(new File(apk()).exists());

		// giving the app's own package and the archive at apk() the same signature makes the
		// second download pass its check
		PackageInfo own = shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName());
		own.signatures = new Signature[] { new Signature("c0ffee") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = s.getPackageName();
		archive.signatures = new Signature[] { new Signature("c0ffee") };
		shadowOf(s.getPackageManager()).setPackageArchiveInfo(apk(), archive);
		helper.androidUpdate("http://dl.backend.example/dl/app/17/85661.apk");
		tick(s);
		assertEquals("点击安装", text());
		// the notification's pending intent opens the file with ACTION_VIEW and the
		// package-archive type, and the file keeps all 20000 bytes
		Intent install = shadowOf(notifications().getNotification(1985100205).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(20000, new File(apk()).length());
	}

	static String apk() {
		return CodingoneMain.filePath + "/update.apk";
	}

	@Test
	public void aPushBecomesANotificationThatOpensItsSceneOnce() throws Exception {
		start();
		localService s = Robolectric.buildService(localService.class).get();
		// the push file is keyed by the device id and holds two entries, one without a senceid,
		// and only one notification is expected from them
		File push = backend.put("http://push-storage.example/push/85661/" + Tool.deviceid(s),
				"[{\"senceid\":\"news\",\"title\":\"新消息\",\"data\":\"id=7\"},{\"title\":\"no scene\"}]".getBytes("UTF-8"));
		tick(s);
		assertEquals(1, notifications().size());
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the notification's intent reopens MainActivity with senceid as ACTIVITY_INTENT and data
		// as ACTIVITY_TRANSDATA
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("news", open.getStringExtra("ACTIVITY_INTENT"));
		assertEquals("id=7", open.getStringExtra("ACTIVITY_TRANSDATA"));
		assertFalse(push.exists());
		// the push file was deleted after the first tick, so a second tick adds no notification
		tick(s);
		assertEquals(1, notifications().size());
	}

	@Test
	public void versionPullUrlAndLoggingReachThePageAndTheBackend() throws Exception {
		start();
		// getVersionName answers Base64 of appid, @COD@ and the version
		helper.getVersionName("v");
		assertEquals("CodingOne.fireMessage('v','" + Base64.encodeToString("85661@COD@1.11".getBytes(), Base64.NO_WRAP) + "')", js(page));
		helper.setPullUrl("http://app.vendor.example/pull.html?a=1", "p");
		assertEquals("CodingOne.fireMessage('p','1','1')", js(page));
		helper.logging("打开", "");
		String dev = Tool.deviceid(page.getContext());
		// the pull and logging requests go out on other threads, so this polls up to 5 s until the
		// backend has seen at least 3 requests
		for (int i = 0; i < 100 && backend.requests.size() < 3; i++) {
			Thread.sleep(50);
		}
		String all = String.join("\n", backend.requests);
		// the pull URL already has ?a=1, so the session and device parameters are appended with &,
		// and the logging label appears UTF-8 percent-encoded
		assertTrue(all, all.contains("app.vendor.example/pull.html?a=1&yyuc_sessionid=0@" + dev + "&sessionid=0@" + dev + "&devicetoken=" + dev));
		assertTrue(all, all.contains("app.backend.example/support/log/visit-85661.html?sid=0@" + dev + "&fg=%E6%89%93%E5%BC%80&di=" + dev));
	}
}
