/* Stand-in for the WeChat open SDK (not served): see stubs/README in the project README. */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * The client is "installed" when the PackageManager knows com.tencent.mm; a request starts an
 * Intent to it with the request's fields; its answer is the Intent it opens the app's
 * wxapi.WXEntryActivity (wxapi.WXPayEntryActivity for a pay answer) with (_wx_resp set, _wx_type, _wx_errcode, _wx_code, _wx_state).
 */
public class WXAPIFactory {
	public static final String CLIENT = "com.tencent.mm";

	/**
	 * checkSignature and the id given to registerApp are ignored here; the real SDK checks the
	 * WeChat client's signature and registers that id.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(CLIENT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Bundle b = new Bundle();
				req.toBundle(b);
				Intent i = new Intent("com.tencent.mm.openapi.REQUEST").setPackage(CLIENT).putExtras(b);
				i.putExtra("_wx_appid", appId).putExtra("_wx_caller", context.getPackageName());
				if (!(context instanceof Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null || !b.containsKey("_wx_type")) {
					return false;
				}
				final int type = b.getInt("_wx_type");
				if (b.getBoolean("_wx_resp")) {
					BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp() : new BaseResp() {
						@Override
						public int getType() {
							return type;
						}
					};
					resp.fromBundle(b);
					handler.onResp(resp);
				} else {
					BaseReq req = new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					};
					req.fromBundle(b);
					handler.onReq(req);
				}
				return true;
			}
		};
	}
}
