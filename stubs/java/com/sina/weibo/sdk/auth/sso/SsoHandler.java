/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * authorize starts an Intent to the Weibo client (com.sina.weibo) for result REQUEST_CODE; its
 * answer is read back from the result Intent only: access_token completes (with the Intent's
 * extras), "error" is an exception, anything else cancels.
 */
public class SsoHandler {
	public static final int REQUEST_CODE = 32973;
	private final Activity activity;
	private final AuthInfo info;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo info) {
		this.activity = activity;
		this.info = info;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent i = new Intent("com.sina.weibo.sdk.action.AUTHORIZE").setPackage("com.sina.weibo");
		i.putExtra("appKey", info.appKey).putExtra("redirectUri", info.redirectUrl).putExtra("scope", info.scope);
		activity.startActivityForResult(i, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			listener.onComplete(data.getExtras());
		} else if (data != null && data.hasExtra("error")) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onCancel();
		}
	}
}
