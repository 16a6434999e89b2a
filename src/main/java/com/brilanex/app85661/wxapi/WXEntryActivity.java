/*
 * Receives WeChat SDK callbacks. For a successful authorization it sends the returned code to a
 * login URL on a background thread. It then stores a JavaScript fireMessage call carrying the JSON
 * reply in CodingoneMain.resumeJS, tagged with the request's state. A denied or failed login
 * stores the same call with 0 instead. The activity finishes after every request and response.
 */
package com.brilanex.app85661.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.Tool;

import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		api = WXAPIFactory.createWXAPI(this, CodingoneMain.WEIXINAPPID, false);
		api.registerApp(CodingoneMain.WEIXINAPPID);
        api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest callback intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
		finish();
	}
	@Override
	public void onResp(BaseResp resp) {
		if(resp instanceof SendAuth.Resp)      
        {  
        	final SendAuth.Resp res =(SendAuth.Resp)resp;  
			if(res.errCode == 0)
			{
				new Thread(new Runnable() {				    
				    @Override
				    public void run() {
		    try { 
		    	// The auth code goes in the query string, and the connection waits at most six
		    	// seconds to connect.
		    	URL url=new URL("https://app.vendor.example/support/login-weixin-"+ CodingoneMain.app_id +".html?code="+res.code);
	            URLConnection cc =  url.openConnection();
	            cc.setConnectTimeout(6000);
	            String result = Tool.readStreamToString(cc.getInputStream());
	            CodingoneMain.resumeJS = "CodingOne.fireMessage('"+res.state+"',"+new JSONObject(result)+",1)";
	            finish();
			} catch (Exception e) { //微信登录失败通知（回复不是JSON对象也算失败）
				CodingoneMain.resumeJS = "CodingOne.fireMessage('"+res.state+"',0,1)";
				finish();
			} 
				    }
				}).start();
			}else{
				CodingoneMain.resumeJS = "CodingOne.fireMessage('"+res.state+"',0,1)";
				finish();
			}		     
        }else{
        	finish();
        }
	}
}
