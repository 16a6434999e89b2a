/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Sharing goes to the Weibo client (com.sina.weibo, "installed" when the PackageManager knows it)
 * as an Intent with the message's fields; its answer comes back in an Intent with
 * _weibo_resp_errcode, which handleWeiboResponse hands to the app.
 */
public class WeiboShareSDK {
	public static final String CLIENT = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			// Only checks that the client is installed; unlike the SDK, it registers nothing with
			// the client.
			@Override
			public boolean registerApp() {
				return installed();
			}

			boolean installed() {
				try {
					context.getPackageManager().getPackageInfo(CLIENT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse r = new BaseResponse();
				r.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
				r.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				r.transaction = intent.getStringExtra("_weibo_transaction");
				handler.onResponse(r);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				if (!installed()) {
					return false;
				}
				Bundle b = new Bundle();
				request.toBundle(b);
				activity.startActivity(new Intent("com.sina.weibo.sdk.action.SHARE").setPackage(CLIENT).putExtra("_weibo_appkey", appKey).putExtras(b));
				return true;
			}
		};
	}
}
