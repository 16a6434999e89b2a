/* Stand-in for the QQ open SDK (not served). */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the QQ service for the user (get_user_info) off the main thread. The service's base address
 * is the system property qq.api.base (default https://graph.qq.com); ret other than 0 is an error.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = System.getProperty("qq.api.base", "https://graph.qq.com") + "/user/get_user_info?access_token="
							+ URLEncoder.encode(token.accessToken, "UTF-8") + "&oauth_consumer_key=" + token.appId + "&openid=" + token.openId;
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					JSONObject res = new JSONObject(out.toString("UTF-8"));
					if (res.optInt("ret", -1) != 0) {
						listener.onError(new UiError(res.optInt("ret", -1), res.optString("msg"), null));
					} else {
						listener.onComplete(res);
					}
				} catch (Exception e) {
					listener.onError(new UiError(-2, e.toString(), null));
				}
			}
		}).start();
	}
}
