/*
 * Turns a JSON scene description, chosen by a key, into a stack of native views inside a
 * full-window container. Most of those views are CodingoneWebView pages, placed at computed pixel
 * offsets. The expected order of calls is beforeOnCreate, which unpacks assets, reads the session
 * and parses the scenes, and then tellToInitPage. That call loads the scene into jbo, builds the
 * container through initRootView and lays out each slot through initWebViews and toCreateView.
 * Later calls from pages open, swap, hide or remove views and slide side menus, all tracked in
 * per-activity maps keyed by scene strings. Static fields carry display metrics, file paths and
 * the waiting page across activity instances, and activity results such as logins, scans and
 * photos go back to that page as JavaScript calls.
 */
package com.brilanex.mqq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.brilanex.photoview.PhotoView;
import com.brilanex.photoview.PhotoViewAttacher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity that builds its whole interface at run time from the parsed scene JSON; it receives
 * share responses through IWeiboHandler.Response, whose callback here does nothing.
 */
@SuppressLint("InlinedApi")
public class CodingoneActivity extends Activity implements IWeiboHandler.Response {
	public static String TAG = "CodingoneActivity";
	/**
	 * Parsed form of base_html, built once in beforeOnCreate while it is null; setting it back to
	 * null forces a re-parse on the next start.
	 */
	public static JSONObject changejson = null; //转换数据
	public static JSONObject root_changejson = null;
	/**
	 * Directory, ending in a slash, that holds the unpacked app files (VERSION, INDEXSENCE,
	 * CDO_SESSION, page files and temporary photos); it is derived from the parent of the
	 * CDO_UI/VERSION path and replaced by a per-app folder in preview mode.
	 */
	public static String base_href = null;
	public static String base_html = null;
	public static final String ACTIVITY_INTENT = "ACTIVITY_INTENT"; //意图
	public static final String ACTIVITY_INTENT_ISROOT = "ACTIVITY_INTENT_ISROOT"; //意图是否是根
	public static final String ACTIVITY_TRANSDATA = "ACTIVITY_TRANSDATA"; //传送数据
	public static final String ACTIVITY_WINDOWNAME = "ACTIVITY_WINDOWNAME"; //窗口名
	public static boolean needGrowingioLog = false;
	public static String app_version = "1.0";
	/**
	 * Screen size in pixels and scaledDensity, measured once by initWebViews while
	 * DISPLAY_SCREEN_HEIGHT is 0 and then shared by every instance; the width and height are
	 * swapped there for landscape scenes.
	 */
	public static int DISPLAY_SCREEN_HEIGHT = 0;
	public static int DISPLAY_SCREEN_WIDTH = 0;	
	public static float DISPLAY_SCALE = 0;
	/**
	 * Status bar height in pixels; while it is 0 and a status bar is shown, building the page is
	 * retried until a non-zero value is found.
	 */
	public static int DISPLAY_y_p = 0; 
	public static int APP_LANGUAGE = 0;
	/**
	 * The page that started a login, scan or photo request, and the token it waits on;
	 * extendResumeJS and the photo and scan results in onActivityResult write back to this page.
	 */
	public static CodingoneWebView from_cdwebview = null;
	public static String from_cdwebview_yzm;
	
	public static final int ACTIVITY_RESULT_QRCODE = 9;
	public static final int ACTIVITY_RESULT_PHOTO_REQUEST_CAREMA = 11;// 拍照获取图片
	public static final int ACTIVITY_RESULT_PHOTO_REQUEST_GALLERY = 12;// 从相册获取图片
	public static final int ACTIVITY_RESULT_PHOTO_REQUEST_MORE = 14;// 多图获取图片
	protected static final int ACTIVITY_RESULT_PHOTO_REQUEST_CAREMA_MORE = 15;// 拍照获取图片-多图
	public static final int ACTIVITY_RESULT_PHOTO_REQUEST_CUT = 13;// 结果
	public static final int ACTIVITY_RESULT_OPEN_Bluetooth = 9941;
	
	
	/**
	 * When 0, camera and gallery photos go back to the page straight away; any other value first
	 * sends them through the system crop screen.
	 */
	public static int ACTIVITY_RESULT_PHOTO_NEED_CUT = 0;
	
	/**
	 * Layout and view resource ids used by the picture gallery and dialogs; they are ints set from
	 * outside, so each must be assigned before the matching view is inflated.
	 */
	public static int view_vp_item;
	public static int view_vp_img_photo_view;
	public static int view_vp_img_photo_view_pb;
	public static int view_vp_textview;
	
	public static int progressDialogLayout;
	public static int progressDialogLayout_style;
	public static int progressDialogLayout_tetview;
	
	protected static int logo_img_id;
	
	protected static int anim_top_in;
	protected static int anim_top_out;
	protected static int anim_bottom_in;
	protected static int anim_bottom_out;
	
	
	
