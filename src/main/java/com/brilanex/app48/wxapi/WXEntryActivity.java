/*
 * Receives callbacks from the WeChat SDK and turns a login (SendAuth) response into a JavaScript
 * call string stored in CodingoneMain.resumeJS, then closes itself. onCreate and onNewIntent hand
 * the incoming intent to the SDK, which calls back onReq or onResp on this object. A successful
 * login starts a background HTTP request that exchanges the auth code, and every path ends in
 * finish().
 */
package com.brilanex.app48.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.Tool;

import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK handle must exist and be registered before handleIntent, because handleIntent
		// dispatches straight into onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, CodingoneMain.WEIXINAPPID, false);
		api.registerApp(CodingoneMain.WEIXINAPPID);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent delivered to this reused
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity simply closes.
		switch (req.getType()) {
		default:
			finish();
			return;
		}
	}

	@Override
	public void onResp(BaseResp oresp) {
		if (oresp instanceof SendAuth.Resp) {
			final SendAuth.Resp resp = (SendAuth.Resp) oresp;
			// errCode 0 marks a granted login; any other code is reported to the page as failure
			// with 0 in place of data.
			if (resp.errCode == 0) {
				// exchange the auth code for the login result on a background thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URL purl = new URL("https://service.example"
									+ "/support/login-weixin-"
									+ CodingoneMain.app_id + ".html?code="
									+ resp.code);
							URLConnection conn = purl.openConnection();
							conn.setConnectTimeout(6 * 1000);
							String res = Tool.readStreamToString(conn
									.getInputStream());
							// The reply is parsed as a JSON object and embedded as a literal, so
							// state "abc" and reply {"u":1} give
							// CodingOne.fireMessage('abc',{"u":1},1).
							CodingoneMain.resumeJS = "CodingOne.fireMessage('"
									+ resp.state + "'," + new JSONObject(res)
									+ ",1)";
							finish();
						} catch (Exception e) { // a reply that is no JSON object fails too
							CodingoneMain.resumeJS = "CodingOne.fireMessage('"
									+ resp.state + "',0,1)";
							finish();
						}
					}
				}).start();
			} else {
				CodingoneMain.resumeJS = "CodingOne.fireMessage('"
						+ resp.state + "',0,1)";
				finish();
			}
		} else {
			finish();
		}

	}
}
