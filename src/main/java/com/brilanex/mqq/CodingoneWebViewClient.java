/*
 * Hooks page loading of a CodingoneWebView. It shows and hides a loading indicator for http pages.
 * After a page finishes it injects cdo.js from assets and a script that sets window values such as
 * device id, base href, screen sizes, session and language. That script waits for jQuery and
 * CodingOne before calling CodingOne.init. The language is read from a LANGUAGE file under
 * base_href and cached in CodingoneActivity.APP_LANGUAGE. SSL errors are let through only when the
 * app is built debuggable.
 */
package com.brilanex.mqq;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CodingoneWebViewClient extends WebViewClient {

	CodingoneWebView appView;
	boolean isCurrentlyLoading;
    CodingoneActionHelper helper;

    private static final String TAG = "codingoneWebViewClient";
    
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every URL itself.
		return  false;
	}

	public CodingoneWebViewClient(CodingoneWebView view,CodingoneActionHelper helper)
	{
		this.appView = view;
		this.helper = helper;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		if(url.startsWith("http"))
			Tool.showloading(helper.codingoneActivity);
			    
	   // onReceivedError acts only while this is true.
	   isCurrentlyLoading = true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		  
		if(url.startsWith("http"))
			Tool.hideloading(helper.codingoneActivity);
		CodingoneWebView cdv = (CodingoneWebView) view;
		// 0 means the language is not known yet; a missing or empty file sets 1, and non-numeric
		// content throws NumberFormatException out of this callback.
		if(CodingoneActivity.APP_LANGUAGE == 0)
		{
			String slang =
					Tool.readFileToString(CodingoneActivity.base_href+"LANGUAGE");
			if(slang!=null && !"".equals(slang))
				CodingoneActivity.APP_LANGUAGE = Integer.parseInt(slang.trim());
			else
				CodingoneActivity.APP_LANGUAGE = 1;
		}
		// Values are pasted in as they are, e.g. a device id abc gives window.cdo_deviceid='abc'.
		String jscode = "window.cdo_deviceid='"+
			Tool.deviceid(CodingoneMain.getActivity()) + "'"
			+ ";window.cdo_basehref='"+CodingoneWebView.basehref+"'"
			+ ";window.cdo_screenheight="+cdv.screen_height
			+ ";window.cdo_screentop="+cdv.screen_top
			+ ";window.cdo_android=1;window.realheight=window.cdo_height="+cdv.realheight
			+ ";window.realwidth=window.cdo_width="+cdv.realwidth
			+ ";window.cdo_sessionid='"+CodingoneWebView.Codingone_SESSION+"'"
			+ ";window.cdo_lang="+CodingoneActivity.APP_LANGUAGE+";";
		if(cdv.append != null){
			jscode += "window.cdo_append='"+cdv.append+"';";
		}
		// cdo_js_init checks every 100 ms until jQuery, CodingOne and a complete document exist,
		// then calls CodingOne.init once.
		jscode += "function cdo_js_init() { if (!window.jQuery || !window.CodingOne "
				+ "|| document.readyState != 'complete') { setTimeout(cdo_js_init, 100); return; }"
				+ "CodingOne.init();"
				+ "} cdo_js_init();";
		// cdo.js is injected for http pages or when either URL is null; for other local pages the
		// init script runs only on the first finish, and later finishes return early.
		if (cdv.mainurl == null || cdv.mainurl.startsWith("http") 
				|| url == null || url.startsWith("http")) {
			try{
				cdv.exeRawJavaScript(Tool.readStreamToString(CodingoneMain.getActivity().getAssets().open("cdo.js")));
			}catch(IOException base){base.printStackTrace();}

		}else if (! cdv.finishinit)
		{}else
			return;
		cdv.finishinit = true;
		  cdv.hasreg = true;
		  cdv.exeRawJavaScript("eval(\"" + jscode+ "\");");
		  appView.loadUrlTimeout++;
	}
	
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are handled only while a load is under way.
        if (isCurrentlyLoading) {
            LOG.d(TAG, "codingoneWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode, description, failingUrl);
            appView.loadUrlTimeout++;
            // Handle error
            if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
            	if(view.canGoBack()){
            		view.goBack();
            		return;
            	}else
            		super.onReceivedError(view, errorCode, description, failingUrl);

            }
			JSONObject data = new JSONObject();
			try {
				data.put("errorCode", errorCode);
				data.put("description", description);
				data.put("url", failingUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
        }
    }


   @TargetApi(8)
   @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load proceeds only when the installed app has FLAG_DEBUGGABLE; otherwise the default
        // handling cancels it.
        final String packageName = CodingoneMain.getActivity().getPackageName();
        final PackageManager pm = CodingoneMain.getActivity().getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // debug = true
                handler.proceed();
                return;
            } else {
                // debug = false
                super.onReceivedSslError(view, handler, error);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When it doubt, lock it out!
            super.onReceivedSslError(view, handler, error);
        }
    }
   
   @Override
   public void onScaleChanged(WebView view, float oldScale, float newScale) {
	   // Records the new zoom factor in the scale field of the view.
	   CodingoneWebView cview = (CodingoneWebView)view;
	   cview.scale = newScale;
   }
   
}