	/**
	 * Animation resource ids, all 0 until assigned elsewhere.
	 */
	public static int ANI_FADE_IN = 0;
	public static int ANI_FROM_RIGHT_IN = 0;
	public static int ANI_FROM_LEFT_OUT = 0;
	public static int ANI_FROM_BOTTOM_IN = 0;
	public static int ANI_FROM_LEFT_IN = 0;
	public static int ANI_FROM_RIGHT_OUT = 0;
	public static int ANI_FROM_TOP_IN = 0;
	public static int ANI_HOLD = 0;

	
	/**
	 * isfree or isview shows the corner logo; isview also marks preview mode, which loads pages
	 * from base_href instead of the assets and turns on strict-mode checks and WebView debugging.
	 */
	public static boolean isfree = true;
	public static boolean isview = false;
	protected String launchUrl;
	public int DISPLAY_HEIGHT = 0;
	public int DISPLAY_WIDTH = 0;
	/**
	 * Full-window container that carries the status-bar colour; root is placed inside it below the
	 * status bar and holds the page views, and side menus are added behind root.
	 */
	public RelativeLayout mainroot = null; //状态栏背景
	public RelativeLayout root = null; //根
	public CodingoneWebView chat_cdwebview = null; //聊天用
	public CodingoneWebView chat_tool_cdwebview = null;
	public CodingoneWebView share_tool_cdwebview = null;
	public int chat_always = 1;
	/**
	 * Maps that track created views: localWebMap by page key to web view, localIndexMap by 1-based
	 * layout slot, localOpenMap and localOpenGroupMap by opened-view id to view and group,
	 * localMenuMap by menu uuid, localTMMap for views with transparent backgrounds, and
	 * lastOpenMap by group and uuid to the last opened id.
	 */
	public HashMap localWebMap = new HashMap();
	public HashMap localIndexMap = new HashMap();
	public HashMap localOpenMap = new HashMap();
	public HashMap localOpenGroupMap = new HashMap();
	public HashMap localMenuMap = new HashMap();
	public HashMap localTMMap = new HashMap();
	public HashMap lastOpenMap = new HashMap();
	public Map openMap = new HashMap();
	public boolean isroot = false;
	public boolean ismainroot = false;
	public String transdata = null;
	protected int restHeight = 0;
	protected int beginHeight = 0;
	protected boolean isLandscape = false; //是否横屏
	public LogImageView logoimageView = null; 
	/**
	 * isshowztl is true when the scene gives a status-bar colour; hasshowkeyboard stays true once
	 * the soft keyboard has been seen, so that later zero heights are still reported.
	 */
	boolean isshowztl = true;
	boolean hasshowkeyboard = false;
	int mainrootcolor = 0; 
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String orders=msg.getData().getString("pagekey");
			initWebViews(orders);
		}
	};
	

	/**
	 * Must run before any content is set, because requestFeature has to come before
	 * setContentView; it prepares the static paths, session and scene JSON, and each step runs
	 * only while its value is still null, so later activities reuse the results.
	 */
	public void beforeOnCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		CodingoneMain.acxt = this;
		if (base_href == null) {
			String path = CodingoneMain.getFilePath("CDO_UI/VERSION");
			File _f = new File(path);
			base_href = _f.getParent() + "/";
		}
		// The session id and page base URL are read from files under base_href the first time
		// only.
		if (CodingoneWebView.Codingone_SESSION == null) {
			CodingoneWebView.Codingone_SESSION = Tool.readFileToString(base_href + "CDO_SESSION");
		}
		if (CodingoneWebView.basehref == null) {
			CodingoneWebView.basehref = Tool.readFileToString(base_href + "CDO_PROP/basehref");
		}
		if (base_html == null) {
			try {
				File _fv = new File(base_href + "VERSION");
				// When the stored VERSION file is missing or differs from app_version, the whole
				// directory is cleared and the default start-scene key and the version marker are
				// copied again from the assets.
				if (!_fv.exists() || !app_version.equals(Tool.readStreamToString(new FileInputStream(_fv)))) {
					Tool.clearDir(_fv.getParent());
					Tool.copyFile(getAssets().open("app/INDEXSENCE"), base_href + "INDEXSENCE");
					Tool.copyFile(getAssets().open("app/VERSION"), base_href + "VERSION");
				}
				base_html = Tool.readStreamToString(getAssets().open("app/sences"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An empty session file yields the default session "0@" followed by the device id.
		if ("".equals(CodingoneWebView.Codingone_SESSION)) {
			CodingoneWebView.Codingone_SESSION = ("0@" + Tool.deviceid(this));//默认sessionid
		} 
		if (changejson == null) {
			// The scene text is parsed into changejson, and root_changejson keeps that first
			// parse; a parse failure only prints the stack trace and leaves both null.
			try {
				JSONTokener jtk = new JSONTokener(base_html);
				changejson = (JSONObject)jtk.nextValue();
				root_changejson = changejson;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void initRootView(String key) throws JSONException {
		if (mainroot ==  null) {
			//隐藏虚拟按键 
			ViewConfiguration config = ViewConfiguration.get(this);//获取ViewConfiguration 
	        boolean menuKey = config.hasPermanentMenuKey();//检查该设备有没有一个物理菜单键，以确定要不要使用虚拟的menu键 
	        boolean backKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	        // The navigation bar is hidden only on devices with no permanent menu key but with a
	        // back key.
	        if (!menuKey && backKey) {//没有物理菜单键,并且有BACK键(它是最标准的android系统必备按钮之一)
	            View decorView = getWindow().getDecorView();//首先通过getWindow().getDecorView()获取DecorView，DecorView继承自View
	            int uiOptions = decorView.getSystemUiVisibility(); //获取系统UI可见性
	            int newuiOptions = uiOptions;
	            newuiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;//设置系统UI可见性
	            if (newuiOptions != uiOptions) {//更新系统UI可见性
	                decorView.setSystemUiVisibility(newuiOptions);
	            }
	        }       
			String ztlbjs = null;
			if (jbo.has("ztlbjs")) {
				ztlbjs = jbo.getString("ztlbjs");
			}
			// A non-empty ztlbjs is a hex colour without '#'; on KitKat and above the status bar
			// becomes translucent and mainroot takes that colour, so it shows behind the bar,
			// while no colour means full screen.
			if (ztlbjs != null && !"".equals(ztlbjs)) {
				isshowztl = true;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					WindowManager.LayoutParams winParams = getWindow().getAttributes();
					final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
					winParams.flags |= bits;
					getWindow().setAttributes(winParams);
					mainrootcolor = Color.parseColor("#" + ztlbjs);
				}
			} else {
				isshowztl = false;
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			mainroot = new Mainlayout(this);
			mainroot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// A main-root screen starts fully transparent and is made visible 1288 ms after its
			// views are built in initWebViews.
			if (ismainroot) {
				mainroot.setAlpha(0);
			}
			setContentView(mainroot);
			if (mainrootcolor != 0) {
				mainroot.setBackgroundColor(mainrootcolor);
			}
			mainroot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
				    mainroot.getWindowVisibleDisplayFrame(r);
				    int screenHeight = mainroot.getRootView().getHeight();	    
				    int heightDifference = screenHeight - r.bottom;
				    if (DISPLAY_SCALE != 0) {
				    	heightDifference = (int) (heightDifference / DISPLAY_SCALE);
				    }
				    if ((heightDifference == 0 && hasshowkeyboard) || heightDifference > 100) {
				    	hasshowkeyboard = true;
				    	final int intgd = heightDifference;
				    	// Every tracked web view is resumed, and the visible ones get a
				    	// "cdo_keyboard" event carrying the scaled gap as a string, for example
				    	// "300" or "0".
				    	CodingoneActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (Object obj : localWebMap.entrySet()) {  
									Map.Entry ev = (Map.Entry) obj;
								    CodingoneWebView wv = (CodingoneWebView)ev.getValue();
								    wv.onResume();
								    if (wv.getVisibility() == View.VISIBLE) {
								    	wv.trigger("cdo_keyboard", ""+intgd);
								    }
								}
							}				    		
				    	});
				    }
				}
			});
		}
	}

	// 开启WebView远程调试
	@SuppressLint("NewApi")
	public void to_tswebview() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
  		  WebView.setWebContentsDebuggingEnabled(true);
    	}
	}
	
	/**
	 * The logo badge is 30 scaled units square, sits 40 units from the top and right edges, and is
	 * brought to the front; it is added at most once, because logoimageView is only created while
	 * null.
	 */
	public void addLogo() {
		if (isview) {
			to_tswebview();
		}
		if((isfree || isview) && logoimageView == null) {
			logoimageView = new LogImageView(this);
			int logosize = (int)(30*DISPLAY_SCALE);
			int jlosize = (int)(40*DISPLAY_SCALE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(logosize, logosize);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = jlosize;
			layoutParams.rightMargin = jlosize;
			logoimageView.setLayoutParams(layoutParams);
			logoimageView.height = logosize;
			logoimageView.width = logosize;
			logoimageView.setImageResource(logo_img_id);
			mainroot.addView(logoimageView);
			mainroot.bringChildToFront(logoimageView);
		}		
	}
	
	/**
	 * Entry point for building a scene; a null key falls back to the start-scene key stored in the
	 * INDEXSENCE file.
	 */
	public void tellToInitPage(String key) {
		if (isview) {
	        // Preview mode only: disk and network access on the main thread is logged, and leaked
	        // closeables or SQLite objects end the process.
	        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
	        .detectDiskReads()
	        .detectDiskWrites()
	        .detectNetwork()   // 这里可以替换为detectAll() 就包括了磁盘读写和网络I/O
	        .penaltyLog()
	        .build());
	          StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	          .detectLeakedSqlLiteObjects()
	          .detectLeakedClosableObjects()
	          .penaltyLog()
	          .penaltyDeath()
	          .build()); 
	    }
		if (key == null) key = Tool.readFileToString(base_href + "INDEXSENCE");
		try {
			// The scene is loaded only while jbo is null. A "local" value other than "1" means
			// landscape, and if the activity is not landscape yet, it requests landscape and stops
			// here without building anything.
			if (jbo == null) {
				jbo = Tool.getJBO(key);
				String local = jbo.getString("local");
				isLandscape = !"1".equals(local);
				if (isLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
					return;
				}
			}
			initRootView(key);
			// With a status bar shown and its height still unknown, the build is posted through
			// handler 10 ms later; otherwise it runs now.
			if (isshowztl && DISPLAY_y_p == 0) {
				Bundle bddata = new Bundle();
				bddata.putString("pagekey",key);
				Message m = new Message();
				m.setData(bddata);
				handler.sendMessageDelayed(m, 10);
			} else {
				initWebViews(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//加载一个文件并初始化
	@SuppressLint("NewApi") 
	protected void initWebViews(String key) {
		try {
			if (DISPLAY_SCREEN_HEIGHT == 0) {
				if (CodingoneActionHelper.cachemap == null) {
					CodingoneActionHelper.cachemap = new HashMap();
				}
				// getSize and scaledDensity are read only while DISPLAY_SCREEN_HEIGHT is 0, so
				// these static values are shared by later activities; the launch log is sent at
				// the same moment, once per process.
				Display display = getWindowManager().getDefaultDisplay();
				Point outSize = new Point();
				display.getSize(outSize);
				DISPLAY_SCREEN_HEIGHT = outSize.y;
				DISPLAY_SCREEN_WIDTH = outSize.x;
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				DISPLAY_SCALE = dm.scaledDensity;
				CodingoneActionHelper.upload_log("CDO_Launch", null, this);
			}
			if (isshowztl && DISPLAY_y_p == 0) {
				// The top of the visible frame gives the status-bar height; if that is 0, the
				// framework's status_bar_height dimension is looked up by reflection, and any
				// exception there is printed and leaves the value at 0.
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				DISPLAY_y_p = frame.top;
				// statusBarHeight是上面所求的状态栏的高度  
				if (DISPLAY_y_p == 0) {
					try {
						Class<?> c = Class.forName("com.android.internal.R$dimen");
						Object obj = c.newInstance();
						Field field = c.getField("status_bar_height");
						int x = Integer.parseInt(field.get(obj).toString());
						DISPLAY_y_p = getResources().getDimensionPixelSize(x);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (DISPLAY_y_p == 0) {
					tellToInitPage(key);
					return;
				}
			}
			// The stored screen size comes from the orientation at first measure, so a landscape
			// scene swaps width and height; for example, 1080x1920 becomes 1920 wide and 1080
			// tall.
			if (isLandscape) {
				DISPLAY_WIDTH = DISPLAY_SCREEN_HEIGHT;
				DISPLAY_HEIGHT = DISPLAY_SCREEN_WIDTH;
			} else {
				DISPLAY_WIDTH = DISPLAY_SCREEN_WIDTH;
				DISPLAY_HEIGHT = DISPLAY_SCREEN_HEIGHT;
			}
			restHeight = DISPLAY_HEIGHT;
			if (isshowztl) {
				DISPLAY_HEIGHT = restHeight = DISPLAY_HEIGHT - DISPLAY_y_p;
			}
			root = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DISPLAY_WIDTH, restHeight);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// On KitKat and above the status bar is translucent, so root is pushed down by its
			// height, and DISPALY_MAINTOP keeps that offset for the menus.
			if (isshowztl && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				layoutParams.topMargin = DISPALY_MAINTOP = DISPLAY_y_p;
			} else {
				layoutParams.topMargin = 0;
			}
			layoutParams.leftMargin = 0;
			root.setLayoutParams(layoutParams);
			root.setBackgroundColor(Color.WHITE);
			root.setGravity(Gravity.TOP);
			root.invalidate();
			
			JSONArray layout = jbo.getJSONArray("layout");
			int layoutlen = layout.length();
			// First pass over the slots: a height above 1 is in scaled units, a height in (0, 1]
			// is a fraction of DISPLAY_HEIGHT, and anything else means "the rest". For example,
			// with DISPLAY_HEIGHT 1800 and scale 3, the heights [50, 0.1, 0] give 150, 180 and the
			// marker -1, and restHeight ends at 1800 - 150 - 180 = 1470.
			for (int i=0;i < layoutlen;i ++) {
				JSONObject jbp = (JSONObject)layout.get(i);
				double height = jbp.getDouble("height");
				if (height > 1) {
					height = height * DISPLAY_SCALE;
					jbp.put("realheight", (int)height);
				} else if (height > 0) {
					height = height * DISPLAY_HEIGHT;
					jbp.put("realheight", (int)height);
				} else {
					jbp.put("realheight", VIEWHEIGHT_MATCH_PARENT);
				}
				// The raw height is compared here, so a raw 0 takes nothing from restHeight and
				// only a raw -1 is skipped.
				if (height != VIEWHEIGHT_MATCH_PARENT) {
					restHeight -= (int)height;
				}
			}
			boolean cdoappend = jbo.has("CDO_APPEND");
			// Second pass builds each slot with the top offsets running on from beginHeight (0,
			// 150 and 330 in the example above) and passes the scene's CDO_APPEND value down to
			// each slot. The tag {rect, uuid, group, sid} is the shape that prepareWebView and
			// openWebView also use, and slots are indexed from 1 for changeLayout.
			for (int i=0;i < layoutlen;i ++) {
				JSONObject jbp = (JSONObject)layout.get(i);
				if (cdoappend) {
					jbp.put("CDO_APPEND",jbo.get("CDO_APPEND"));
				}
				int height = jbp.getInt("realheight");
				if (height == VIEWHEIGHT_MATCH_PARENT) {
					height = restHeight;
				}
				View theview = toCreateView(key,jbp,DISPLAY_WIDTH,beginHeight,height,root,0,0);
				Object[] os = {new int[]{0,beginHeight,DISPLAY_WIDTH,height},null,null,null};
				theview.setTag(os);
				localIndexMap.put(localIndexMap.size() + 1 ,theview);
				beginHeight += height;
			}
			mainroot.addView(root); 
			if (ismainroot) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
				   @Override
				   public void run() {
					   CodingoneActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							   mainroot.setAlpha(255);				
						}				
					   });
				   }			
				}, 1288L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		addLogo();
	}
	
	
	public int image_view_index = 0;
	private JSONArray picUrls ;
	private JSONObject curPic;
	TextView picTit;
	TextView picDesc;
	TextView picPage;
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	
	/**
	 * Builds a swipeable picture gallery inside imgroot from a JSON array of objects with "pic",
	 * "tit" and "desc". The title, a page counter such as "1/5" and the description sit over a
	 * ViewPager whose pages load images through the image loader; any exception, including an
	 * empty array, prints the stack trace and returns null.
	 */
	protected View createImageView(String picres,final int beginheight,int viewHeight,final String color,
			RelativeLayout imgroot) {
		try {
			JSONTokener jtk = new JSONTokener(picres);
			picUrls = (JSONArray)jtk.nextValue();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = beginheight;
			layoutParams.leftMargin = 0;
			final String bgcolor = color;
			imgroot.setLayoutParams(layoutParams);
			setbgcolor(imgroot,color,null);
			
			ViewPager vp = new ViewPager(this);
			RelativeLayout.LayoutParams vplayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			vplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			vplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			vplayoutParams.topMargin = 0;
			vplayoutParams.leftMargin = 0;
			vp.setLayoutParams(vplayoutParams);
			imgroot.addView(vp);
			
			picTit = new TextView(this);
			RelativeLayout.LayoutParams tplayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			tplayoutParams.bottomMargin = 250;
			tplayoutParams.leftMargin = 0;
			tplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			picTit.setTextColor(Color.parseColor("#ffffff"));
			picTit.setTextSize(18);
			picTit.setLayoutParams(tplayoutParams);
			picTit.setGravity(Gravity.CENTER);
			imgroot.addView(picTit);
			
			picPage = new TextView(this);
			RelativeLayout.LayoutParams pplayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pplayoutParams.bottomMargin = 250;
			pplayoutParams.rightMargin = 10;
			pplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			picPage.setTextColor(Color.parseColor("#ffffff"));
			picPage.setTextSize(14);
			picPage.setLayoutParams(pplayoutParams);
			picPage.setGravity(Gravity.CENTER);
			imgroot.addView(picPage);
			
			picDesc = (TextView)getLayoutInflater().inflate(view_vp_textview, null);
			RelativeLayout.LayoutParams dplayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			dplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dplayoutParams.topMargin = 10;
			dplayoutParams.leftMargin = 10;
			dplayoutParams.rightMargin = 10;
			picDesc.setLayoutParams(dplayoutParams);
			picDesc.setTextColor(Color.parseColor("#ffffff"));
			picDesc.setTextSize(14);
			picDesc.setGravity(Gravity.TOP | Gravity.START);
			picDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
			
			curPic = picUrls.getJSONObject(0);
			picTit.setText(curPic.getString("tit"));
			picPage.setText("1/"+picUrls.length());
			picDesc.setText(curPic.getString("desc"), BufferType.SPANNABLE);
			imgroot.addView(picDesc);
			// On each page change, the title, description and counter are refreshed from the array
			// entry at that position, for example "3/5" for position 2.
			vp.setOnPageChangeListener(new OnPageChangeListener() {

	            @Override
	            public void onPageSelected(int position) {
	            	try {
						curPic = picUrls.getJSONObject(position);
						picTit.setText(curPic.getString("tit"));
						picPage.setText((position+1)+"/"+picUrls.length());
						picDesc.setText(curPic.getString("desc"), BufferType.SPANNABLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
				
	            @Override
	            public void onPageScrolled(int arg0, float arg1, int arg2) {
	            	
	            }
				
	            @Override
	            public void onPageScrollStateChanged(int arg0) {
	            	
	            }

	        });
			
			// The loader caches in memory and on disk, and it is initialised with the default
			// configuration on each gallery build.
			imageLoader = ImageLoader.getInstance();
			imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			
			
			vp.setPageMargin(30);
            vp.setAdapter(new PagerAdapter() {

				@Override
				public int getCount() {
					return picUrls == null ? 0 : picUrls.length();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					try {
						curPic = picUrls.getJSONObject(position);
						String picUrl = curPic.getString("pic");
						View view = getLayoutInflater().inflate(view_vp_item, null);
						setbgcolor(view,bgcolor,null);
						final PhotoView photoView= (PhotoView) view.findViewById(view_vp_img_photo_view);
						
						final ProgressBar pb = (ProgressBar) view.findViewById(view_vp_img_photo_view_pb);

			            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			                @Override
			                public void onPhotoTap(View view, float x, float y) {
			                }
			            });
			            
			            imageLoader.loadImage(picUrl, imageOptions, new ImageLoadingListener() {
			                 @Override
			                 public void onLoadingStarted(String arg0,View arg1) {
			                	 pb.setVisibility(View.VISIBLE);
			                 }
			                 @Override
			                 public void onLoadingFailed(String imageUri,View view,
			                                             FailReason failReason) {
			                     Toast.makeText(CodingoneActivity.this, "图片加载异常", Toast.LENGTH_SHORT).show();
			                 }
			                 @Override
			                 public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage) {
			                	 pb.setVisibility(View.GONE);
			                     photoView.setImageBitmap(loadedImage);
			                 }
			                 @Override
			                 public void onLoadingCancelled(String arg0,View arg1) {
			                                  
			                 }
						});
						
						container.addView(view);
			            return view;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
            // Starts on image_view_index, which a cached gallery address of the form
            // "index@address" can set in toCreateView.
            vp.setCurrentItem(image_view_index);
		} catch (Exception e) {
			e.printStackTrace();
			imgroot = null;
		}
		return imgroot;
	}
	
	
	@SuppressLint("NewApi") 
	protected View createSwipRefreshWebView(String url,int viewWidth,int beginheight,int viewHeight,
			final String color,String pagekey,final RelativeLayout subroot,int hardware,int leftMargin,String append) {
		RefreshableView srl = new RefreshableView(this);
		CodingoneWebView view = new CodingoneWebView(this);
		view.append = append;
		view.screen_top = (int) (beginheight / DISPLAY_SCALE);
		view.screen_height = (int) (DISPLAY_HEIGHT / DISPLAY_SCALE);
 	    final int viewid = CodingoneMain.viewId++;
 	    if (hardware == 2) {
 	    	view.setLayerType(View.LAYER_TYPE_NONE, null);
 	    } else if (hardware == 1 || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
 	    	view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
 	    } else {
 	    	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
 	    }
 	    view.initIfNecessary(viewid,new CodingoneActionHelper(viewid,this,view),viewWidth,viewHeight,hardware);
 	    // When the background is an image, setbgcolor returns true and the web view is made
 	    // transparent, so the container carries the image; otherwise only the web view gets the
 	    // colour, and a transparent container is recorded in localTMMap under pagekey.
 	    if(setbgcolor(srl,color,pagekey)) {
 	    	setbgcolor(view,color,pagekey);
 	    	setbgcolor(srl,color,null);
 	    } else {
 	    	setbgcolor(view,color,null);
 	    }
		srl.setId(viewid);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.topMargin = beginheight;
		layoutParams.leftMargin = leftMargin;
		srl.setLayoutParams(layoutParams);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		subroot.addView(srl);
		srl.addView(view);
		view.loadUrl(url);
		view.setSwipeRefreshLayout(srl);
		view.superview = srl;
		view.mainurl = url;
		// The refresh container calls back into the web view with its view id, and the web view
		// keeps the container as superview.
		srl.setOnRefreshListener(view,viewid);
		localWebMap.put(pagekey,view);
		view.S_L = pagekey;
		return srl;
	}
	
	@SuppressLint("NewApi") 
	protected View createWebView(String url,int viewWidth,int beginheight,int viewHeight,final String color,
			String pagekey,final RelativeLayout subroot,int hardware,int leftMargin,String append) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.topMargin = beginheight;
		layoutParams.leftMargin = leftMargin;
		View thev;
		if (url == null) {
			RelativeLayout layout = new RelativeLayout(this);
			thev = layout;
			layout.setLayoutParams(layoutParams);
 	    	setbgcolor(thev,color,null);
 	    	subroot.addView(layout);
		} else {
	 	    final int viewid = CodingoneMain.viewId++;
	 	    CodingoneWebView view = new CodingoneWebView(this);
	 	    view.append = append;
			view.screen_top = (int) (beginheight / DISPLAY_SCALE);
			view.screen_height = (int) (DISPLAY_HEIGHT / DISPLAY_SCALE);
	 	    if (hardware == 2) {
	 	    	view.setLayerType(View.LAYER_TYPE_NONE, null);
	 	    } else if (hardware == 1 || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
	 	    	view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	 	    } else {
	 	    	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	 	    }
	 	    view.initIfNecessary(viewid,new CodingoneActionHelper(viewid,this,view),viewWidth,viewHeight,hardware);
	 	    view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	 	    thev = view;
	 	    // For an "@asset" or "http" background, the web view is made transparent and moved
	 	    // into a wrapper of the same size that takes the slot position and shows the image;
	 	    // superview points at that wrapper.
	 	    if(setbgcolor(view,color,pagekey)) {
	 	    	RelativeLayout spview = new RelativeLayout(this);
	 	    	RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
	 	    	layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	 	    	layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 	    	layoutParams2.topMargin = 0;
	 	    	layoutParams2.leftMargin = 0;
	 	    	view.setLayoutParams(layoutParams2);
	 	    	spview.setLayoutParams(layoutParams);
	 	    	setbgcolor(spview,color,null);
	 	    	spview.addView(view);
	 	    	thev = spview;
	 	    	view.superview = spview;
	 	    } else {
	 	    	view.setLayoutParams(layoutParams);
	 	    }
	 	    subroot.addView(thev);
			view.loadUrl(url);
			view.mainurl = url;
			localWebMap.put(pagekey,view);
			view.S_L = pagekey;
		}
		return thev;
	}

	
	@SuppressLint("NewApi") 
	public boolean setbgcolor(View view,String color,String iswebkey) {
		try {
			if ("transparent".equals(color)) {
				view.setBackgroundColor(Color.TRANSPARENT);
				if (iswebkey != null) {
					localTMMap.put(iswebkey, view);
				}
			} else if (color.startsWith("@")) {
				String assetName = color.substring(1);
				if (iswebkey != null) {
					view.setBackgroundColor(Color.TRANSPARENT);
					return true;
				} else {
					view.setBackground(decodeFile(getAssets().open("app/"+assetName)));
				}
			} else if (color.startsWith("http")) {
				if (iswebkey != null) {
					view.setBackgroundColor(Color.TRANSPARENT);
					return true;
				}
				view.setBackgroundColor(Color.TRANSPARENT);
				// the picture is fetched off the main thread and shown on it
				final View bgview = view;
				Tool.downloadUrl(color, new Tool.FileGetListener() {
					@Override
					public void onSuccess(final String str) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (str != null) {
									try {
										bgview.setBackground(decodeFile(new FileInputStream(str)));
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}, null, null);
			} else {
				view.setBackgroundColor(Color.parseColor("#"+color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	@SuppressLint("NewApi") 
	private Drawable decodeFile(InputStream inputStream) {
		Drawable drawable = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();		
			options.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream,null,options);
			inputStream.close();
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(bitmap);
			drawable = iv.getDrawable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Returns the view for a scene key, building it hidden if needed. With a uuid, it is cached in
	 * localOpenMap under uuid + "CDO_CDO" + key, together with its group; without one, it is
	 * looked up in localWebMap under key_id, the same key toCreateView registers, and not cached
	 * again. Failures return null.
	 */
	public View prepareWebView(String uuid,String group,String key,int left,int top,int width,int height) {
		try {
			JSONObject jbp = Tool.getJBP(key,0);
			String tid = jbp.getString("id");
			String sid = null;
			View view = null;
			if (uuid != null) {
				String psid = uuid + "CDO_CDO";
				sid = psid+key;
				view = (View)localOpenMap.get(sid);
			} else {
				view = (View)localWebMap.get(key+"_"+tid);
			}
			if (view == null) {
				view = toCreateView(key,jbp,width,top,height,root,0,left);
				Object[] os = {new int[]{left, top, width, height},uuid,group,sid};
				view.setTag(os);
				if (sid != null) {
					localOpenMap.put(sid, view);
					localOpenGroupMap.put(sid, group);
				} 
				view.setVisibility(View.INVISIBLE);
			}
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes every opened view whose group equals viewgroup; the keys are copied first so the
	 * maps can be changed while looping.
	 */
	public void emptyWindowGroup(String viewgroup) {
		ArrayList<String> webk = new ArrayList<String>();
		for (Object obj : localWebMap.entrySet()) {  
			Map.Entry ev = (Map.Entry) obj;
		    String tkey = (String)ev.getKey();
		    webk.add(tkey);
		}
		ArrayList<String> openk = new ArrayList<String>();
		for (Object obj : localOpenMap.entrySet()) {  
			Map.Entry ev = (Map.Entry) obj;
		    String tkey = (String)ev.getKey();
		    openk.add(tkey);
		}
		for (String tkey : openk) {
			View vw = (View)localOpenMap.get(tkey);
			String tgroup = (String)localOpenGroupMap.get(tkey);
			if (viewgroup.equals(tgroup)) {
				// The part after "CDO_CDO" is the scene key, and every web page registered under a
				// key starting with it is dropped from localWebMap before the view leaves root.
				String ssarr[] = tkey.split("CDO_CDO");
				String sencekey = ssarr[1];
				for (String tkey1 : webk) {
					if (tkey1.startsWith(sencekey)) {
						localWebMap.remove(tkey1);
					}
				}
				
				localOpenGroupMap.remove(tkey);
				localOpenMap.remove(tkey);
				root.removeView(vw);
			}
		}
	}
	
	
	@SuppressLint("NewApi") 
	public void openWebView(String uuid,String group,String key,int left,int top,int width,int height) {
		try {
			boolean hasfind = false;
			String sid = null;
			if (uuid != null) {
				String psid = uuid + "CDO_CDO";
				sid = psid+key;
				for (Object obj : localOpenMap.entrySet()) {  
					Map.Entry ev = (Map.Entry) obj;
				    String tkey = (String)ev.getKey();
				    View vw = (View)ev.getValue();
				    String tgroup = (String)localOpenGroupMap.get(tkey);
				    boolean hastlfind = false;
				    if (tkey.equals(sid)) {
				    	vw.layout(left, top, left + width, top + height);
				    	hastlfind = true;
				    	hasfind = true;
				    }
				    if(!hastlfind && !"cdo_none".equals(group) && group.equals(tgroup) && !tkey.startsWith(psid)) {
				    	String ttuuid = tkey.split("CDO_CDO")[0];
			    		if (tkey.equals(lastOpenMap.get(group+"_"+ttuuid))) {
			    			hastlfind = true;
			    		}
				    }
					// A view being shown again is redrawn and its page gets a "resume" event; for
					// a pull-to-refresh container the event goes to the inner web view.
					if(hastlfind && vw.getVisibility() != View.VISIBLE) {
							vw.setVisibility(View.VISIBLE);
							if (vw instanceof CodingoneWebView) {
								CodingoneWebView wv = (CodingoneWebView)vw;
								wv.invalidate();
								wv.trigger("resume");
							} else if(vw instanceof RefreshableView){
								RefreshableView rel = (RefreshableView)vw;
								if (rel.getChildCount() > 0) {
									CodingoneWebView wvv = (CodingoneWebView)rel.listView;
									wvv.invalidate();
									wvv.trigger("resume");
								}
							}
					} else if(!hastlfind){
						vw.setVisibility(View.INVISIBLE);
					}
				}
			} 
			// No existing view matched, so a new one is built at the rectangle, tagged and
			// registered, and it fades in over 100 ms.
			if (!hasfind) {
				JSONObject jbp = Tool.getJBP(key, 0);
				View subroot = toCreateView(key,jbp,width,top,height,root,0,left);
				int pmm[] = {left, top, width, height};
				Object[] os = {pmm,uuid,group,sid};
				subroot.setTag(os);
				localOpenMap.put(sid, subroot);
				localOpenGroupMap.put(sid, group);
				Animation in = new AlphaAnimation(0.0f, 1.0f);
				subroot.setAnimation(in);
				in.setDuration(100);
				in.startNow();
			}
			// The last opened id is remembered per group and uuid, and transparent overlays are
			// raised so they stay above the new view.
			lastOpenMap.put(group+"_"+uuid, sid);
			uptopTMView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Brings every visible view with a transparent background in front of its siblings and re-lays
	 * out root.
	 */
	public void uptopTMView() {
		//让层次正确
		for (Object obj : localTMMap.entrySet()) {  
			Map.Entry ev = (Map.Entry) obj;
		    View vw = (View)ev.getValue();
		    if(vw.getVisibility() == View.VISIBLE) {
				vw.bringToFront();
				root.requestLayout();
				root.invalidate();
		    }
		}
	}

	
	public int smenutype = 0;
	public View currmenu = null;
	public View currleftmenu = null;
	public int currleftmenulen = 0;
	public View currrightmenu = null;
	public int currrightmenulen = 0;
	
	/**
	 * Returns the side-menu container for uuid, building it on first use: slen pixels wide, full
	 * DISPLAY_HEIGHT, hidden, and added at index 0 of mainroot so it lies behind root. It also
	 * records which side and width are current.
	 */
	public View prepareMenu(String uuid,String stype,String ssence,int slen) {
		View currv = (View)localMenuMap.get(uuid);
		if (currv == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(slen, DISPLAY_HEIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = DISPALY_MAINTOP;
			layoutParams.leftMargin = 0;
			RelativeLayout  subroot = new RelativeLayout(this);
			subroot.setLayoutParams(layoutParams);
			try {
				JSONObject jbp = Tool.getJBP(ssence, 0);
				toCreateView(ssence,jbp,slen,0,DISPLAY_HEIGHT,subroot,0,0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			subroot.setVisibility(View.INVISIBLE);
			mainroot.addView(subroot,0);
			localMenuMap.put(uuid, subroot);
			currv = subroot;
		}
		if ("left".equals(stype)) {
			currleftmenu = currv;
			currleftmenulen = slen;
		} else {
			currrightmenu = currv;
			currrightmenulen = slen;
		}
		return currv;
	}
	
	/**
	 * Toggles a side menu; smenutype is 1 for left and 2 for right. Because a TranslateAnimation
	 * only moves drawing, each onAnimationEnd calls layout to put the menu and root where the
	 * animation left them. For example, with a width of 1080 and slen 600, opening a left menu
	 * ends with the menu at 0..600 and root at 600..1680.
	 */
	public void showMenu(String uuid,String stype,String ssence,int slen) {
		try {
			if (currmenu != null) {
				final View fcurrv = currmenu;
				TranslateAnimation tran_currv;
				TranslateAnimation tran_root;
				// Closing reverses the open direction; root's animation (299 ms) starts the menu's
				// (399 ms) from its onAnimationStart, and at the end root goes back to
				// 0..DISPLAY_WIDTH and the menu is hidden.
				if (smenutype == 1) {
					tran_currv = new TranslateAnimation(0, -slen, 0, 0);
					tran_root = new TranslateAnimation(0, -slen, 0, 0);
				} else {
					tran_currv = new TranslateAnimation(0, slen, 0, 0);
					tran_root = new TranslateAnimation(0, slen, 0, 0);
				}
				
				fcurrv.setVisibility(View.VISIBLE);
				tran_currv.setDuration(399);
				tran_root.setDuration(299);
				

				
				tran_currv.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
				    		
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (smenutype == 1) {
							fcurrv.layout(slen - DISPLAY_WIDTH, DISPALY_MAINTOP,0, DISPLAY_HEIGHT + DISPALY_MAINTOP);
						} else {
							fcurrv.layout(DISPLAY_WIDTH,DISPALY_MAINTOP,DISPLAY_WIDTH*2-slen, DISPLAY_HEIGHT + DISPALY_MAINTOP);
						}
						smenutype = 0;
						fcurrv.clearAnimation(); 
						fcurrv.setVisibility(View.INVISIBLE);
						
					}	
				});
				tran_root.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						fcurrv.startAnimation(tran_currv); 		
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						root.layout(0,DISPALY_MAINTOP,DISPLAY_WIDTH,DISPLAY_HEIGHT + DISPALY_MAINTOP);
						smenutype = 0;
						root.clearAnimation(); 
					}	
				});
				root.startAnimation(tran_root); 
				currmenu = null;
			} else {
				int cmenutype;
				if ("left".equals(stype)) {
					cmenutype = 1;
				} else {
					cmenutype = 2;
				}
				// Opening first places the menu off-screen on its side, then animates it by slen;
				// its start triggers root's 399 ms slide in the same direction.
				final View fcurrv = prepareMenu(uuid, stype, ssence, slen);
				fcurrv.setVisibility(View.VISIBLE);
				TranslateAnimation tran_currv;
				TranslateAnimation tran_root;
				if (cmenutype == 1) {
					fcurrv.layout(slen - DISPLAY_WIDTH,DISPALY_MAINTOP,0, DISPLAY_HEIGHT + DISPALY_MAINTOP);
					tran_currv = new TranslateAnimation(0, slen, 0, 0);
					tran_root = new TranslateAnimation(0, slen, 0, 0);
				} else {
					fcurrv.layout(DISPLAY_WIDTH,DISPALY_MAINTOP,DISPLAY_WIDTH*2 - slen, DISPLAY_HEIGHT + DISPALY_MAINTOP);
					tran_currv = new TranslateAnimation(0, -slen, 0, 0);
					tran_root = new TranslateAnimation(0, -slen, 0, 0);
				}
				smenutype = cmenutype;
				currmenu = fcurrv;
				tran_currv.setDuration(299);
				tran_root.setDuration(399);
				
				tran_currv.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						root.startAnimation(tran_root); 		
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (smenutype == 1) {
							fcurrv.layout(0,DISPALY_MAINTOP,slen, DISPLAY_HEIGHT + DISPALY_MAINTOP);
						} else {
							fcurrv.layout(DISPLAY_WIDTH-slen,DISPALY_MAINTOP,DISPLAY_WIDTH, DISPLAY_HEIGHT + DISPALY_MAINTOP);
						}
						fcurrv.clearAnimation(); 
						
					}	
				});
				tran_root.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {		
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (smenutype == 1) {
							root.layout(slen,DISPALY_MAINTOP,DISPLAY_WIDTH + slen, DISPLAY_HEIGHT + DISPALY_MAINTOP);
						} else {
							root.layout(-slen,DISPALY_MAINTOP,DISPLAY_WIDTH - slen, DISPLAY_HEIGHT + DISPALY_MAINTOP);
						}
						root.clearAnimation(); 
					}	
				});
				fcurrv.startAnimation(tran_currv); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the opened view stored under factionsence + "_" + uuid and hides every other entry in
	 * localOpenMap, including views opened by openWebView. If there is none, it builds one in the
	 * place and height of layout slot flayoutnum (1-based, from localIndexMap); a missing slot
	 * builds nothing.
	 */
	public void changeLayout(String uuid,String factionsence,int flayoutnum) {
		try {
			boolean hasfind = false;
			for (Object obj : localOpenMap.entrySet()) {  
				Map.Entry ev = (Map.Entry) obj;
			    String tkey = (String)ev.getKey();
			    View vw = (View)ev.getValue();
				if (tkey.equals(factionsence+"_"+uuid)) {
					hasfind = true;
					vw.setVisibility(View.VISIBLE);
					if (vw instanceof CodingoneWebView) {
						CodingoneWebView wv = (CodingoneWebView)vw;
						wv.invalidate();
						wv.trigger("resume");
					} else if(vw instanceof RefreshableView){
						RefreshableView rel = (RefreshableView)vw;
						if (rel.getChildCount() > 0) {
							CodingoneWebView wvv = (CodingoneWebView)rel.listView;
							wvv.invalidate();
							wvv.trigger("resume");
						}
					}
				} else {
					vw.setVisibility(View.INVISIBLE);
				}
			} 
			if (!hasfind) {
				View oldview = (View)localIndexMap.get(flayoutnum);
				if (oldview != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)oldview.getLayoutParams();
					localOpenMap.put(factionsence+"_"+uuid, toCreateView(factionsence, Tool.getJBP(factionsence,0), DISPLAY_WIDTH, layoutParams.topMargin, layoutParams.height, root, 0,0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the view for one slot from its "native" type and "nativedata" and adds it to
	 * parentroot at the given offset. The page key uuid = key + "_" + id is used to register web
	 * pages; JSON errors return null.
	 */
	private View toCreateView(String key,JSONObject jbp,int width,int topMargin,int height,RelativeLayout parentroot,int hardware,int leftMargin) {
		try {
			String tnative = jbp.getString("native");
			if (tnative == null) {
				tnative = "";
			}
			String nativedata = jbp.getString("nativedata");
			String bgcolor = jbp.getString("bgcolor");
			String tid = jbp.getString("id");
			String fkey = key;
			String appendstring = null;
			// A CDO_APPEND value is removed from the key as "#value", so the page file name is
			// built without it.
			if (jbp.has("CDO_APPEND")) {
				appendstring = jbp.getString("CDO_APPEND");
				fkey = fkey.replace("#" + appendstring, "");
			}
			String uuid = key+"_"+tid;
			View resultView;
			// A video's nativedata is "autoplay@controls@replay|address", with each flag true when
			// "1". For example, "1@0@1|S/v.mp4" starts looping at once, shows no controls,
			// restarts on completion and plays base_href + "S/v.mp4".
			if ("video".equals(tnative)) {
				String ns[] = nativedata.split("\\|");
				nativedata = ns[1];
				String ns2[] = ns[0].split("@");
				LinearLayout lyo = new LinearLayout(this);
				setbgcolor(lyo,bgcolor,null);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.topMargin = topMargin;
				layoutParams.leftMargin = leftMargin;
				lyo.setLayoutParams(layoutParams);
				parentroot.addView(lyo);
				final CodingoneVideoView vv=new CodingoneVideoView(this);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				vv.setLayoutParams(layoutParams2);
				lyo.addView(vv);
				if (nativedata.startsWith("S/")) {
					nativedata = base_href + nativedata;
				}
				vv.setVideoURI(Uri.parse(nativedata));
				final String purl = nativedata;
				if ("1".equals(ns2[0])) {
					 vv.start();
					 vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			                @Override
			                public void onPrepared(MediaPlayer mp) {
			                    mp.start();
			                    mp.setLooping(true);
			                }
			            });
				}
				if ("1".equals(ns2[1])) {
					vv.setMediaController(new MediaController(this));
				}
				if ("1".equals(ns2[2])) {
					vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			            @Override
			            public void onCompletion(MediaPlayer mp) {
			            	Uri uri=Uri.parse(purl);
			        	    vv.setVideoURI(uri);
			        	    vv.start();
			            }
			        });
				}
				vv.setVisibility(View.VISIBLE);
			    vv.getHolder().setFixedSize(DISPLAY_WIDTH, height);
			    resultView = lyo;
			} else if ("web".equals(tnative)) {
				// "$ZIP" becomes an asset path. Non-http addresses and a missing network only
				// raise a toast, and the view is still built; "@HARDWARE" picks hardware mode 1,
				// "@NONE" mode 2, and otherwise mode 0.
				if (nativedata.startsWith("$ZIP")) {
					nativedata = nativedata.replace("$ZIP", "file:///android_asset/ZIP");
				} else if (!nativedata.startsWith("http:") && !nativedata.startsWith("https:")){
					CodingoneActionHelper.toas("网络地址错误", 1);
				} else if (!isNetworkConnected()){
					CodingoneActionHelper.toas("网络连接异常", 1);
				}
			    nativedata = nativedata.replace("@SESSIONID", CodingoneWebView.Codingone_SESSION);
				if (nativedata.contains("@HARDWARE")) {
					resultView = createWebView(nativedata,width,topMargin,height,bgcolor,uuid,parentroot,1,leftMargin,appendstring);
				} else if (nativedata.contains("@NONE")){
					resultView = createWebView(nativedata,width,topMargin,height,bgcolor,uuid,parentroot,2,leftMargin,appendstring);
		    	} else {
		    		resultView = createWebView(nativedata,width,topMargin,height,bgcolor,uuid,parentroot,0,leftMargin,appendstring);
		    	}
			} else if ("img".equals(tnative)) {
				final int ftopMargin = topMargin;
				final int fheight = height;
				final RelativeLayout imgroot = new RelativeLayout(this);
				resultView = imgroot;
				parentroot.addView(resultView);
				String dlurl = "http://app.appvendor.example/public/getpicslist.html?sid=" + nativedata;
				//使用缓存的图库地址，格式为 "序号@地址"
				if ("0".equals(nativedata)) {
					dlurl = (String)CodingoneActionHelper.cachemap.get("cdo_galleryurl");
					if (dlurl == null) {
						return resultView;
					} else if (!dlurl.startsWith("http")) {
						String dlurls[] = dlurl.split("@");
						dlurl = dlurls[1];
						image_view_index = Integer.parseInt(dlurls[0]);
					}
				}
				// The picture list is fetched, and createImageView fills imgroot when the response
				// is not null.
				Tool.getUrlString(dlurl, new Tool.FileGetListener() {
					@Override
					public void onSuccess(String str) {
						if(str != null) {
							createImageView(str,ftopMargin,fheight,bgcolor,imgroot);
						}
					}			
				},this);
				
			} else if ("empty".equals(tnative)) {
				resultView = createWebView(null,width,topMargin,height,bgcolor,uuid,parentroot,hardware,leftMargin,appendstring);
			} else {
		    	// Other types are local page files named key_id; "article" or any type containing
		    	// "jsvideo" forces a hardware layer, and a type starting with "pulldown" gets
		    	// pull-to-refresh.
		    	if ("article".equals(tnative) || tnative.contains("jsvideo")) {
		    		hardware = 1;
		    	}
				// In preview mode the file under base_href has each "../" rewritten to the asset
				// URL and is saved back before it is loaded, so later runs find it already
				// rewritten.
				if (isview) {
					String res = Tool.readFileToString(base_href+fkey+"_"+tid);
					res = res.replaceAll("\\.\\.\\/", "file:///android_asset/");
					Tool.saveFile(res, base_href+fkey+"_"+tid, false);
					if (tnative.startsWith("pulldown")) {
						resultView = createSwipRefreshWebView("file://"+base_href+fkey+"_"+tid,width,topMargin,height,bgcolor,uuid,parentroot,hardware,leftMargin,appendstring);
				    } else {
				    	resultView = createWebView("file://"+base_href+fkey+"_"+tid,width,topMargin,height,bgcolor,uuid,parentroot,hardware,leftMargin,appendstring);
				    }
				} else {
					if (tnative.startsWith("pulldown")) {
						resultView = createSwipRefreshWebView("file:///android_asset/app/"+fkey+"_"+tid,width,topMargin,height,bgcolor,uuid,parentroot,hardware,leftMargin,appendstring);
				    } else {
				    	resultView = createWebView("file:///android_asset/app/"+fkey+"_"+tid,width,topMargin,height,bgcolor,uuid,parentroot,hardware,leftMargin,appendstring);
				    }
				}
			}
			return resultView;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Activity getActivity() {
        return this;
	}
	
	
	protected CodingoneWebView makeWebView() {
        return new CodingoneWebView(this);
    }

    @Override
    protected void onPause() {
    	for (Object obj : localWebMap.entrySet()) {  
    		Map.Entry ev = (Map.Entry) obj;
		    CodingoneWebView wv = (CodingoneWebView)ev.getValue();
		    wv.onPause();
		    wv.trigger("pause");
		}
        super.onPause();
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    
    boolean firstshow = true;
    @Override
    protected void onResume() {	
    	super.onResume();
    	if(CodingoneMain.resumeJS != null && CodingoneMain.resumeJSWebView != null) {
        	CodingoneMain.resumeJSWebView.exeRawJavaScript(CodingoneMain.resumeJS);
        	CodingoneMain.resumeJS = null;
        	CodingoneMain.resumeJSWebView = null;
        } 	
    	if (!firstshow) {
    		Tool.hideloading(this);
    		final HashSet hhs = new HashSet();
    		for (Object obj : localWebMap.entrySet()) {  
    			Map.Entry ev = (Map.Entry) obj;
    		    CodingoneWebView wv = (CodingoneWebView)ev.getValue();
    		    wv.onResume();
    		    if (wv.isShown()) {
    		    	wv.trigger("resume");
    		    } else {
    		    	hhs.add(wv);
    		    }
    		}
    		final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel(); // its one task runs: the timer's thread ends
					CodingoneActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for(Iterator it = hhs.iterator();it.hasNext();){
								CodingoneWebView wv = (CodingoneWebView)it.next();
					    		if (wv.isShown()) {
					    			wv.trigger("resume");
					    		}
							}		
						}				
					});
				}			
			}, 1000);

    		// This activity becomes the shared current context again when it returns to the front.
    		CodingoneMain.acxt = this;
    	} else {
    		firstshow = false;
    	}
    }
    
    public void triggerLongPress() {
    	for (Object obj : localWebMap.entrySet()) {  
    		Map.Entry ev = (Map.Entry) obj;
    		CodingoneWebView wv = (CodingoneWebView)ev.getValue();
		    if (wv.isShown()) {
		    	wv.trigger("cdo_longpress");
		    }
		}
    }
    
    @Override
    public void onDestroy() {
    	for (Object obj : localWebMap.entrySet()) {  
			Map.Entry ev = (Map.Entry) obj;
			CodingoneWebView wv = (CodingoneWebView)ev.getValue();
			wv.exeRawJavaScript("window.onbeforeunload=null;");
			wv.loadDataWithBaseURL("", "", "text/html", "utf8", "");
		}
    	super.onDestroy();
    }
    public void endActivity() {
        super.finish();
    }

	
	
	/**
	 * VIEWHEIGHT_MATCH_PARENT marks a layout slot that takes the height left over; jbo holds the
	 * current scene, loaded by tellToInitPage; exittime holds the time of the first back press on
	 * a root screen.
	 */
	public static final int VIEWHEIGHT_REST = -9;
	public static final int VIEWHEIGHT_MATCH_PARENT = -1;
	JSONObject jbo = null;

	public int DISPALY_MAINTOP = 0;
	public Dialog progressDialog;
	public Dialog progressDialog_trans;
	private long exittime = 0;
	
	/**
	 * Finds a web view by id. A match that is not a web view is a container, so the view id +
	 * ID_OFFSET is searched inside it; with no match, that offset id is searched under mainroot.
	 */
	public CodingoneWebView getTheView(int id) {
		View cdv = mainroot.findViewById(id);
		CodingoneWebView tview;
		if (cdv != null) {
			if (cdv instanceof CodingoneWebView) {
				tview = (CodingoneWebView)cdv;
			} else {
				tview = (CodingoneWebView)cdv.findViewById(id + CodingoneWebView.ID_OFFSET);
			}
		} else {
			tview = (CodingoneWebView)mainroot.findViewById(CodingoneWebView.ID_OFFSET + id);
		}
		return tview;
	}
	
	/**
	 * Calls CodingOne.fireMessage in the waiting page with its token and the result (a JSON object
	 * or 0), then clears both fields, so only the first result is delivered.
	 */
	public static void extendResumeJS(String extendcode) {
		if(from_cdwebview != null && from_cdwebview_yzm != null) {
			from_cdwebview.exeRawJavaScript("CodingOne.fireMessage('" + from_cdwebview_yzm + "'," + extendcode + ",1)");
			from_cdwebview_yzm = null;
			from_cdwebview = null;
		} 
	}
	
	/**
	 * Weibo login: a valid token leads to a users/show request, whose fields are copied into the
	 * same openid, nickname, sex, province, city, country and headimgurl shape used for QQ; every
	 * failure or cancel sends 0.
	 */
	public WeiboAuthListener weibologinListener = new WeiboAuthListener(){
	    @Override
	    public void onComplete(Bundle values) {
	    	Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values); // 从 Bundle 中解析 Token 	    	
            if (accessToken!=null && accessToken.isSessionValid()){
            	long uid = Long.parseLong(accessToken.getUid()); // 获取用户id
                WeiboParameters params = new WeiboParameters(CodingoneMain.WEIBOAPP_KEY); // 根据接口文档设置所需参数
                params.put("uid", uid);
                params.put("access_token", accessToken.getToken());
                AsyncWeiboRunner sweibo = new AsyncWeiboRunner(CodingoneActivity.this);
                // 调用 API 接口获取用户信息
                sweibo.requestAsync("https://api.weibo.com/2/users/show.json",params, "GET", new RequestListener(){
					@Override
					public void onComplete(String response) {
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject jsonb = new JSONObject(response);
								JSONObject resobj = new JSONObject();
								resobj.put("openid", jsonb.getString("id"));
								resobj.put("nickname", jsonb.getString("screen_name"));
								resobj.put("sex", jsonb.getString("gender"));
								resobj.put("province", jsonb.getString("province"));
								resobj.put("city", jsonb.getString("city"));
								resobj.put("country", "CN");
								resobj.put("headimgurl", jsonb.getString("profile_image_url"));
								extendResumeJS(resobj.toString());
							} catch (JSONException e) {
								extendResumeJS("0");// 登录失败
							}
						} else {
							extendResumeJS("0");// 登录失败
						}
					}
					@Override
					public void onWeiboException(WeiboException arg0) {
						extendResumeJS("0");// 登录失败
					}
                });  
            } else {
    			extendResumeJS("0");// 登录失败
            }
	    }

	    @Override
	    public void onCancel() {
	    	extendResumeJS("0");// 登录失败
	    }

	    @Override
	    public void onWeiboException(WeiboException e) {
	    	extendResumeJS("0");
	    }
	    
	};
	 
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }       
        @Override
        public void onComplete(Object response) {
        	
        }       
        @Override
        public void onError(UiError e) {
        }
    };
	/**
	 * QQ login: only when a page is waiting, the returned token and openid are stored on the
	 * shared Tencent instance, and the user info call fills the same result shape, with
	 * figureurl_qq_2 as headimgurl.
	 */
	public IUiListener qqloginListener = new IUiListener(){
	    @Override
	    public void onError(UiError error) {
	    	extendResumeJS("0");// 登录失败
	    }
	   
	    @Override
	    public void onComplete(Object response) {
	    	JSONObject jsona = (JSONObject)response;
	    	if (from_cdwebview != null && from_cdwebview_yzm != null) {
	    		try {
	    			CodingoneActionHelper.mTencent.setAccessToken(jsona.getString("access_token"), jsona.getString("expires_in"));
	    			CodingoneActionHelper.mTencent.setOpenId(jsona.getString("openid"));
	    			UserInfo mInfo = new UserInfo(CodingoneActivity.this, CodingoneActionHelper.mTencent.getQQToken());
	    			mInfo.getUserInfo(new IUiListener(){
	    				@Override
	    				public void onError(UiError error) {
	    					extendResumeJS("0");// 登录失败
	    				}
	    			    @Override
	    				public void onComplete(final Object userResponse) {
	    					try {
	    						JSONObject jsonb = (JSONObject)userResponse;
	    						JSONObject resobj = new JSONObject();
	    						resobj.put("openid", CodingoneActionHelper.mTencent.getOpenId());
	    						resobj.put("nickname", jsonb.getString("nickname"));
	    						resobj.put("sex", jsonb.getString("gender"));
	    						resobj.put("province", jsonb.getString("province"));
	    						resobj.put("city", jsonb.getString("city"));
	    						resobj.put("country", "CN");
	    						resobj.put("headimgurl", jsonb.getString("figureurl_qq_2"));
	    						extendResumeJS(resobj.toString());
	    					} catch (JSONException e) {
	    						extendResumeJS("0");// 登录失败
	    					}
	    			        System.out.println(userResponse);
	    			    }
	    				@Override
	    				public void onCancel() {
	    					extendResumeJS("0");// 登录失败
	    				}
	    			});
	    		} catch (Exception e) {
	    			extendResumeJS("0");// 登录失败
	    		}
	    	}
	    }
	    
	    @Override
	    public void onCancel() {
	    	extendResumeJS("0");// 登录失败
	    }

	};
	
	@Deprecated
	public Context getContext() {
        LOG.d(TAG, "This will be deprecated December 2012");
        return this;
    }
	
	
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (event.getRepeatCount() == 0) {
	        		if (!isroot) {
	        			finish();
	        		} else {
		            	if((System.currentTimeMillis() - exittime) > 1000) 
		                {
		            		exittime = System.currentTimeMillis();
		            		CodingoneActionHelper.toas("再按一次退出应用", Toast.LENGTH_SHORT);
		            		return true;
		                } else {
		                	finish();
		                }
	        		}
        	} else {
        		CodingoneActionHelper.toas("应用退出", Toast.LENGTH_SHORT);	
        	    finish();
        	}
        }
        return super.onKeyUp(keyCode, event);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Rebuilds the chat input page on each call: the old one is removed from root, and the file is
	 * picked by chat_always. Its top edge is 47 scaled units above DISPLAY_HEIGHT, it is 220 units
	 * tall, and it has a plain colour, so createWebView returns the web view itself.
	 */
	public void showChatKit() {
		if (chat_tool_cdwebview != null) {
			root.removeView(chat_tool_cdwebview);
			chat_tool_cdwebview = null;
		}
		chat_tool_cdwebview = ((CodingoneWebView)createWebView("file:///android_asset/MSGSEND/textin_" + chat_always + ".html",
		DISPLAY_WIDTH,(int)(DISPLAY_HEIGHT - 47 * DISPLAY_SCALE), (int)(220 * DISPLAY_SCALE),
		"EEEEEE","CDO_CHAT",root,0,0,null));
		chat_tool_cdwebview.requestFocus();
	}

	/**
	 * Walks up from cdv to the ancestor directly under root or mainroot and hides it; cdv must sit
	 * somewhere below one of them.
	 */
	public void hideme(View cdv) {
		View vv = (View)cdv.getParent();
		while (vv != root && vv != mainroot) {
			cdv = vv;
			vv = (View)vv.getParent();
		}
		cdv.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Removes the top-level ancestor of cdv from root and drops its page key s_L from localWebMap
	 * and localTMMap. Entries in localOpenMap whose id ends with "CDO_CDO" plus the part of s_L
	 * before the first '_' go too.
	 */
	public void removeme(View cdv,String s_L) {
		View vv = (View)cdv.getParent();
		while (vv != root && vv != mainroot) {
			cdv = vv;
			vv = (View)vv.getParent();
		}
		localWebMap.remove(s_L);
		localTMMap.remove(s_L);
		String ssl[] = s_L.split("_");
		String constr = "CDO_CDO"+ssl[0];
		ArrayList<String> openk = new ArrayList<String>();
		for (Object obj : localOpenMap.entrySet()) {  
			Map.Entry ev = (Map.Entry) obj;
		    String tkey = (String)ev.getKey();
		    openk.add(tkey);
		}
		for (String tkey : openk) {
			if (tkey.endsWith(constr)) {
				localOpenMap.remove(tkey);
			}
		}
		root.removeView(cdv);
	}
	
	public void layoutSwipe(CodingoneWebView webView,String sid,int dir) {
		webView.layoutSwipe(sid, dir,false);
		uptopTMView();
	}
	
	/**
	 * The share overlay is built once as a full-size transparent page with layer mode 2, and later
	 * calls only show it again.
	 */
	public void showShareKit() {
		if(share_tool_cdwebview != null){
			share_tool_cdwebview.setVisibility(View.VISIBLE);
		} else {
			share_tool_cdwebview = (CodingoneWebView)createWebView("file:///android_asset/SHARE/share.html",
					DISPLAY_WIDTH,0,
					DISPLAY_HEIGHT,
					"transparent","CDO_SHARE",root,2,0,null);
		}
	}
	
	
	public CodingoneWebView union1;
	public CodingoneWebView union2;
	
	/**
	 * Adds two pages each call: a full-size transparent backdrop, and the given URL inset by 18
	 * scaled units from the left and top, 36 units narrower and 86 units shorter than the display.
	 */
	public void showUnionPayKit(String url) {
		union1 = (CodingoneWebView)createWebView("file:///android_asset/SHARE/unionpay.html",
				DISPLAY_WIDTH,0,DISPLAY_HEIGHT,"transparent","CDO_UNIONONE",root,2,0,null);
		union2 = (CodingoneWebView)createWebView(url,
		(int)(DISPLAY_WIDTH - 36 * DISPLAY_SCALE),(int)(DISPLAY_SCALE * 18),(int)(DISPLAY_HEIGHT - 86 * DISPLAY_SCALE),
		"transparent","CDO_UNIONTWO",root,2,(int)(DISPLAY_SCALE * 18),null);
	
	}
	
	
	@Override
	public void onResponse(BaseResponse baseResp) {
    }
    
    boolean isfirst = true;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_RESULT_OPEN_Bluetooth) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this,"蓝牙已打开",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,"蓝牙没有打开",Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (CodingoneActionHelper.mWeiboSsoHandler != null) {
			CodingoneActionHelper.mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			CodingoneActionHelper.mWeiboSsoHandler = null;
		} else if (requestCode == 11101){// QQ登录请求码
			Tencent.onActivityResultData(requestCode, resultCode, data, qqloginListener);
	    } else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_QRCODE:
				// 处理扫描结果
				Bundle bundle = data.getExtras();
				String res = bundle.getString("result");
				int mImageWidth = bundle.getInt("width");
				int mImageHeight = bundle.getInt("height");
				byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
				if (compressedBitmap != null) {
					Bitmap barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
					barcode.copy(Bitmap.Config.RGB_565, true);
				}
				//扫描结果为null防止报错
				if (res == null) {
					res = "";
				}
				//demo
				if (res.indexOf("http://app.sitebuilder.example/apppreview-") == 0) {
					String ress[] = res.split("-");
					if (ress.length == 4) {
						final String appid = ress[1];
						int aid = Integer.parseInt(appid) / 5000;
						String path = CodingoneMain.getFilePath("CDO_UI/"+appid+"/sences");
						File _f = new File(path);
						Tool.clearDir(_f.getParent());
						base_href = _f.getParent() + "/";
						isview = true;
						Download d = new Download(CodingoneMain.viewId++, "https://appdlds.appvendor.example/apptemp/app/"+aid+"/"+appid+".zip?flg"+System.currentTimeMillis(), base_href, appid + ".zip");
						d.setOnDownloadListener(new Download.OnDownloadListener() {
							@Override
							public void onSuccess(int downloadId) {
								// After download, the archive is unpacked and its scenes read, and
								// the activity is started again on a cleared task so the scenes
								// are parsed anew; an error restores the default folder and
								// restarts the same way.
								changejson = null;
								Tool.unZip(base_href+appid+".zip", base_href);
								base_html = Tool.readFileToString(base_href+"sences");
								Intent intent = new Intent(CodingoneActivity.this,CodingoneActivity.this.getClass());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                        startActivity(intent);
							}
							
							@Override
							public void onStart(int downloadId, long fileSize) {
								System.out.println(downloadId+"开始下载，文件大小："+fileSize);
							}
							
							@Override
							public void onPublish(int downloadId,long size) {
								System.out.println("更新文件"+downloadId+"大小："+size);			
							}
							
							@Override
							public void onPause(int downloadId) {
								System.out.println("暂停下载"+downloadId);		
							}
							
							@Override
							public void onGoon(int downloadId,long localSize) {
								System.out.println("继续下载"+downloadId);
							}
							
							@Override
							public void onError(int downloadId) {
								CodingoneActionHelper.toas("下载出错", 1);	
								String path = CodingoneMain.getFilePath("CDO_UI");
								base_href = path + "/";	
								changejson = null;
								isview = false;
								Intent intent = new Intent(CodingoneActivity.this,CodingoneActivity.this.getClass());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                        startActivity(intent);
							}
							
							@Override
							public void onCancel(int downloadId) {
								System.out.println("取消下载"+downloadId);		
							}
						});
						d.start(false);
					}
					res = "demo";
				}
				// The scan text is Base64-encoded with no line breaks, so it fits inside the
				// quoted JavaScript string.
				from_cdwebview.exeRawJavaScript("CodingOne.fireCallback('" + Base64.encodeToString(res.getBytes(), Base64.NO_WRAP) + "')");
				break;
			case ACTIVITY_RESULT_PHOTO_REQUEST_CAREMA:// 拍照获取图片 
				// Camera photos are written to codingone_temppic.jpg under base_href; without
				// cropping they are compressed, sent with the data-URL prefix and deleted, and
				// with cropping the file is kept until the crop result arrives.
				File picfile = new File(base_href+"codingone_temppic.jpg");
				if (picfile.exists()) {
					if(ACTIVITY_RESULT_PHOTO_NEED_CUT == 0) {
						String res1 = Base64.encodeToString(compressImage(base_href+"codingone_temppic.jpg"),Base64.NO_WRAP);
						from_cdwebview.exeRawJavaScript("CodingOne.fireCallback('" + res1 + "',1,'data:image/jpeg;base64,')");
						if (picfile.exists()) {
							picfile.delete();
						}
					} else {
						crop(Uri.fromFile(picfile));
					}
				}
				break;
			case ACTIVITY_RESULT_PHOTO_REQUEST_GALLERY:// 从相册获取图片
				if (ACTIVITY_RESULT_PHOTO_NEED_CUT == 0) {
					byte[] thepath = compressImage(Tool.getImageAbsolutePath(this,data.getData()));
					if (thepath != null) {
						String res2 = Base64.encodeToString(thepath,Base64.NO_WRAP);
						from_cdwebview.exeRawJavaScript("CodingOne.fireCallback('" + res2 + "',1,'data:image/jpeg;base64,')");
					}
				} else {
					crop(data.getData());
				}
				break;
			case ACTIVITY_RESULT_PHOTO_REQUEST_CUT:// 裁切结果
				// The cropped bitmap arrives in the "data" extra (see crop), is re-encoded as JPEG
				// at quality 100, and the temporary camera file is removed.
				Bitmap bitmap = data.getParcelableExtra("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				String res3 = Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
				from_cdwebview.exeRawJavaScript("CodingOne.fireCallback('" + res3 + "',1,'data:image/jpeg;base64,')");
				File picfile2 = new File(base_href+"codingone_temppic.jpg");
				if (picfile2.exists()) {
					picfile2.delete();
				}
				break;
			case ACTIVITY_RESULT_PHOTO_REQUEST_MORE:// 多图
				// The first picnum images of the shared selection list are each compressed and
				// sent together as one JSON array of Base64 strings.
				Bundle mbundle = data.getExtras();
				int picnum = mbundle.getInt("picnum");
				JSONArray jobjm = new JSONArray();
				for (int i=0;i<picnum;i++) {
					String resm = Base64.encodeToString(compressImage(Bimp.tempSelectBitmap.get(i).getImagePath()),Base64.NO_WRAP);
					jobjm.put(resm);
				}
				from_cdwebview.exeRawJavaScript("CodingOne.fireCallback(" + jobjm.toString() + ",1,'data:image/jpeg;base64,')");
				break;
			case ACTIVITY_RESULT_PHOTO_REQUEST_CAREMA_MORE:// 拍照获取图片-多图
				File picfilem = new File(base_href+"codingone_temppic.jpg");
				byte[] picm = compressImage(base_href+"codingone_temppic.jpg");
				if (picm != null) { // no photo that decodes: the page gets none
					String res2 = Base64.encodeToString(picm,Base64.NO_WRAP);
					JSONArray jobj = new JSONArray();
					jobj.put(res2);
					from_cdwebview.exeRawJavaScript("CodingOne.fireCallback(" + jobj.toString() + ",1,'data:image/jpeg;base64,')");
				}
				if (picfilem.exists()) {
					picfilem.delete();
				}
				break;
			}
		}
	}
	/**
	 * Opens the system crop screen for a square 360x360 result returned inline as a bitmap, which
	 * comes back as ACTIVITY_RESULT_PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_RESULT_PHOTO_REQUEST_CUT);
	}
	
	@SuppressWarnings("deprecation")
	private byte[] compressImage(String imagepath) {
		byte[] bres = null;
		if (imagepath == null) {
			return null;
		}
		final ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		long remmem = memoryInfo.availMem;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagepath, options);
			options.inJustDecodeBounds = false;
			int czwh = 500;
			int czww = 800;
			int czzl = 80;
			// 可用内存不足时降低尺寸和质量
			if (remmem < 500000000) {
				czwh = 250;
				czww = 400;
				czzl = 60;
			}
			int be = options.outHeight / czwh;
			if (be <= 0)
				be = 1;
			int be2 = options.outWidth / czww;
			if (be2 <= 0)
				be2 = 1;
			if (be <= be2) {
				be = be2;
			}
			options.inSampleSize = be;
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, czzl, baos);
			bres = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bres;
	}
	
	/**
	 * True only when there is an active network and it reports itself available.
	 */
	public boolean isNetworkConnected() {
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	    if (mNetworkInfo != null) {
	    	return mNetworkInfo.isAvailable();
	    }
	    return false;
	 }
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}


}
