package com.brilanex.app85661.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneMain;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, CodingoneMain.WEIXINAPPID, false);
		api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
		finish();
	}
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) { //微信支付结果, 页面在MainActivity恢复时收到
			CodingoneMain.resumeJS = "CodingOne.fireMessage('" + CodingoneActivity.from_cdwebview_yzm + "'," + (resp.errCode == 0 ? 1 : 0) + ",1)";
		}
		finish();
	}
}
