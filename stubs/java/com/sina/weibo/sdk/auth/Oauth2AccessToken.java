/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** the token in an authorisation answer: uid, access_token, expires_in (seconds) */
public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresAt;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid", "");
		t.token = values.getString("access_token", "");
		try {
			t.expiresAt = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000;
		} catch (NumberFormatException e) {
			t.expiresAt = 0;
		}
		return t;
	}

	public boolean isSessionValid() {
		return !token.isEmpty() && System.currentTimeMillis() < expiresAt;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
