/* Stand-in for the QQ open SDK (not served). */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Installed" is the PackageManager knowing com.tencent.mobileqq. login starts an Intent to the
 * client for result 11101; its answer is read back from the result Intent only: "response" (a JSON
 * object) completes, "error" (its code, "error_msg") is an error, anything else cancels. Shares
 * start an Intent to the client with the share's bundle.
 */
public class Tencent {
	public static final String CLIENT = "com.tencent.mobileqq";
	public static final int REQUEST_LOGIN = 11101;
	private final String appId;
	private String accessToken;
	private long expires;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSupportSSOLogin(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(CLIENT, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expires;
	}

	public void logout(Context context) {
		setAccessToken(null, null);
		setOpenId(null);
	}

	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expires = token == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return new QQToken(appId, accessToken, openId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Intent i = new Intent("com.tencent.mobileqq.LOGIN").setPackage(CLIENT).putExtra("client_id", appId).putExtra("scope", scope);
		activity.startActivityForResult(i, REQUEST_LOGIN);
		return 0;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		String response = data == null ? null : data.getStringExtra("response");
		if (resultCode == Activity.RESULT_OK && response != null) {
			try {
				listener.onComplete(new JSONObject(response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, "bad response", response));
			}
		} else if (data != null && data.hasExtra("error")) {
			listener.onError(new UiError(data.getIntExtra("error", -1), data.getStringExtra("error_msg"), null));
		} else {
			listener.onCancel();
		}
		return true;
	}

	/**
	 * The listener is ignored in this stub, so it never hears the share's outcome, unlike the SDK,
	 * which reports it there.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "com.tencent.mobileqq.SHARE_QQ", params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "com.tencent.mobileqq.SHARE_QZONE", params);
	}

	private void share(Activity activity, String action, Bundle params) {
		activity.startActivity(new Intent(action).setPackage(CLIENT).putExtra("appid", appId).putExtras(params));
	}
}
