/*
 * checks the helper's login, payment and share calls against fake client packages, the backend
 * stub and the Weixin entry activities. Each call answers the page with fireMessage(id, code, 1):
 * -1 while the client's package is not installed, 0 on failure or cancel, 1 on success, or the
 * user JSON for a login; Alipay's pending status answers 2. Answers that arrive in an entry
 * activity are parked in CodingoneMain.resumeJS with the asking page in resumeJSWebView and run
 * when MainActivity resumes. startClean resets the helper's statics, so each test builds its own
 * clients
 */
package com.brilanex.mqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.brilanex.app85661.AppTest;
import com.brilanex.app85661.MainActivity;
import com.brilanex.app85661.wxapi.WXEntryActivity;
import com.brilanex.app85661.wxapi.WXPayEntryActivity;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginPayShareTest extends AppTest {
	@Before
	public void startClean() {
		CodingoneActionHelper.mTencent = null;
		CodingoneActionHelper.alipayApi = null;
		CodingoneActionHelper.mWeiboShareAPI = null;
		System.setProperty("weibo.api.base", "http://api.weibo.example");
		System.setProperty("qq.api.base", "http://graph.qq.example");
		start();
	}

	void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(p);
	}

	/**
	 * polls up to 2 s for a script with the given start; String.valueOf copes with no script yet,
	 * and the last script is returned either way so the assert shows it
	 */
	String waitFor(String start) throws Exception {
		for (int i = 0; i < 100 && !String.valueOf(js(page)).startsWith(start); i++) {
			Thread.sleep(20);
		}
		return js(page);
	}

	@Test
	public void weixinLoginAnswersThroughItsEntryActivity() throws Exception {
		// with com.tencent.mm installed, the login request targets that package with the
		// snsapi_userinfo scope
		helper.loginByWeixin("w0");
		assertEquals("CodingOne.fireMessage('w0',-1,1)", js(page));
		install("com.tencent.mm");
		helper.loginByWeixin("w1");
		Intent req = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getPackage());
		assertEquals("snsapi_userinfo", req.getStringExtra("_wx_scope"));
		backend.put("https://app.vendor.example/support/login-weixin-85661.html?code=C1", "{\"openid\":\"o1\"}".getBytes());
		// the answer mimics the client's response: _wx_resp, type 1 and the callback id as
		// _wx_state; adding _wx_code C1 makes the entry activity exchange the code at the login
		// URL
		Intent answer = new Intent(a, WXEntryActivity.class).putExtra("_wx_resp", true).putExtra("_wx_type", 1).putExtra("_wx_state", "w1");
		answer(WXEntryActivity.class, new Intent(answer).putExtra("_wx_code", "C1"));
		// the code goes out over https; the answer waits for the asking page, which runs it when MainActivity resumes
		assertTrue(backend.requests.contains("https://app.vendor.example/support/login-weixin-85661.html?code=C1"));
		assertEquals("CodingOne.fireMessage('w1',{\"openid\":\"o1\"},1)", CodingoneMain.resumeJS);
		assertEquals(page, CodingoneMain.resumeJSWebView);
		// pausing and resuming MainActivity runs the parked script and clears resumeJS
		controller.pause().resume();
		assertEquals(null, CodingoneMain.resumeJS);
		helper.loginByWeixin("w2");
		// an answer with _wx_errcode -4 and no code parks a 0
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(answer).putExtra("_wx_state", "w2").putExtra("_wx_errcode", -4)).create();
		assertEquals("CodingOne.fireMessage('w2',0,1)", CodingoneMain.resumeJS);
		// a reply that is no JSON object is a failed login, in either package's entry activity
		backend.put("https://app.vendor.example/support/login-weixin-85661.html?code=C2", "busy".getBytes());
		backend.put("https://service.example/support/login-weixin-85661.html?code=C2", "busy".getBytes());
		// the entry activity in the app48 package asks service.example instead of the app's own
		// host, as the last assert shows
		for (Class<? extends Activity> entry : Arrays.asList(WXEntryActivity.class, com.brilanex.app48.wxapi.WXEntryActivity.class)) {
			CodingoneMain.resumeJS = null;
			answer(entry, new Intent(answer).putExtra("_wx_state", "w3").putExtra("_wx_code", "C2"));
			assertEquals("CodingOne.fireMessage('w3',0,1)", CodingoneMain.resumeJS);
		}
		assertTrue(backend.requests.contains("https://service.example/support/login-weixin-85661.html?code=C2"));
	}

	/** the client's answer to an entry activity, which finishes once it has the login result */
	static void answer(Class<? extends Activity> entry, Intent answer) throws Exception {
		// the entry activity gets its login result on another thread, so this waits up to 2 s for
		// it to finish
		Activity e = Robolectric.buildActivity(entry, answer).create().get();
		for (int i = 0; i < 100 && !e.isFinishing(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void weiboAndQqLoginsAnswerTheUserOrZero() throws Exception {
		// the user JSON answers the users/show.json call made with the token from the auth result;
		// the page's user object carries screen_name as nickname
		backend.put("http://api.weibo.example/2/users/show.json",
				"{\"id\":\"123\",\"screen_name\":\"微博用户\",\"gender\":\"m\",\"province\":\"33\",\"city\":\"1\",\"profile_image_url\":\"http://p\"}".getBytes("UTF-8"));
		helper.loginByWeibo("wb");
		Intent auth = shadowOf(a).getNextStartedActivity();
		Bundle token = new Bundle();
		token.putString("uid", "123");
		token.putString("access_token", "T");
		token.putString("expires_in", "3600");
		shadowOf(a).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtras(token));
		assertTrue(waitFor("CodingOne.fireMessage('wb',{").contains("\"nickname\":\"微博用户\""));
		// a cancelled auth answers 0
		helper.loginByWeibo("wb2");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("CodingOne.fireMessage('wb2',0,1)", js(page));

		// the QQ response JSON gives token and openid; the answer merges that openid with the
		// fetched user info, and a result with an error extra answers 0
		helper.loginByQQ("q0");
		assertEquals("CodingOne.fireMessage('q0',-1,1)", js(page));
		install("com.tencent.mobileqq");
		backend.put("http://graph.qq.example/user/get_user_info",
				"{\"ret\":0,\"nickname\":\"QQ用户\",\"gender\":\"女\",\"province\":\"浙江\",\"city\":\"杭州\",\"figureurl_qq_2\":\"http://q\"}".getBytes("UTF-8"));
		helper.loginByQQ("q1");
		Intent login = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("response", "{\"access_token\":\"T\",\"expires_in\":\"3600\",\"openid\":\"O\"}"));
		String qq = waitFor("CodingOne.fireMessage('q1',{");
		assertTrue(qq, qq.contains("\"openid\":\"O\"") && qq.contains("\"nickname\":\"QQ用户\""));
		helper.loginByQQ("q2");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("error", 100));
		assertEquals("CodingOne.fireMessage('q2',0,1)", js(page));
	}

	@Test
	public void paymentsAnswerPaidPendingOrNot() throws Exception {
		// with the client but no prepare answer at the backend, the pay call answers 0
		helper.payByWeixin("O1", "书", "一本书", "0.01", "p0");
		assertEquals("CodingOne.fireMessage('p0',-1,1)", js(page));
		install("com.tencent.mm");
		helper.payByWeixin("O1", "书", "一本书", "0.01", "p1");
		assertEquals("CodingOne.fireMessage('p1',0,1)", waitFor("CodingOne.fireMessage('p1'"));
		backend.put("http://app.backend.example/support/weixinpayprepare-85661.html", ("{appid:'wx',partnerid:'pa',prepayid:'PP',noncestr:'n',"
				+ "timestamp:'1',package:'Sign=WXPay',paySign:'S'}").getBytes());
		// the prepare JSON has unquoted keys; it is fetched on another thread, so the loop idles
		// and polls until the pay request starts, carrying prepayid PP
		helper.payByWeixin("O1", "书", "一本书", "0.01", "p2");
		Intent pay = null;
		for (int i = 0; i < 100 && pay == null; i++) {
			Thread.sleep(20);
			idle();
			pay = shadowOf(a).getNextStartedActivity();
		}
		assertEquals("PP", pay.getStringExtra("_wxapi_payreq_prepayid"));
		// the client answers the pay request to WXPayEntryActivity; the page gets it when MainActivity resumes
		Intent paid = new Intent(a, WXPayEntryActivity.class).putExtra("_wx_resp", true).putExtra("_wx_type", 5);
		// WXPayEntryActivity must resolve for the intent, and an answer of type 5 with no error
		// code finishes it at once and parks a 1; error code -2 parks a 0
		assertNotNull(a.getPackageManager().resolveActivity(paid, 0));
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, paid).create().get().isFinishing());
		assertEquals("CodingOne.fireMessage('p2',1,1)", CodingoneMain.resumeJS);
		assertEquals(page, CodingoneMain.resumeJSWebView);
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(paid).putExtra("_wx_errcode", -2)).create();
		assertEquals("CodingOne.fireMessage('p2',0,1)", CodingoneMain.resumeJS);

		// payByUnion shows union1 and union2, the second loading topay with outnum and je; calling
		// unionPayResult(1) through the kit's cdo interface answers 1 and detaches both views
		helper.payByUnion("U1", "0.01", "u");
		CodingoneWebView kit = a.union1;
		assertEquals("http://app.backend.example/support/unionpay/topay-85661.html?outnum=U1&je=0.01", a.union2.mainurl);
		((CodingoneActionHelper) shadowOf(kit).getJavascriptInterface("cdo")).unionPayResult(1);
		assertEquals("CodingOne.fireMessage('u',1,1)", js(page));
		assertTrue(kit.getParent() == null && a.union2.getParent() == null);

		// with no answer at the backend the status is 0; a body of "1" gives 1
		helper.checkPayStatus("O1", "s0");
		assertEquals("CodingOne.fireMessage('s0',0,1)", waitFor("CodingOne.fireMessage('s0'"));
		backend.put("http://app.backend.example/support/getpaystatus-85661.html?ono=O1", "1".getBytes());
		helper.checkPayStatus("O1", "s1");
		assertEquals("CodingOne.fireMessage('s1',1,1)", waitFor("CodingOne.fireMessage('s1'"));
	}

	@Test
	public void alipaySignsTheOrderAndReadsTheStatus() throws Exception {
		helper.payByAlipay("A1", "书", "一本书", "0.01", "n");
		assertEquals("CodingOne.fireMessage('n',-1,1)", js(page));
		install("com.eg.android.AlipayGphone");
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair keys = g.generateKeyPair();
		// a fresh 1024-bit RSA key is stored as Base64 PKCS#8 for signing; each row scripts
		// PayTask's answer and the code expected: resultStatus 6001 gives 0, 9000 gives 1, 8000
		// gives 2
		CodingoneMain.ALIPAY_RASPKCS8 = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
		String[][] answers = { { "resultStatus={6001};memo={};result={}", "0" }, { "resultStatus={9000};memo={};result={ok}", "1" },
				{ "resultStatus={8000};memo={};result={}", "2" } };
		try {
			for (String[] answer : answers) {
				PayTask.answer = answer[0];
				helper.payByAlipay("A1", "书", "一本书", "0.01", "a" + answer[1]);
				assertEquals("CodingOne.fireMessage('a" + answer[1] + "'," + answer[1] + ",1)", waitFor("CodingOne.fireMessage('a" + answer[1] + "'"));
			}
		} finally {
			// the finally block restores PayTask's default answer and an empty key, so later tests
			// keep their starting state
			PayTask.answer = "resultStatus={6001};memo={cancelled};result={}";
			CodingoneMain.ALIPAY_RASPKCS8 = "";
		}
		// the signature sits between &sign=" and the next quote, so at + 7 skips those 7
		// characters; it is URL-decoded, Base64-decoded and verified with SHA1withRSA over
		// everything before &sign=
		String order = PayTask.lastOrder;
		int at = order.indexOf("&sign=\"");
		String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
		Signature v = Signature.getInstance("SHA1WithRSA");
		v.initVerify(keys.getPublic());
		v.update(order.substring(0, at).getBytes("UTF-8"));
		assertTrue(v.verify(Base64.decode(sign, Base64.DEFAULT)));
		assertTrue(order.contains("&out_trade_no=\"A1\"&subject=\"书\""));
	}

	@Test
	public void shareShowsItsKitAndSendsToEachInstalledClient() {
		// share opens the share.html kit, writes share.png into base_href and keeps the bitmap in
		// sharebmp
		helper.share("标题", "内容", "http://share.example/a", "");
		assertEquals("file:///android_asset/SHARE/share.html", a.share_tool_cdwebview.mainurl);
		assertTrue(Tool.FileExists(CodingoneActivity.base_href + "share.png"));
		assertNotNull(CodingoneActionHelper.sharebmp);
		// without the clients, these three share methods each show their own not-installed toast
		String[][] notInstalled = { { "sysweixinshare", "没有安装微信客户端!" }, { "syszhifubaoshare", "未安装支付宝客户端" }, { "sysqqshare", "未安装QQ客户端" } };
		for (String[] n : notInstalled) {
			call(n[0]);
			idle();
			assertEquals(n[1], ShadowToast.getTextOfLatestToast());
		}
		for (String p : new String[] { "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.eg.android.AlipayGphone" }) {
			install(p);
		}
		CodingoneActionHelper.alipayApi = null;
		// each row names a share method, the extra its intent must carry and the value: the three
		// Weixin variants set _wx_scene to 0, 1 and 2, the others carry the share URL
		String[][] sent = { { "sysweixinshare", "_wx_scene", "0" }, { "syspengyouquanshare", "_wx_scene", "1" }, { "sysweixinshoucangshare", "_wx_scene", "2" },
				{ "syszhifubaoshare", "webpageUrl", "http://share.example/a" }, { "sysqqshare", "targetUrl", "http://share.example/a" },
				{ "sysqqkongjianshare", "targetUrl", "http://share.example/a" }, { "sysweiboshare", "_weibo_web_url", "http://share.example/a" } };
		for (String[] s : sent) {
			call(s[0]);
			idle();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(s[0], s[2], String.valueOf(i.getExtras().get(s[1])));
		}
		// sysbaseshare offers share.png as image/png through a chooser, and baseshare offers
		// text/plain
		helper.sysbaseshare();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		helper.baseshare("标题", "内容", "");
		assertEquals("text/plain", ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	/**
	 * invokes a public no-argument helper method by name; any reflective failure, such as a
	 * misspelt name, becomes an AssertionError that fails the test
	 */
	void call(String method) {
		try {
			CodingoneActionHelper.class.getMethod(method).invoke(helper);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
