/* Stand-in for the Alipay SDK (not served). */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** "installed" is the PackageManager knowing com.eg.android.AlipayGphone; a share starts an Intent to it with the message's fields */
public class APAPIFactory {
	public static final String CLIENT = "com.eg.android.AlipayGphone";

	public static IAPApi createZFBApi(final Context context, final String appId, boolean check) {
		return new IAPApi() {
			@Override
			public boolean isZFBAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(CLIENT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isZFBAppInstalled()) {
					return false;
				}
				Intent i = new Intent("com.alipay.share.SEND").setPackage(CLIENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("appid", appId).putExtra("transaction", req.transaction);
				APMediaMessage m = ((SendMessageToZFB.Req) req).message;
				i.putExtra("title", m.title).putExtra("description", m.description).putExtra("thumb", m.thumbData);
				if (m.mediaObject instanceof APWebPageObject) {
					i.putExtra("webpageUrl", ((APWebPageObject) m.mediaObject).webpageUrl);
				} else if (m.mediaObject instanceof APImageObject) {
					i.putExtra("imagePath", ((APImageObject) m.mediaObject).imagePath);
				}
				context.startActivity(i);
				return true;
			}
		};
	}
}
