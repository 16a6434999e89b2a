package com.brilanex.app85661.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneMain;

/** the WeChat client's pay answers come here; the rest is WXEntryActivity's */
public class WXPayEntryActivity extends WXEntryActivity {
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) { //微信支付结果, 页面在MainActivity恢复时收到
			CodingoneMain.resumeJS = "CodingOne.fireMessage('" + CodingoneActivity.from_cdwebview_yzm + "'," + (resp.errCode == 0 ? 1 : 0) + ",1)";
			finish();
		} else {
			super.onResp(resp);
		}
	}
}
