/*
 * Fills app-wide static configuration and resource ids before the shared CodingoneActivity base
 * takes over, then decides from the launch intent whether this instance is the root page and asks
 * the base class to build the requested page. The null check on WEIXINAPPID and the zero check on
 * pull_image_id let each setup block run only once per process, because their values live in
 * static fields. It ends by starting localService when the check finds none.
 */
package com.brilanex.app85661;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dtr.zxing.utils.BeepManager;
import com.brilanex.mqq.CaptureActivity;
import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.RefreshableView;
import com.brilanex.mqq.Tool;

@SuppressLint("NewApi")
public class MainActivity extends CodingoneActivity {


	@Override
	public void onCreate(Bundle icicle) {
		// Keys are filled only while WEIXINAPPID is still null, so later activities in the same
		// process keep the first values; they are assigned before super.onCreate so the base class
		// already sees them filled.
		if (CodingoneMain.WEIXINAPPID == null) {
			CodingoneMain.WEIXINAPPID = "YOUR_WEIXIN_APP_ID";
			CodingoneMain.QQAPPID = "YOUR_QQ_APP_ID";
			CodingoneMain.WEIBOAPP_KEY = "YOUR_WEIBO_APP_KEY";
			CodingoneMain.WEIBOAPP_URL = "http://redirect.example";

			CodingoneMain.ALIPAYAPP_KEY = "YOUR_ALIPAY_APP_ID";
			CodingoneMain.ALIPAY_PARTNER = "";
			CodingoneMain.ALIPAY_SELLER = "";
			CodingoneMain.ALIPAY_RASPKCS8 = "";
			CodingoneActivity.app_version="1.11";
			CodingoneMain.app_id = "85661";
			CodingoneMain.app_name = "计程速递";
			isfree=false;
		}
		super.onCreate(icicle);

		beforeOnCreate(icicle);
		// Ids from this app's generated R class are copied into static fields of the shared
		// library classes so those classes can use this app's layouts, drawables and animations;
		// pull_image_id still being 0 shows the copy has not yet happened.
		if (RefreshableView.pull_image_id == 0) {
			// 初始化资源R.id
			Tool.resources = getResources();
			Tool.pkgName=getPackageName();
			RefreshableView.pull_image_id = R.drawable.pull_refresh_arrow;
			Tool.Rdrawableic_launcher = R.drawable.ic_launcher;
			CaptureActivity.restart_preview = R.id.restart_preview;
			CaptureActivity.capture_scan_line = R.id.capture_scan_line;
			CaptureActivity.activity_capture = R.layout.activity_capture;
			CaptureActivity.capture_preview = R.id.capture_preview;
			CaptureActivity.capture_container = R.id.capture_container;
			CaptureActivity.capture_crop_view = R.id.capture_crop_view;
			CaptureActivity.button_back = R.id.button_back;
			ANI_FADE_IN = R.anim.fade_in;
			ANI_FROM_BOTTOM_IN = R.anim.from_bottom_in;
			ANI_FROM_TOP_IN = R.anim.from_top_in;
			ANI_FROM_LEFT_IN = R.anim.from_left_in;
			ANI_FROM_RIGHT_IN = R.anim.from_right_in;
			ANI_FROM_LEFT_OUT = R.anim.from_left_out;
			ANI_FROM_RIGHT_OUT = R.anim.from_right_out;
			ANI_HOLD = R.anim.hold;
			view_vp_textview = R.layout.view_vp_textview;
			view_vp_item = R.layout.view_vp_item;
			view_vp_img_photo_view = R.id.img_photo_view;
			view_vp_img_photo_view_pb = R.id.img_photo_view_pb;
			logo_img_id = R.drawable.yhlogo;
			progressDialogLayout = R.layout.dialog;
			progressDialogLayout_style = R.style.progress_dialog;
			progressDialogLayout_tetview = R.id.id_tv_loadingmsg;
			BeepManager.beep=R.raw.beep;
		}
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19) on, hence the version guard.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			WindowManager.LayoutParams attributes =   getWindow().getAttributes();  
			// translucent status bar, for each window
			attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			getWindow().setAttributes(attributes);  
		}
		String intentstr = getIntent().getStringExtra("ACTIVITY_INTENT");
		transdata = getIntent().getStringExtra("ACTIVITY_TRANSDATA");
		boolean _isroot = getIntent().getBooleanExtra(
				"ACTIVITY_INTENT_ISROOT", false);
		// A missing ACTIVITY_INTENT extra or an explicit ISROOT true makes this a root page. A
		// plain launcher start has no extras: intentstr is null and _isroot false, so isroot and
		// then ismainroot become true; a start carrying ACTIVITY_INTENT with ISROOT true sets
		// isroot but leaves ismainroot untouched.
		if (intentstr == null || _isroot == true) {
			isroot = true;
		}
		if (_isroot == false && isroot == true) {
			ismainroot = true;
		}
		// Only the main root keeps its current theme; every other page switches to AppNormalTheme
		// before tellToInitPage builds it.
		if (!ismainroot) {
			setTheme(R.style.AppNormalTheme);
		}
		tellToInitPage(intentstr);
		
		if (localService.me==null) {
			startService(new Intent(this, localService.class));
		}
	}
}
