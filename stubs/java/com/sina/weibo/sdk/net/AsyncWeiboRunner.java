/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the Weibo API off the main thread. An address on https://api.weibo.com goes to the base
 * address in the system property weibo.api.base (default that one).
 */
public class AsyncWeiboRunner {
	static final String API = "https://api.weibo.com";

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, final String method, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String u = url.startsWith(API) ? System.getProperty("weibo.api.base", API) + url.substring(API.length()) : url;
					HttpURLConnection c = (HttpURLConnection) new URL(u + "?" + params.encode()).openConnection();
					c.setRequestMethod(method);
					if (c.getResponseCode() != 200) {
						throw new WeiboException("HTTP " + c.getResponseCode());
					}
					InputStream in = c.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					listener.onComplete(out.toString("UTF-8"));
				} catch (WeiboException e) {
					listener.onWeiboException(e);
				} catch (Exception e) {
					listener.onWeiboException(new WeiboException(e.toString()));
				}
			}
		}).start();
	}
}
