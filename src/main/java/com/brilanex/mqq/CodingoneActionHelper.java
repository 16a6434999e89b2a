/*
 * Bridges page JavaScript in a CodingoneWebView to native Android features. Each
 * @JavascriptInterface method takes string or int arguments from the page and does the native
 * work. Most answer by running CodingOne.fireMessage, fireCallback, trigger or fireChatRes in a
 * web view, with string results usually Base64-encoded and tagged with the caller's yzm value.
 * Bridge calls arrive on a WebView background thread, so view, dialog and web view work is posted
 * with runOnUiThread, while most network requests run on new threads. Each instance is tied to one
 * activity and web view, but much state is static and shared by every instance: share data, the
 * key/value cache, location clients and the last fix, the Bluetooth service, payment callback
 * targets, and the player and recorder kept on CodingoneMain.
 */
package com.brilanex.mqq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.king.photo.activity.AlbumActivity;
import com.king.photo.util.PublicWay;
import com.kubility.demo.MP3Recorder;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CodingoneActionHelper {
	/**
	 * Share text, link, picture URL and decoded thumbnail written by share() and read later by
	 * every share target method. They are static, so the last share() call from any page wins. A
	 * null or blank shareurl switches the targets to an image share of base_href/share.png.
	 */
	public static String sharecontent = null;
	public static String sharetitle = null;
	public static String shareurl = null;
	public static String sharepicurl = null;
	public static Bitmap sharebmp = null;

	/**
	 * In-memory key/value store used by cache, flush and openChatKit. It is never created in this
	 * class, so cache and openChatKit need it set first, while flush tolerates null.
	 */
	public static Map<String, String> cachemap = null;
	public boolean volumedown = false;
	public boolean volumeup = false;
	public int pview_id = 0; // 父view的id

	public CodingoneActivity codingoneActivity = null;
	public CodingoneWebView codingoneWebView = null;

	/**
	 * Also acts as the started flag for startLBS: non-null means the GPS and network listeners are
	 * already registered.
	 */
	public static LocationManager gpsManager = null;

	/**
	 * Latest fix as string values: latitude, longitude and localtype, plus address parts on the
	 * AMap path. stopLBS does not clear it, and upload_log reads it.
	 */
	public static Map<String, String> LBSInfo = null;
	/**
	 * Web view that receives cdo_lbs events. The last page to request location takes them over,
	 * and null silences the events.
	 */
	public static CodingoneWebView lbsview = null;
	/**
	 * Optional http URL that each accepted AMap fix is reported to, with session and device id
	 * appended.
	 */
	public static String localposturl = null;

	protected static IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Binds the helper to one activity and to the web view whose page calls it. Most replies go
	 * back to codingoneWebView.
	 */
	public CodingoneActionHelper(int id, CodingoneActivity cdx, CodingoneWebView view) {
		pview_id = id;
		codingoneActivity = cdx;
		codingoneWebView = view;
	}

	/**
	 * Starts a new instance of the current activity class on scene sid, passing pam as transfer
	 * data. The sid "INDEX" is replaced by the scene saved in base_href/INDEXSENCE. justonce=1
	 * saves sid there, so a later openSence("INDEX", …) reopens it. closetype 2 clears the task
	 * and marks the new activity as root. closetype 1 or justonce 1 finishes this activity and
	 * passes root status on when this one had it. Example: closetype 0, justonce 1 from a root
	 * activity saves sid, marks the new activity root and closes this one.
	 */
	@JavascriptInterface
	@SuppressLint("InlinedApi")
	public void openSence(String sid, int closetype, int justonce, String pam) {
		final CodingoneActivity cdv = codingoneActivity;
		// The loading overlay is posted to the UI thread because bridge calls run on a background
		// thread. The intent is built and started without waiting for the overlay.
		cdv.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tool.showloading(cdv);
			}
		});
		if ("INDEX".equals(sid)) {
			sid = Tool.readFileToString(CodingoneActivity.base_href + "INDEXSENCE");
		}
		Intent intent = new Intent(codingoneActivity, codingoneActivity.getClass());
		intent.putExtra("ACTIVITY_INTENT", sid);
		intent.putExtra("ACTIVITY_TRANSDATA", pam);
		if (justonce == 1) {
			Tool.saveFile(sid, CodingoneActivity.base_href + "INDEXSENCE", false);
		}
		if (closetype == 2) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("ACTIVITY_INTENT_ISROOT", true);
		} else if ((closetype == 1 || justonce == 1) && codingoneActivity.isroot) {
			intent.putExtra("ACTIVITY_INTENT_ISROOT", true);
		}
		codingoneActivity.startActivity(intent);
		if (closetype == 1 || justonce == 1) {
			codingoneActivity.finish();
		}
	}

	@JavascriptInterface
	public void closeSence() {
		final CodingoneActivity cdv = codingoneActivity;
		cdv.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cdv.finish();
			}
		});
	}

	/**
	 * Ends the pull-to-refresh state only when the web view's direct parent is a RefreshableView.
	 * Every other parent gets just the focus step.
	 */
	@JavascriptInterface
	public void refreshOK() {
		ViewParent pview = codingoneWebView.getParent();
		if (pview instanceof RefreshableView) {
			RefreshableView spview = (RefreshableView) pview;
			try {
				spview.finishRefreshing();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneWebView.requestFocus();
			}
		});
	}

	@JavascriptInterface
	public void initData() {
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Answers the page's start-up handshake with the view's real width, height and
				// current session. Setting hasreg then records that the page has registered.
				String jscode = "CodingOne.initdataFunBack(" + codingoneWebView.realwidth + "," + codingoneWebView.realheight + ",'" + CodingoneWebView.Codingone_SESSION + "')";
				codingoneWebView.exeRawJavaScript(jscode);
				codingoneWebView.hasreg = true;
			}
		});
	}

	/**
	 * 下载图片并保存到系统相册
	 * 
	 * @param url
	 * @param yzm
	 */
	@JavascriptInterface
	public void saveImageToGallery(String url, final String yzm) {
		File appDir = new File(Environment.getExternalStorageDirectory(), "CDOIMG");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String hz = ".jpg";
		if (url.toLowerCase(Locale.CHINA).indexOf(".png") != -1) {
			hz = ".png";
		} else if (url.toLowerCase(Locale.CHINA).indexOf(".gif") != -1) {
			hz = ".gif";
		}
		final String fileName = System.currentTimeMillis() + hz;
		Tool.downloadUrl(url, new Tool.FileGetListener() {
			@Override
			public void onSuccess(String path) {
				int ok = 1;
				// A null path from Tool.downloadUrl means the download failed, which is reported
				// as "0".
				if (path == null) {
					ok = 0;
				}
				if (path != null) {
					try {
						// insertImage copies the file into the media store and returns a content
						// URI. That URI is turned back into a file path before the downloaded copy
						// is deleted.
						String path2 = MediaStore.Images.Media.insertImage(codingoneActivity.getContentResolver(), path, fileName, null);
						path2 = Tool.getImageAbsolutePath(codingoneActivity, Uri.parse(path2));
						File ff = new File(path);
						ff.delete();
						path = path2;
					} catch (FileNotFoundException e) {
						// When the insert throws, the downloaded file is kept and a media scan is
						// requested for it. The page still receives "0".
						codingoneActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
						ok = 0;
						e.printStackTrace();
					}
				}
				final String okres = ok == 0 ? "0" : path;
				codingoneActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + okres + "',1)");
					}
				});
			}
		}, appDir.getAbsolutePath(), fileName);
	}

	/**
	 * 在指定层中执行js
	 * 
	 * @param jscode
	 * @param viewid
	 */
	@JavascriptInterface
	public void exejs(String jscode, String viewid) {
		// Runs jscode inside another layer's web view, looked up in localWebMap. Ids with more
		// than two underscore parts are cut to the first two, so "a_b_c" looks up "a_b", while
		// "a_b" and "a" are used as they are. The code is Base64-encoded so quotes and newlines
		// survive inside the single-quoted evaljs argument. Unknown ids do nothing, and any
		// exception is only logged.
		try {
			String[] viewpam = viewid.split("_");
			String s = viewpam.length > 2 ? viewpam[0] + "_" + viewpam[1] : viewid;
			final CodingoneWebView tview = (CodingoneWebView) codingoneActivity.localWebMap.get(s);
			if (tview != null) {
				final String fjscode = Base64.encodeToString(jscode.getBytes(), Base64.NO_WRAP);
				codingoneActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tview.exeRawJavaScript("CodingOne.evaljs('" + fjscode + "')");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void existsLayout(String viewid, final String yzm) {
		// Trims the id the same way as exejs and replies 1 or 0 to this page, depending on whether
		// localWebMap holds that layer.
		String[] viewpam = viewid.split("_");
		String s = viewpam.length > 2 ? viewpam[0] + "_" + viewpam[1] : viewid;
		int haslayout;
		if (codingoneActivity.localWebMap.containsKey(s)) {
			haslayout = 1;
		} else {
			haslayout = 0;
		}
		final CodingoneWebView meview = codingoneWebView;
		final int fhaslayout = haslayout;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "'," + fhaslayout + ",1)");
			}
		});
	}

	@JavascriptInterface
	public void set(final String key, final String value, String db, final String yzm) {
		// A non-empty db names a subfolder, so key "k" in db "u" is stored at base_href/u/k, and
		// an empty db stores at base_href/k. The write goes through saveFile, and the reply is
		// "ok" whether or not saveFile wrote anything.
		if (!"".equals(db)) {
			db = db + "/";
		}
		saveFile(value, db + key, false);
		// Storing CDO_SESSION also updates the in-memory session that initData, upload_log,
		// location reports and setPullUrl send.
		if ("CDO_SESSION".equals(key)) {
			CodingoneWebView.Codingone_SESSION = value;
		}

		final CodingoneWebView meview = codingoneWebView;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Replies use Base64 with NO_WRAP, so the result contains no line breaks and fits
				// inside a single-quoted JavaScript string.
				String res = Base64.encodeToString("ok".getBytes(), Base64.NO_WRAP);
				String code = "CodingOne.fireMessage('" + yzm + "','" + res + "')";
				meview.exeRawJavaScript(code);
			}
		});

	}

	@JavascriptInterface
	public void listBluetooth(final String yzm) {
		// A null device list is taken as no Bluetooth support and shown as a toast. Otherwise
		// nothing more happens here; BluetoothList already holds the web view and yzm.
		BluetoothList bl = new BluetoothList(codingoneActivity, codingoneWebView, yzm);
		JSONArray joa = bl.listDevices();
		if (joa == null) {
			toast("设备不支持蓝牙", 0);
		}

	}

	/**
	 * The one Bluetooth connection shared by all pages. connectBluetooth replaces it, so
	 * sendBluetoothMsg writes to the most recently connected device.
	 */
	public static BluetoothService mmService;

	@JavascriptInterface
	public void connectBluetooth(String pname, final String yzm) {
		mmService = new BluetoothService(codingoneActivity, codingoneWebView, yzm);
		mmService.connect(pname);
	}

	/**
	 * Sends to the connected device and does nothing when no service exists or it is not in
	 * STATE_CONNECTED. typ "str" sends text and "byte" parses msg as hex pairs. "url" downloads
	 * msg and sends the file's raw bytes, and "img58print" downloads msg and sends it decoded as a
	 * bitmap. Any other typ is ignored.
	 */
	@JavascriptInterface
	public void sendBluetoothMsg(String msg, String typ) {
		if (mmService == null)
			return;
		if (mmService.getState() != BluetoothService.STATE_CONNECTED)
			return;
		if ("str".equals(typ)) {
			mmService.sendMessage(msg);
		} else if ("byte".equals(typ)) {
			String hexstr = msg.toUpperCase(Locale.ENGLISH);
			// Each pair of hex digits becomes one byte: "1aff" upper-cases to "1AFF" and gives
			// 0x1A and 0xFF. A trailing odd digit is dropped because the length is halved with
			// integer division.
			int length = hexstr.length() / 2;
			char[] hexChars = hexstr.toCharArray();
			byte[] d = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				d[i] = (byte) (("0123456789ABCDEF".indexOf(hexChars[pos]) << 4) | (byte) "0123456789ABCDEF".indexOf(hexChars[pos + 1]));
			}
			mmService.write(d);

		} else if ("url".equals(typ)) {
			// The download is asynchronous, so the write happens in the callback. A file that
			// reads back as null sends nothing.
			Tool.FileGetListener mygetlistener = new Tool.FileGetListener() {
				@Override
				public void onSuccess(String path) {
					byte[] b = Tool.readFileToByte(path);
					if (b != null) {

						mmService.write(b);

					}
				}
			};
			Tool.downloadUrl(msg, mygetlistener, null, null);

		} else if ("img58print".equals(typ)) {

			Tool.FileGetListener mygetlistener = new Tool.FileGetListener() {
				@Override
				public void onSuccess(String path) {
					byte[] b = Tool.readFileToByte(path);
					if (b != null) {
						Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
						mmService.sendMessage(bm);
					}
				}
			};
			Tool.downloadUrl(msg, mygetlistener, null, null);

		}
	}

	/**
	 * 缓存函数
	 * 
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void cache(String key, String value, final String yzm) {
		// Stores value in the shared cachemap, so a later cache call with the same key overwrites
		// it for every page. Replies "ok" to yzm.
		cachemap.put(key, value);
		final CodingoneWebView meview = codingoneWebView;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String res = Base64.encodeToString("ok".getBytes(), Base64.NO_WRAP);
				String code = "CodingOne.fireMessage('" + yzm + "','" + res + "')";
				meview.exeRawJavaScript(code);
			}
		});

	}

	/**
	 * 读取缓存函数
	 * 
	 * @param key
	 */
	@JavascriptInterface
	public void flush(String key, final String yzm) {
		// Reads a value stored by cache. A missing key, or a cachemap that was never created,
		// replies with an encoded empty string instead of failing.
		String res = null;
		if (cachemap != null) {
			res = cachemap.get(key);
		}
		final CodingoneWebView meview = codingoneWebView;
		final String resres = res;
		if (res != null) {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString(resres.getBytes(), Base64.NO_WRAP) + "')");
				}
			});
		} else {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString("".getBytes(), Base64.NO_WRAP) + "')");
				}
			});

		}
	}

	@JavascriptInterface
	public void call(String num) {
		// Only numbers that PhoneNumberUtils accepts as global numbers open the dialer, prefilled.
		// The call itself is not placed, and rejected numbers do nothing.
		if (PhoneNumberUtils.isGlobalPhoneNumber(num)) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:" + num));
			codingoneActivity.startActivity(i);
		}
	}

	/**
	 * 系统alert
	 * 
	 * @param txt
	 * @param ok
	 */
	@JavascriptInterface
	public void alert(String txt, String ok) {
		// One-button dialog labelled ok; it is cancelable and reports nothing back to the page.
		AlertDialog.Builder dlg = new AlertDialog.Builder(codingoneActivity);
		dlg.setMessage(txt);
		dlg.setTitle(null);
		dlg.setCancelable(true);
		dlg.setPositiveButton(ok, null);
		dlg.show();
	}

	/**
	 * 系统loading动画
	 * 
	 * @param txt
	 */
	@JavascriptInterface
	public void loading(int isshow, String txt) {
		// isshow 1 shows and 0 hides the shared loading overlay. txt has no effect, and other
		// isshow values do nothing.
		if ("".equals(txt)) {

		}
		if (isshow == 1) {
			Tool.showloading(codingoneActivity);

		} else if (isshow == 0) {
			Tool.hideloading(codingoneActivity);
		}
	}

	/**
	 * 系统confirm确认框
	 * 
	 * @param txt
	 * @param ok
	 * @param cancle
	 */
	@JavascriptInterface
	public void confirm(String txt, String ok, String cancle) {
		// The dialog cannot be cancelled, so the page hears back only through one of the buttons:
		// Base64 "ok" for the first, "no" for the second. No yzm is passed, so every confirm
		// answers through the same fireCallback.
		AlertDialog.Builder dlg = new AlertDialog.Builder(codingoneActivity);
		dlg.setMessage(txt);
		dlg.setTitle(null);
		dlg.setCancelable(false);
		final CodingoneActivity cdav = codingoneActivity;
		final CodingoneWebView cdwb = codingoneWebView;
		dlg.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cdav.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cdwb.exeRawJavaScript("CodingOne.fireCallback('" + Base64.encodeToString("ok".getBytes(), Base64.NO_WRAP) + "')");
					}
				});

			}
		});
		dlg.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cdav.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cdwb.exeRawJavaScript("CodingOne.fireCallback('" + Base64.encodeToString("no".getBytes(), Base64.NO_WRAP) + "')");
					}
				});

			}
		});
		dlg.show();
	}

	/**
	 * 新浏览器打开网页
	 * 
	 * @param url
	 * @param pak
	 * @param act
	 */
	@JavascriptInterface
	public void openBroswer(String url, String pak, String act) {
		// Opens url with ACTION_VIEW. A non-empty pak pins the handler to component pak/act; an
		// empty pak lets the system choose.
		Intent intent = new Intent();
		if (!"".equals(pak)) {
			intent.setClassName(pak, act);
		}
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse(url));
		codingoneActivity.startActivity(intent);
	}

	/**
	 * 系统发本地短信
	 * 
	 * @param num
	 * @param msg
	 */
	@JavascriptInterface
	public void sendMsg(String num, String msg) {
		// Sends the text directly through SmsManager, with no user interface and no sent or
		// delivery callback. openMsg instead opens the composer for the user to send.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(num, null, msg, null, null);

	}

	/**
	 * 系统新建并打开短信界面
	 * 
	 * @param num
	 * @param msg
	 */
	@JavascriptInterface
	public void openMsg(String num, String msg) {
		Uri smsToUri = Uri.parse("smsto:" + num);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		codingoneActivity.startActivity(intent);
	}

	/**
	 * 启动聊天组件
	 * 
	 * @param typ
	 *            组件类型
	 * @param once
	 *            是否一次性关闭
	 * @param txt
	 * @param line
	 * @param btntit
	 *            发送按钮的文字
	 */
	@JavascriptInterface
	public void openChatKit(int typ, int once, String txt, int line, String btntit) {
		// Passes the chat-kit settings to the chat view through cachemap as line, btntit and txt
		// joined by "@_CDO_@", e.g. "3@_CDO_@Send@_CDO_@hi". The calling web view becomes
		// chat_cdwebview, the page that receives chat results.
		cachemap.put("cdo_chatkitprop", line + "@_CDO_@" + btntit + "@_CDO_@" + txt);
		codingoneActivity.chat_cdwebview = codingoneWebView;

		// once and typ are packed into one number: once 1 with typ 2 gives 12. stopRecordVoice,
		// sendChatRes and removeChatKit treat values above 10 as close-the-kit-after-use, so once
		// 1 with typ 0 (10) does not count.
		codingoneActivity.chat_always = once * 10 + typ;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneActivity.showChatKit();
			}
		});
	}

	/**
	 * 打开键盘
	 */
	@JavascriptInterface
	public void openKeybord() {
		final CodingoneWebView cdv = codingoneWebView;
		final CodingoneActivity cda = codingoneActivity;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Focus moves to the web view first because showSoftInput acts on the focused
				// view.
				cdv.requestFocus();
				final InputMethodManager imm = (InputMethodManager) cda.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(cdv, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * 关闭键盘
	 */
	@JavascriptInterface
	public void closeKeybord() {
		final CodingoneWebView cdv = codingoneWebView;
		final CodingoneActivity cda = codingoneActivity;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hiding runs only when this web view has focus, so a keyboard opened for another
				// view stays up.
				if (cdv.isFocused()) {
					final InputMethodManager imm = (InputMethodManager) cda.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cdv.getWindowToken(), 0);
				}

			}
		});
	}

	/**
	 * 前台执行js函数，注意该函数非主线性安全，慎用！
	 * 
	 * @param jscode
	 */
	@JavascriptInterface
	public void exeFunction(String jscode) {
		codingoneWebView.requestFocus();
		codingoneWebView.exeRawJavaScript(jscode);
	}

	/**
	 * 聊天组件上浮显示
	 */
	@JavascriptInterface
	public void upChatKit() {
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Places the web view in a strip 220 scaled units tall at the bottom of the
				// screen. With DISPLAY_HEIGHT 1920 and DISPLAY_SCALE 3, the top edge is 1920 - 660
				// = 1260.
				codingoneWebView.layout(0, (int) (codingoneActivity.DISPLAY_HEIGHT - CodingoneActivity.DISPLAY_SCALE * 220), codingoneActivity.DISPLAY_WIDTH,
						codingoneActivity.DISPLAY_HEIGHT);
			}
		});
	}

	/**
	 * 聊天组件下沉隐藏
	 */
	@JavascriptInterface
	public void downChatKit() {
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Same as upChatKit with a 47-unit strip: at scale 3 the top edge is 1920 - 141 =
				// 1779.
				codingoneWebView.layout(0, (int) (codingoneActivity.DISPLAY_HEIGHT - CodingoneActivity.DISPLAY_SCALE * 47), codingoneActivity.DISPLAY_WIDTH,
						codingoneActivity.DISPLAY_HEIGHT);
			}
		});
	}

	/**
	 * 开始录音
	 * 
	 * @param needpicture
	 *            为1时显示录音音量图
	 */
	@JavascriptInterface
	@SuppressLint("HandlerLeak")
	public void recordVoice(int needpicture) {
		// Does nothing while a recording is running, since a non-null CodingoneMain.mediarecord
		// marks one in progress. Otherwise it deletes the previous tempvoice.mp3 and records a new
		// one, passing 8000 to MP3Recorder.
		if (CodingoneMain.mediarecord == null) {
			Tool.deleteFile(CodingoneActivity.base_href + "tempvoice.mp3");
			CodingoneMain.mediarecord = new MP3Recorder(CodingoneActivity.base_href + "tempvoice.mp3", 8000);

			if (needpicture == 1) {
				CodingoneMain.mediarecordpic = new VoiceRecordPic(codingoneActivity);
				codingoneActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						CodingoneMain.mediarecordpic.init();
					}
				});

				// With needpicture 1, recorder messages whose what is 8 carry a level in arg1 that
				// drives the VoiceRecordPic display. Other messages are ignored.
				CodingoneMain.mediarecord.setHandle(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 8) {
							CodingoneMain.mediarecordpic.setFB(msg.arg1);
						}
					}
				});
			}
			CodingoneMain.mediarecord.start();
		}
	}

	/**
	 * 停止录音
	 * 
	 * @param sysrecord
	 *            -1:不回传 1:发送到聊天组件 其他:回传给当前页面
	 */
	@JavascriptInterface
	public void stopRecordVoice(final int sysrecord) {
		// The length is (int) staylong / 1000, in whole seconds rounded down: 4500 gives 4.
		// Clearing mediarecord lets the next recordVoice start. The file stays at tempvoice.mp3
		// until that next recording deletes it.
		int lysc = 0;
		if (CodingoneMain.mediarecord != null) {
			CodingoneMain.mediarecord.stop();

			lysc = (int) CodingoneMain.mediarecord.staylong / 1000;
			CodingoneMain.mediarecord = null;
		}
		final int lyms = lysc;
		if (CodingoneMain.mediarecordpic != null) {
			CodingoneMain.mediarecordpic.stop();
		}

		// -1 stops without sending anything. 1 sends to the chat kit only when one exists. Every
		// other value, including 1 with no chat view, returns the audio to this page.
		if (sysrecord == -1)
			return;
		if (sysrecord == 1 && codingoneActivity.chat_cdwebview != null) { // 直接录音发消息
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The chat path checks that the file exists first. For one-shot kits
					// (chat_always above 10) it removes the chat tool view after sending.
					if (Tool.FileExists(CodingoneActivity.base_href + "tempvoice.mp3")) {
						String res1 = Base64.encodeToString(Tool.readFileToByte(CodingoneActivity.base_href + "tempvoice.mp3"), Base64.NO_WRAP);
						codingoneActivity.chat_cdwebview.exeRawJavaScript("CodingOne.fireChatRes({typ:'voice','data':'" + res1 + "','timelen':" + lyms + "})");
						if (codingoneActivity.chat_always > 10) {
							codingoneActivity.root.removeView(codingoneActivity.chat_tool_cdwebview);
						}
					}
				}
			});

		} else {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page path reads the file without that check and sends the Base64 audio
					// plus the length in seconds to fireRecordVoice.
					String res1 = Base64.encodeToString(Tool.readFileToByte(CodingoneActivity.base_href + "tempvoice.mp3"), Base64.NO_WRAP);
					codingoneWebView.exeRawJavaScript("CodingOne.fireRecordVoice('" + res1 + "'," + lyms + ")");
				}
			});

		}

	}

	/**
	 * 层滑动效果
	 * 
	 * @param sid
	 * @param dir
	 *            方向值
	 */
	@JavascriptInterface
	public void layoutSwipe(String sid, int dir) {
		final String fsid = sid;
		final int fdir = dir;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity performs the swipe, with this web view passed as the layer that
				// moves.
				codingoneActivity.layoutSwipe(codingoneWebView, fsid, fdir);
			}
		});
	}

	/**
	 * 改变应用的角标数字
	 * 
	 * @param num
	 *            消息数
	 */
	@JavascriptInterface
	public void changeBadgeNumber(final int num) {
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The count goes to ShortcutBadger, which sets the launcher icon badge on
				// launchers it supports.
				ShortcutBadger.applyCount(codingoneActivity, num);
			}
		});

	}

	@JavascriptInterface
	public void preventDarg() {
		// Sets the flag on this web view; nothing in this class resets it.
		this.codingoneWebView.preventDrag = true;
	}

	@JavascriptInterface
	public void sendChatRes(String txt, String imgs) {
		final String ftxt = txt;
		final String fimgs = imgs;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sends the typed text and image list as {typ:'text', data, pics} to the chat
				// owner page through chat_cdwebview. For one-shot kits it then hides the keyboard
				// and removes the tool view and its CDO_CHAT entry. Failures in that clean-up are
				// only logged, because the message has already been sent.
				Map res = new HashMap();
				res.put("typ", "text");
				res.put("data", ftxt);
				res.put("pics", fimgs);
				final JSONObject jobj = new JSONObject(res);
				codingoneActivity.chat_cdwebview.exeRawJavaScript("CodingOne.fireChatRes(" + jobj.toString() + ")");
				if (codingoneActivity.chat_always > 10) {
					try {
						final InputMethodManager imm = (InputMethodManager) codingoneActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(codingoneActivity.chat_tool_cdwebview.getWindowToken(), 0);
						codingoneActivity.root.removeView(codingoneActivity.chat_tool_cdwebview);
						codingoneActivity.chat_tool_cdwebview = null;
						codingoneActivity.localWebMap.remove("CDO_CHAT");
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			}
		});
	}

	@JavascriptInterface
	public void removeChatKit() {
		// The CDO_CHAT entry is removed whenever a tool view exists. The view itself is removed
		// and cleared only for one-shot kits (chat_always above 10), so a persistent kit stays on
		// screen.
		if (codingoneActivity.chat_tool_cdwebview != null) {
			codingoneActivity.localWebMap.remove("CDO_CHAT");
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (codingoneActivity.chat_always > 10) {
						try {
							final InputMethodManager imm = (InputMethodManager) codingoneActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(codingoneActivity.chat_tool_cdwebview.getWindowToken(), 0);
							codingoneActivity.root.removeView(codingoneActivity.chat_tool_cdwebview);
							codingoneActivity.chat_tool_cdwebview = null;
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				}
			});
		}

	}

	/**
	 * 扫二维码功能
	 */
	@JavascriptInterface
	public void scanQRCode() {
		Intent intent = new Intent();
		intent.setClass(codingoneActivity, CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// from_cdwebview is set to this page before the scanner starts, as getImage and the login
		// methods also do. CLEAR_TOP clears any activities above a scanner already in the task.
		CodingoneActivity.from_cdwebview = codingoneWebView;
		codingoneActivity.startActivityForResult(intent, CodingoneActivity.ACTIVITY_RESULT_QRCODE);

	}

	/**
	 * 播放声音
	 * 
	 * @param path
	 *            文件url或路径
	 * @param loop
	 *            是否循环播放
	 */
	@JavascriptInterface
	public void playSound(String path, int loop) {
		// Only one sound plays at a time: any current player is stopped and released first. http
		// paths stream directly; other paths are looked up under base_href. When that file is
		// missing and the path starts with "ZIP/", the asset app/<path> is played instead, e.g.
		// "ZIP/a.mp3" from assets app/ZIP/a.mp3. loop 1 repeats. prepare() is synchronous, so the
		// call returns only once the source is ready, and errors are only logged.
		try {
			if (CodingoneMain.mp3MediaPlayer != null) {
				CodingoneMain.mp3MediaPlayer.stop();
				CodingoneMain.mp3MediaPlayer.release();
				CodingoneMain.mp3MediaPlayer = null;
			}
			CodingoneMain.mp3MediaPlayer = new MediaPlayer();
			if (!path.startsWith("http")) {
				String tpath = CodingoneActivity.base_href + path;
				if (!Tool.FileExists(tpath) && path.startsWith("ZIP/")) {
					AssetFileDescriptor fileDescriptor = codingoneActivity.getAssets().openFd("app/" + path);
					CodingoneMain.mp3MediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
					fileDescriptor.close();
				} else {
					CodingoneMain.mp3MediaPlayer.setDataSource(tpath);
				}
			} else {
				CodingoneMain.mp3MediaPlayer.setDataSource(path); 
			}
			CodingoneMain.mp3MediaPlayer.setLooping(loop == 1);
			CodingoneMain.mp3MediaPlayer.prepare();
			CodingoneMain.mp3MediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止声音
	 */
	@JavascriptInterface
	public void stopSound() {
		try {
			if (CodingoneMain.mp3MediaPlayer != null) {
				CodingoneMain.mp3MediaPlayer.stop();
				CodingoneMain.mp3MediaPlayer.release();
				CodingoneMain.mp3MediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void playVideo(String path) {
		// A path containing ":" is used as a URI as it stands. Any other path is an asset under
		// app/, which movemp4 copies out first before it goes to a video player through
		// ACTION_VIEW.
		Uri uri = Uri.parse((path.contains(":") ? path : this.movemp4(path)));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/mp4");
		codingoneActivity.startActivity(intent);
	}

	/**
	 * 照相或从相册取照片
	 * 
	 * @param neecut
	 *            需要剪切 1，不需要剪切 0
	 */
	@JavascriptInterface
	@SuppressLint("InlinedApi")
	public void getImage(int neecut) {

		// The cut flag and from_cdwebview are static and set before the dialog shows, so they hold
		// whatever the last getImage or getImages call set. The gallery choice uses ACTION_PICK.
		// The camera choice writes to base_href/codingone_temppic.jpg through EXTRA_OUTPUT. Each
		// path has its own request code.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this.codingoneActivity);
		dlg.setMessage("请选择图片来源");
		dlg.setTitle(null);
		dlg.setCancelable(true);
		CodingoneActivity.ACTIVITY_RESULT_PHOTO_NEED_CUT = neecut;
		final CodingoneActivity codingoneactivity = codingoneActivity;

		CodingoneActivity.from_cdwebview = codingoneWebView;
		dlg.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				codingoneactivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						codingoneActivity.startActivityForResult(intent, CodingoneActivity.ACTIVITY_RESULT_PHOTO_REQUEST_GALLERY);

					}
				});

			}
		});
		dlg.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				codingoneactivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						File tempFile = new File(CodingoneActivity.base_href + "codingone_temppic.jpg");
						Uri uri = Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						codingoneActivity.startActivityForResult(intent, CodingoneActivity.ACTIVITY_RESULT_PHOTO_REQUEST_CAREMA);

					}
				});

			}
		});
		dlg.show();

	}

	@JavascriptInterface
	@SuppressLint("InlinedApi")
	public void getImages(int num, String colback, String coltxt) {
		// Multi-image variant. num and the two colours go into PublicWay statics for
		// AlbumActivity, and cutting is forced off. The camera path uses the _MORE request code,
		// which differs from getImage's.
		PublicWay.num = num;
		PublicWay.colorback = colback;
		PublicWay.colortext = coltxt;
		AlertDialog.Builder dlg = new AlertDialog.Builder(this.codingoneActivity);
		dlg.setMessage("请选择图片来源");
		dlg.setTitle(null);
		dlg.setCancelable(true);
		CodingoneActivity.ACTIVITY_RESULT_PHOTO_NEED_CUT = 0;
		final CodingoneActivity codingoneactivity = codingoneActivity;

		CodingoneActivity.from_cdwebview = codingoneWebView;
		dlg.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				codingoneactivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(codingoneactivity, AlbumActivity.class);
						codingoneactivity.startActivityForResult(intent, CodingoneActivity.ACTIVITY_RESULT_PHOTO_REQUEST_MORE);

					}
				});

			}
		});
		dlg.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				codingoneactivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						File tempFile = new File(CodingoneActivity.base_href + "codingone_temppic.jpg");
						Uri uri = Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						codingoneActivity.startActivityForResult(intent, CodingoneActivity.ACTIVITY_RESULT_PHOTO_REQUEST_CAREMA_MORE);

					}
				});

			}
		});
		dlg.show();
	}

	/**
	 * 删除文件
	 * 
	 * @param key
	 * @param db
	 */
	@JavascriptInterface
	public void remove(String key, String db) {
		// Uses the same db-subfolder rule as set: remove("k", "u") deletes base_href/u/k.
		if (!"".equals(db)) {
			db = db + "/";
		}
		delFile(db + key);

	}

	/**
	 * 保存内容到文件
	 * 
	 * @param content
	 * @param path
	 * @param isappend
	 */
	@JavascriptInterface
	public void saveFile(String content, String path, boolean isappend) {
		// Missing parent folders are created before writing. isappend true adds to an existing
		// file instead of replacing it. Paths that resolve outside base_href are dropped without
		// any error.
		String full = resolveInBase(path);
		if (full == null) {
			return;
		}
		Tool.createDirWithFileName(full);
		Tool.saveFile(content, full, isappend);
	}

	/**
	 * 拼接 base_href 下的路径，超出 base_href 目录时返回 null
	 */
	private static String resolveInBase(String path) {
		// Both the base and the joined path are made canonical, which resolves "..", "." and
		// symbolic links. The target must equal the base or start with the base plus a separator.
		// With base /data/app/x, "db/k" stays inside and the non-canonical joined string is
		// returned. "../y" becomes /data/app/y and gives null. The separator check keeps a sibling
		// such as /data/app/xy from matching. Canonicalisation errors also give null.
		String full = CodingoneActivity.base_href + path;
		try {
			String base = new File(CodingoneActivity.base_href + ".").getCanonicalPath();
			String target = new File(full).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (target.equals(base) || target.startsWith(prefix)) {
				return full;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 */
	@JavascriptInterface
	public void delFile(String path) {
		String full = resolveInBase(path);
		if (full == null) {
			return;
		}
		Tool.deleteFile(full);
	}

	/**
	 * 读文件
	 * 
	 * @param path
	 */
	@JavascriptInterface
	public String readFile(String path) {
		// Returns an empty string for paths outside base_href, otherwise whatever
		// Tool.readFileToString gives. Pages can call it directly and get the value synchronously
		// instead of through fireMessage.
		String full = resolveInBase(path);
		if (full == null) {
			return "";
		}
		return Tool.readFileToString(full);
	}

	/**
	 * The AMap client, its listener and the time of the last accepted fix are static. One client
	 * serves all pages until stopLBS destroys it.
	 */
	public static AMapLocationClient mLocationClient = null; // 地图定位函数
	public static AMapLocationListener mLocationListener = null;
	public static long lastlocationtime = 0;

	/**
	 * 高德sdk获取地址函数
	 * 
	 * @param url
	 * @param second
	 */
	@JavascriptInterface
	public void requestAMAPLBS(String url, final int second) {
		// 初始化定位
		lbsview = codingoneWebView;

		// Only the first call after stopLBS builds the client, so that call's second sets both the
		// SDK interval and the listener's throttle. Later calls only change lbsview and
		// localposturl, and start the client if it is stopped. Callbacks within second*1000 ms of
		// the last accepted one are dropped: with second 10, a fix 6 s after the previous one is
		// ignored.
		localposturl = url;
		if (mLocationClient == null) {

			mLocationClient = new AMapLocationClient(codingoneActivity.getApplicationContext());
			mLocationListener = new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (System.currentTimeMillis() - lastlocationtime < second * 1000) {
						return;
					}
					lastlocationtime = System.currentTimeMillis();
					if (amapLocation != null) {
						// lastlocationtime is updated before this check, so a fix with a non-zero
						// error code still starts a new wait of the full interval.
						if (amapLocation.getErrorCode() == 0) {
							// 定位成功回调信息，设置相关消息
							amapLocation.getAccuracy();
							if (LBSInfo == null)
								LBSInfo = new HashMap();
							LBSInfo.put("latitude", amapLocation.getLatitude() + ""); // 获取纬度
							LBSInfo.put("longitude", amapLocation.getLongitude() + ""); // 获取经度
							LBSInfo.put("localtype", amapLocation.getLocationType() + ""); // 获取定位结果来源
							LBSInfo.put("country", amapLocation.getCountry()); // 国家信息
							LBSInfo.put("province", amapLocation.getProvince()); // 省信息
							LBSInfo.put("city", amapLocation.getCity()); // 获取城市
							LBSInfo.put("district", amapLocation.getDistrict()); // 城区信息
							// Street and number are joined with no separator between them.
							LBSInfo.put("address", amapLocation.getStreet() + amapLocation.getStreetNum()); // 街道及门牌号信息
 
							CodingoneMain.acxt.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (LBSInfo != null && LBSInfo.size() > 0) {
										final JSONObject jobj = new JSONObject(LBSInfo);
										if (lbsview != null) {
											lbsview.exeRawJavaScript("CodingOne.trigger('cdo_lbs'," + jobj.toString() + ")");
										}
									}
								}
							});

							// When a posting URL was given, the fix is also sent as a GET with
							// session, device id, latitude and longitude appended, using & when
							// the URL already holds "?" after its first character. The reply is
							// read and discarded on a new thread, and failures are dropped.
							if (localposturl != null && localposturl.startsWith("http")) {
								int f1 = localposturl.indexOf("?");
								String deviceid = Tool.deviceid(codingoneActivity);
								double lat = amapLocation.getLatitude();
								double lng = amapLocation.getLongitude();
								final String urlpam = localposturl + (f1 > 0 ? "&" : "?") + "cdo_sessionid=" + CodingoneWebView.Codingone_SESSION + "&cdo_deviceid=" + deviceid + "&latitude="
										+ lat + "&longitude=" + lng;
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											URL purl = new URL(urlpam);
											URLConnection conn = purl.openConnection();
											conn.setConnectTimeout(1000);
											Tool.readStreamToString(conn.getInputStream());
										} catch (Exception e) {
										}

									}
								});
								t.start();
							}
						}

					}
				}
			};
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 是否返回地址信息
			mLocationOption.setNeedAddress(true);
			// 是否只定位一次
			mLocationOption.setOnceLocation(false);
			// 设置是否强制刷新WIFI
			mLocationOption.setWifiActiveScan(true);
			// 是否允许模拟位置
			mLocationOption.setMockEnable(false);
			// 定位间隔
			mLocationOption.setInterval(second * 1000);

			// 给定位客户端对象设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			// 设置定位回调监听
			mLocationClient.setLocationListener(mLocationListener);
		}

		if (!mLocationClient.isStarted())
			mLocationClient.startLocation();

	}

	/**
	 * 请求手机经纬度信息
	 */
	@JavascriptInterface
	public void requestLBS() {
		// Starts the system listeners if needed, then answers at once from the last known passive
		// fix, falling back to the network provider's. That answer is sent with localtype 0. When
		// neither fix exists, nothing is sent until a listener reports.
		lbsview = codingoneWebView;
		startLBS();
		Location location = gpsManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (location == null) {
			location = gpsManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		unionLbsChange(location, 0);

	}

	@JavascriptInterface
	public void stopLBS() {
		// Destroying the AMap client means the next requestAMAPLBS rebuilds it with fresh
		// settings. LBSInfo keeps the last fix.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationListener = null;
			mLocationClient = null;
		}
		if (gpsManager != null) {
			// the system's updates end too; the next requestLBS starts them again
			gpsManager.removeUpdates(gpsloc);
			gpsManager.removeUpdates(netloc);
			gpsManager = null;
		}
		lbsview = null;
	}

	public static LocationListener netloc = null;
	public static LocationListener gpsloc = null;
	public static long lastgpstime = 0;

	/**
	 * Does anything only while gpsManager is null. The two listeners are created the first time
	 * and reused after stopLBS. Each provider that exists gets updates with no minimum time and a
	 * 10 m minimum distance; GPS fixes are tagged 1 and network fixes 2.
	 */
	public void startLBS() {
		if (gpsManager == null) {
			gpsManager = (LocationManager) codingoneActivity.getSystemService(Context.LOCATION_SERVICE);
			if (gpsloc == null) {
				gpsloc = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}

					@Override
					public void onLocationChanged(Location location) {
						unionLbsChange(location, 1);
					}
				};
				netloc = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}

					@Override
					public void onLocationChanged(Location location) {
						unionLbsChange(location, 2);
					}
				};

			}
			if (gpsManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 10f, gpsloc);
			}
			if (gpsManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				gpsManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 10f, netloc);
			}

		}

	}

	/**
	 * 合并定位结果，GPS定位后10秒内忽略网络定位
	 */
	public static void unionLbsChange(Location location, int typ) {
		// Worked case: a GPS fix at time t sets lastgpstime, a network fix at t+4 s is dropped,
		// and one at t+12 s is used. Last-known fixes (typ 0) pass this check. Only latitude,
		// longitude and localtype are overwritten, so address fields from an earlier AMap fix stay
		// in LBSInfo.
		if (location != null) {
			if (typ == 1) {
				lastgpstime = System.currentTimeMillis();
			}
			if (typ == 2 && System.currentTimeMillis() - lastgpstime < 10000)
				return;
			if (LBSInfo == null)
				LBSInfo = new HashMap();
			LBSInfo.put("latitude", location.getLatitude() + "");
			LBSInfo.put("longitude", location.getLongitude() + "");
			LBSInfo.put("localtype", typ + "");
			CodingoneMain.acxt.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (LBSInfo != null && LBSInfo.size() > 0) {
						final JSONObject jobj = new JSONObject(LBSInfo);
						if (lbsview != null) {
							lbsview.exeRawJavaScript("CodingOne.trigger('cdo_lbs'," + jobj.toString() + ")");
						}
					}
				}
			});
		}
	}

	/**
	 * 启动百度或高德地图导航
	 * 
	 * @param action
	 *            包含 startlat,startlng,startname,destlat,destlng,destname 的JSON
	 * @param mode
	 *            driving, transit, walking 等
	 */
	@JavascriptInterface
	public void startNavigation(String action, String mode) {

		// Prefers the Baidu map app, converting both points with BD09_encrypt first. Next it tries
		// the AMap app with the raw coordinates, and otherwise shows a toast. A missing key,
		// non-object JSON or, on the Baidu path, an unparsable number ends in the catch and is
		// only logged.
		JSONTokener jtk = new JSONTokener(action);
		try {
			JSONObject jobj = (JSONObject) jtk.nextValue();

			String startlat = jobj.getString("startlat");
			String startlng = jobj.getString("startlng");
			String startname = jobj.getString("startname");
			String destlat = jobj.getString("destlat");
			String destlng = jobj.getString("destlng");
			String destname = jobj.getString("destname");
			if (isAppInstalled("com.baidu.BaiduMap")) {
				String[] startjwd = this.BD09_encrypt(startlat, startlng);
				String[] destjwd = this.BD09_encrypt(destlat, destlng);
				String dest = "latlng:" + destjwd[0] + "," + destjwd[1] + "|name:" + Uri.encode(destname);
				String origin = "latlng:" + startjwd[0] + "," + startjwd[1] + "|name:" + Uri.encode(startname);
				Intent intent = Intent.getIntent("intent://map/direction?origin=" + origin + "&destination=" + dest + "&mode=" + mode
						+ "&src=CodingOne|CodingOne#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

				codingoneActivity.startActivity(intent);
			} else if (isAppInstalled("com.autonavi.minimap")) {
				// AMap's route type t comes from mode: driving gives 2, transit 1, walking 4 and
				// anything else 3.
				String s = "driving".equals(mode) ? "2" : "transit".equals(mode) ? "1" : "walking".equals(mode) ? "4" : "3";
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://route?sourceApplication=CodingOne&" + "slat=" + startlat + "&slon=" + startlng
						+ "&sname=" + Uri.encode(startname) + "&" + "dlat=" + destlat + "&dlon=" + destlng + "&dname=" + Uri.encode(destname) + "&dev=0" + "&m=0&t=" + s + "&showType=1"));
				intent.addCategory("android.intent.category.DEFAULT");
				codingoneActivity.startActivity(intent);
			} else {
				toast("请先安装百度或高德地图APP", 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void getTransData(final String yzm) {
		// Replies with the activity's transdata Base64-encoded, or an encoded empty string when it
		// is null.
		final String res = codingoneActivity.transdata == null ? "" : codingoneActivity.transdata;
		final CodingoneWebView meview = codingoneWebView;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString(res.getBytes(), Base64.NO_WRAP) + "')");
			}
		});
	}

	@JavascriptInterface
	public void get(String key, String db, int del, final String yzm) {

		// Reads before the optional delete, so a non-zero del returns the value once and then
		// removes the file. Keys outside base_href read as empty and are not deleted.
		if (!"".equals(db)) {
			db = db + "/";
		}

		final String res = readFile(db + key);
		if (del != 0) {
			delFile(db + key);
		}
		final CodingoneWebView meview = codingoneWebView;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString(res.getBytes(), Base64.NO_WRAP) + "')");
			}
		});
	}

	/**
	 * 写剪切板内容
	 * 
	 * @param text
	 */
	@JavascriptInterface
	public void wtrieClipboard(String text) {
		ClipboardManager myClipboard;
		ClipData myClip;
		myClipboard = (ClipboardManager) codingoneActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
	}

	/**
	 * 读剪切板内容
	 * 
	 * @param yzm
	 */
	@JavascriptInterface
	public void readClipboard(final String yzm) {
		ClipboardManager myClipboard;
		ClipData myClip;
		myClipboard = (ClipboardManager) codingoneActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		myClip = myClipboard.getPrimaryClip();
		final CodingoneWebView meview = codingoneWebView;
		// Only the first clip item's text is returned. An empty clipboard or an item without text
		// replies with an encoded empty string.
		if (myClip != null && myClip.getItemCount() > 0) {
			final ClipData.Item item = myClip.getItemAt(0);
			final String text = item.getText() == null ? "" : item.getText().toString();
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP) + "')");
				}
			});

		} else {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString("".getBytes(), Base64.NO_WRAP) + "')");
				}
			});

		}

	}

	/**
	 * 微信登陆函数
	 * 
	 * @param yzm
	 *            验证码
	 */

	@JavascriptInterface
	public void loginByWeixin(String yzm) {
		// Replies -1 at once when WeChat is not installed. Otherwise yzm travels as the request's
		// state, this page is stored in CodingoneMain.resumeJSWebView, and resumeJS is cleared.
		IWXAPI api = WXAPIFactory.createWXAPI(codingoneActivity, CodingoneMain.WEIXINAPPID, true);
		if (!api.isWXAppInstalled()) {
			this.codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',-1,1)");
		} else {
			CodingoneMain.resumeJSWebView = this.codingoneWebView;
			CodingoneMain.resumeJS = null;
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = yzm;
			api.sendReq(req);
		}

	}

	private static AuthInfo mWeiboAuthInfo = null;
	public static SsoHandler mWeiboSsoHandler = null;

	/**
	 * 微博登陆函数
	 * 
	 * @param yzm
	 *            验证码
	 */

	@JavascriptInterface
	public void loginByWeibo(String yzm) {
		// The page and yzm are stored statically before authorizing, and the outcome goes to the
		// activity's weibologinListener. Each call replaces the static auth info and SSO handler.
		CodingoneActivity.from_cdwebview = this.codingoneWebView;
		CodingoneActivity.from_cdwebview_yzm = yzm;
		mWeiboAuthInfo = new AuthInfo(this.codingoneActivity, CodingoneMain.WEIBOAPP_KEY, CodingoneMain.WEIBOAPP_URL, "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog,invitation_write");
		mWeiboSsoHandler = new SsoHandler(this.codingoneActivity, mWeiboAuthInfo);
		mWeiboSsoHandler.authorize(codingoneActivity.weibologinListener);

	}

	protected static Tencent mTencent = null;

	/**
	 * 腾讯qq登陆函数
	 * 
	 * @param yzm
	 *            验证码
	 */

	@JavascriptInterface
	public void loginByQQ(String yzm) {
		// The Tencent instance is created once and shared with qqshare. A still-valid session is
		// logged out and its token and openid cleared, so each call runs a fresh login through
		// qqloginListener. Without SSO support the page gets -1.
		if (null == mTencent) {
			mTencent = Tencent.createInstance(CodingoneMain.QQAPPID, this.codingoneActivity);
		}
		if (!mTencent.isSupportSSOLogin(codingoneActivity)) {
			this.codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',-1,1)");
		} else {
			CodingoneActivity.from_cdwebview = this.codingoneWebView;
			CodingoneActivity.from_cdwebview_yzm = yzm;
			if (mTencent.isSessionValid()) {
				mTencent.logout(codingoneActivity);
				mTencent.setAccessToken(null, null);
				mTencent.setOpenId(null);
			}
			mTencent.login(codingoneActivity, "all", codingoneActivity.qqloginListener);
		}

	}

	/**
	 * 微信支付
	 */
	@JavascriptInterface
	public void payByWeixin(String ono, String sub, String bod, String pri, final String yzm) {
		// Replies -1 without WeChat. Otherwise the order fields are joined with "@CDO@" and sent
		// to the backend's prepare URL on a new thread. The JSON reply supplies every PayReq
		// field, and the request is sent from the UI thread. Network, parse or missing-key errors
		// reply 0, and from_cdwebview_yzm is set only once a request is built.
		final IWXAPI api = WXAPIFactory.createWXAPI(codingoneActivity, CodingoneMain.WEIXINAPPID, true);
		if (!api.isWXAppInstalled()) {
			this.codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',-1,1)");
		} else {
			// Registration is tried a second time when the first call returns false.
			boolean reg = api.registerApp(CodingoneMain.WEIXINAPPID);
			if (!reg) {
				api.registerApp(CodingoneMain.WEIXINAPPID);
			}
			final String pam = ono + "@CDO@" + sub + "@CDO@" + bod + "@CDO@" + pri;
			CodingoneMain.resumeJSWebView = this.codingoneWebView;
			CodingoneMain.resumeJS = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL purl = new URL("http://app.backend.example/support/weixinpayprepare-" + CodingoneMain.app_id + ".html?thisorder=" + Tool.encodeCNpam(pam));
						URLConnection conn = purl.openConnection();
						conn.setConnectTimeout(6000);
						String res = Tool.readStreamToString(conn.getInputStream());
						JSONTokener jtk = new JSONTokener(res);
						JSONObject jobj = (JSONObject) jtk.nextValue();
						final PayReq req = new PayReq();
						req.appId = jobj.getString("appid");
						req.partnerId = jobj.getString("partnerid");
						req.prepayId = jobj.getString("prepayid");
						req.nonceStr = jobj.getString("noncestr");
						req.timeStamp = jobj.getString("timestamp");
						req.packageValue = jobj.getString("package");
						req.sign = jobj.getString("paySign");
						CodingoneActivity.from_cdwebview_yzm = yzm;
						codingoneActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								api.sendReq(req);
							}
						});
					} catch (Exception e) {
						codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',0,1)");
					}
				}
			}).start();
		}
	}

	public static CodingoneWebView unionwebview;
	public static String unionyzm;

	/**
	 * 银联支付
	 */
	@JavascriptInterface
	public void payByUnion(String ono, String pri, String yzm) {
		// The target page and yzm are stored statically for unionPayResult, and the pay page opens
		// in the activity's union kit.
		final String url = "http://app.backend.example/support/unionpay/topay-" + CodingoneMain.app_id + ".html?outnum=" + ono + "&je=0.01";
		unionwebview = codingoneWebView;
		unionyzm = yzm;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneActivity.showUnionPayKit(url);
			}
		});
	}

	@JavascriptInterface
	public void unionPayResult(final int res) {
		// Removes both union views, sends res to the stored page and clears unionwebview. A result
		// that arrives with no pending payment does nothing.
		if (unionwebview != null) {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneActivity.removeme(codingoneActivity.union1, codingoneActivity.union1.S_L);
					codingoneActivity.removeme(codingoneActivity.union2, codingoneActivity.union2.S_L);
					unionwebview.exeRawJavaScript("CodingOne.fireMessage('" + unionyzm + "'," + res + ",1)");
					unionwebview = null;
				}
			});
		}
	}

	/**
	 * 查询订单支付状态
	 */
	@JavascriptInterface
	public void checkPayStatus(final String ono, final String yzm) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL purl = new URL("http://app.backend.example/support/getpaystatus-" + CodingoneMain.app_id + ".html?ono=" + ono);
					URLConnection conn = purl.openConnection();
					conn.setConnectTimeout(6000);
					String res = Tool.readStreamToString(conn.getInputStream());
					// The backend's reply is placed into the JavaScript call unquoted, so it must
					// itself be a valid JavaScript value such as 1. Failures reply 0.
					codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "'," + res + ",1)");
				} catch (Exception e) {
					codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',0,1)");
				}
			}
		}).start();
	}

	/**
	 * 支付宝支付
	 */
	@JavascriptInterface
	public void payByAlipay(String ono, String sub, String bod, String pri, final String yzm) {
		// Replies -1 without the Alipay app. Otherwise it builds the order as key="value" pairs
		// and signs exactly those UTF-8 bytes with SHA1withRSA, using the PKCS#8 key held in
		// CodingoneMain. The URL-encoded Base64 signature and sign_type are then appended. The
		// order text must not change after signing, or the signature no longer matches it.
		if (alipayApi == null)
			alipayApi = APAPIFactory.createZFBApi(codingoneActivity.getApplicationContext(), CodingoneMain.ALIPAYAPP_KEY, false);
		if (!alipayApi.isZFBAppInstalled()) {
			this.codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',-1,1)");
		} else {
			String orderInfo = "partner=\"" + CodingoneMain.ALIPAY_PARTNER + "\"";
			orderInfo = orderInfo + "&seller_id=\"" + CodingoneMain.ALIPAY_SELLER + "\"";
			orderInfo = orderInfo + "&out_trade_no=\"" + ono + "\"";
			orderInfo = orderInfo + "&subject=\"" + sub + "\"";
			orderInfo = orderInfo + "&body=\"" + bod + "\"";
			orderInfo = orderInfo + "&total_fee=\"" + pri + "\"";
			orderInfo = orderInfo + "&notify_url=\"http://app.backend.example/support/alipaynotify-" + CodingoneMain.app_id + ".html\"";
			orderInfo = orderInfo + "&service=\"mobile.securitypay.pay\"";
			orderInfo = orderInfo + "&payment_type=\"1\"";
			orderInfo = orderInfo + "&_input_charset=\"utf-8\"";
			orderInfo = orderInfo + "&it_b_pay=\"30m\"";
			orderInfo = orderInfo + "&return_url=\"m.alipay.com\"";
			try {
				PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(AlipayBase64.decode(CodingoneMain.ALIPAY_RASPKCS8));
				KeyFactory keyf = KeyFactory.getInstance("RSA");
				PrivateKey priKey = keyf.generatePrivate(priPKCS8);
				Signature signature = Signature.getInstance("SHA1WithRSA");
				signature.initSign(priKey);
				signature.update(orderInfo.getBytes("UTF-8"));
				byte[] signed = signature.sign();
				String sign = URLEncoder.encode(AlipayBase64.encode(signed), "UTF-8");
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
				// PayTask.pay runs on its own thread. resultStatus "9000" replies 1, "8000"
				// replies 2 and any other value 0. Signing errors are only logged, and the page
				// gets no reply.
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(codingoneActivity);
						String result = alipay.pay(payInfo);
						AliPayResult payResult = new AliPayResult(result);
						payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						if (TextUtils.equals(resultStatus, "9000")) {
							codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',1,1)");
						} else if (TextUtils.equals(resultStatus, "8000")) {
							codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',2,1)");
						} else {
							codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',0,1)");
						}
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微信分享服务
	 */
	@JavascriptInterface
	public void sysweixinshare() {
		weixinshare(1);
	}

	/**
	 * 微信朋友圈分享服务
	 */
	@JavascriptInterface
	public void syspengyouquanshare() {
		weixinshare(2);
	}

	/**
	 * 微信收藏分享服务
	 */
	@JavascriptInterface
	public void sysweixinshoucangshare() {
		weixinshare(3);
	}

	/**
	 * 微信分享
	 * 
	 * @param fxfs
	 *            1:会话 2:朋友圈 3:收藏
	 */
	public void weixinshare(int fxfs) {

		// Uses the statics set by share(). A non-blank shareurl sends a webpage card with sharebmp
		// as its thumbnail; otherwise it shares base_href/share.png with sharebmp scaled to
		// 150x150 as the thumb. fxfs 1 targets a chat, 2 the timeline and any other value
		// favourites. The transaction string is the message kind plus the current time.
		final int ffxfs = fxfs;
		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				IWXAPI api = WXAPIFactory.createWXAPI(codingoneActivity, CodingoneMain.WEIXINAPPID, true);
				api.registerApp(CodingoneMain.WEIXINAPPID);
				if (!api.isWXAppInstalled()) {
					CodingoneActionHelper.toas("没有安装微信客户端!", 0);
					return;
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				if (shareurl != null && !"".equals(shareurl.trim())) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareurl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = sharetitle;
					msg.description = sharecontent;
					msg.setThumbImage(sharebmp);
					req.transaction = "webpage" + System.currentTimeMillis();
					req.message = msg;
				} else {
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(CodingoneActivity.base_href + "share.png");
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					Bitmap thumbBmp = Bitmap.createScaledBitmap(sharebmp, 150, 150, true);
					msg.thumbData = Tool.bmpToByteArray(thumbBmp, true);
					req.transaction = "img" + System.currentTimeMillis();
					req.message = msg;
				}
				if (ffxfs == 1) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				} else if (ffxfs == 2) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneFavorite;
				}

				api.sendReq(req);
			}
		});

	}

	// 支付宝分享API
	protected static IAPApi alipayApi = null;

	@JavascriptInterface
	public void syszhifubaoshare() {
		// The Alipay API object is created lazily and shared with payByAlipay. A non-blank
		// shareurl sends a web page with a 150x150 thumbnail of sharebmp; otherwise share.png is
		// sent as an image by path.
		if (alipayApi == null)
			alipayApi = APAPIFactory.createZFBApi(codingoneActivity.getApplicationContext(), CodingoneMain.ALIPAYAPP_KEY, false);
		if (alipayApi.isZFBAppInstalled()) {
			this.codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SendMessageToZFB.Req req = new SendMessageToZFB.Req();
					if (shareurl != null && !"".equals(shareurl.trim())) {
						APWebPageObject webPageObject = new APWebPageObject();
						webPageObject.webpageUrl = shareurl;
						APMediaMessage webMessage = new APMediaMessage();
						webMessage.title = sharetitle;
						webMessage.description = sharecontent;
						webMessage.mediaObject = webPageObject;
						Bitmap thumbBmp = Bitmap.createScaledBitmap(sharebmp, 150, 150, true);
						webMessage.thumbData = Tool.bmpToByteArray(thumbBmp, true);
						req.message = webMessage;
						req.transaction = "webpage" + System.currentTimeMillis();
					} else {
						APImageObject imageObject = new APImageObject();
						imageObject.imagePath = CodingoneActivity.base_href + "share.png";
						APMediaMessage mediaMessage = new APMediaMessage();
						mediaMessage.mediaObject = imageObject;
						req.message = mediaMessage;
						req.transaction = "image" + System.currentTimeMillis();
					}
					alipayApi.sendReq(req);
				}
			});
		} else {
			toast("未安装支付宝客户端", 0);
		}
	}

	/**
	 * qq分享
	 */
	@JavascriptInterface
	public void sysqqshare() {
		qqshare(1);
	}

	/**
	 * qq空间分享
	 */
	@JavascriptInterface
	public void sysqqkongjianshare() {
		qqshare(2);
	}

	/**
	 * qq分享
	 * 
	 * @param fxfs
	 *            1为分享 2为分享到空间
	 */
	public void qqshare(int fxfs) {
		// Both targets need QQ SSO support, otherwise a toast is shown. A non-blank shareurl gives
		// a link share with req_type 1; otherwise req_type is 5 and only the image goes. Qzone
		// (fxfs 2) takes share.png as an imageUrl list, while QQ (fxfs 1) takes imageLocalUrl. The
		// SDK calls run on the UI thread with the activity's qqShareListener.
		Bundle params = new Bundle();
		if (null == mTencent) {
			mTencent = Tencent.createInstance(CodingoneMain.QQAPPID, this.codingoneActivity);
		}
		if (!mTencent.isSupportSSOLogin(codingoneActivity)) {
			toast("未安装QQ客户端", 0);
		} else {
			if (fxfs == 2) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(CodingoneActivity.base_href + "share.png");
				params.putStringArrayList("imageUrl", imageUrls);
				if (shareurl != null && !"".equals(shareurl.trim())) {
					params.putString("title", sharetitle);
					params.putString("targetUrl", shareurl);
					params.putString("summary", sharecontent);
					params.putInt("req_type", 1);
				} else {
					params.putInt("req_type", 5);
				}

				params.putString("appName", CodingoneMain.app_name);
				params.putStringArrayList("imageUrl", imageUrls);
			} else {
				params.putString("imageLocalUrl", CodingoneActivity.base_href + "share.png");
				if (shareurl != null && !"".equals(shareurl.trim())) {
					params.putString("title", sharetitle);
					params.putString("targetUrl", shareurl);
					params.putString("summary", sharecontent);
					params.putInt("req_type", 1);
				} else {
					params.putInt("req_type", 5);
				}

				params.putString("appName", CodingoneMain.app_name);
			}
			final int ffxfs = fxfs;
			final Bundle fparams = params;
			this.codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ffxfs == 1) {
						mTencent.shareToQQ(codingoneActivity, fparams, codingoneActivity.qqShareListener);
					} else {
						mTencent.shareToQzone(codingoneActivity, fparams, codingoneActivity.qqShareListener);
					}
				}
			});
		}
	}

	/**
	 * 微博分享
	 */
	@JavascriptInterface
	public void sysweiboshare() {

		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Builds a web page object with the share text and thumbnail when shareurl is set,
				// otherwise sharebmp alone. The share API is created, registered and given the
				// activity intent only on first use, then reused.
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
				// 用户可以分享其中的一种
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				if (shareurl != null && !"".equals(shareurl.trim())) {
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = sharetitle;
					mediaObject.description = sharecontent;
					mediaObject.setThumbImage(sharebmp);
					mediaObject.actionUrl = shareurl;
					mediaObject.defaultText = sharetitle;
					weiboMessage.mediaObject = mediaObject;
				} else {
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(sharebmp);
					weiboMessage.imageObject = imageObject;
				}

				request.multiMessage = weiboMessage;

				if (mWeiboShareAPI == null) {
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(codingoneActivity, CodingoneMain.WEIBOAPP_KEY);
					mWeiboShareAPI.registerApp();
					mWeiboShareAPI.handleWeiboResponse(codingoneActivity.getIntent(), codingoneActivity);
				}

				mWeiboShareAPI.sendRequest(codingoneActivity, request);

			}
		});

	}

	/**
	 * 系统分享服务
	 */
	@JavascriptInterface
	public void sysbaseshare() {
		// The system chooser gets share.png as a stream and an image/png type only when that file
		// exists, plus the share title and text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		File f = new File(CodingoneActivity.base_href + "share.png");
		if (f != null && f.exists() && f.isFile()) {
			intent.setType("image/png");
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, sharetitle);
		intent.putExtra(Intent.EXTRA_TEXT, sharecontent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		codingoneActivity.startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * 系统分享，网络图片先下载到本地
	 * 
	 * @param tit
	 * @param con
	 * @param picurl
	 */
	@JavascriptInterface
	public void baseshare(final String tit, final String con, String picurl) {
		// For http pictures, the file is cached in external CDOIMG under the MD5 of the URL plus
		// an extension, so sharing the same URL again skips the download and opens the chooser at
		// once. On a first share, the chooser opens from the download callback. Other picurl
		// values share text only.
		if (picurl.startsWith("http")) {
			try {
				File appDir = new File(Environment.getExternalStorageDirectory(), "CDOIMG");
				if (!appDir.exists()) {
					appDir.mkdir();
				}
				String hz = ".jpg";
				if (picurl.toLowerCase(Locale.CHINA).indexOf(".png") != -1) {
					hz = ".png";
				} else if (picurl.toLowerCase(Locale.CHINA).indexOf(".gif") != -1) {
					hz = ".gif";
				}
				String fileName = Tool.md5(picurl) + hz;
				if (!Tool.FileExists(appDir.getAbsolutePath() + "/" + fileName)) {
					Tool.downloadUrl(picurl, new Tool.FileGetListener() {
						@Override
						public void onSuccess(String path) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							Uri u = Uri.parse("file://" + path);
							intent.putExtra(Intent.EXTRA_STREAM, u);
							intent.putExtra(Intent.EXTRA_SUBJECT, tit);
							intent.putExtra(Intent.EXTRA_TEXT, con);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setType("image/*");
							codingoneActivity.startActivity(Intent.createChooser(intent, "分享到"));
						}
					}, appDir.getAbsolutePath(), fileName);
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					Uri u = Uri.parse("file://" + appDir.getAbsolutePath() + "/" + fileName);
					intent.putExtra(Intent.EXTRA_STREAM, u);
					intent.putExtra(Intent.EXTRA_SUBJECT, tit);
					intent.putExtra(Intent.EXTRA_TEXT, con);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setType("image/*");
					codingoneActivity.startActivity(Intent.createChooser(intent, "分享到"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, tit);
				intent.putExtra(Intent.EXTRA_TEXT, con);
				intent.setType("text/plain");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				codingoneActivity.startActivity(Intent.createChooser(intent, "分享到"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 分享服务
	 * 
	 * @param tit
	 * @param con
	 * @param url
	 * @param picurl
	 */
	@JavascriptInterface
	public void share(String tit, String con, String url, String picurl) {
		// Stores the share fields for the target methods and shows the share kit. The picture is
		// then fetched on this bridge thread, after the kit has been posted.
		sharetitle = tit;
		sharecontent = con;
		shareurl = url;
		sharepicurl = picurl;
		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneActivity.showShareKit();
			}
		});
		// An http picture is copied to base_href/share.png with a 6 s connect timeout. Any
		// failure, or a non-http picurl, puts the bundled app/icon.png there instead.
		if (picurl.startsWith("http")) {
			try {
				URL purl = new URL(picurl);
				URLConnection conn = purl.openConnection();
				conn.setConnectTimeout(6000);
				Tool.copyFile(conn.getInputStream(), CodingoneActivity.base_href + "share.png");
			} catch (Exception e) {
				try {
					Tool.copyFile(codingoneActivity.getAssets().open("app/icon.png"), CodingoneActivity.base_href + "share.png");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		} else {

			try {
				Tool.copyFile(codingoneActivity.getAssets().open("app/icon.png"), CodingoneActivity.base_href + "share.png");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		// The first decode reads only the size. inSampleSize is then the larger of height/300 and
		// width/450, at least 1. A 1800x1200 image gives 4 and 4, so 4; a 900x1500 portrait gives
		// 5 and 2, so 5.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		sharebmp = BitmapFactory.decodeFile(CodingoneActivity.base_href + "share.png", options);
		options.inJustDecodeBounds = false;
		int w = 450;
		int h = 300;
		int be = (int) (options.outHeight / (float) h);
		if (be <= 0) {
			be = 1;
		}
		int be2 = (int) (options.outWidth / (float) w);
		if (be2 <= 0) {
			be2 = 1;
		}
		if (be > be2)
			be2 = be;
		options.inSampleSize = be2;
		sharebmp = BitmapFactory.decodeFile(CodingoneActivity.base_href + "share.png", options);
	}

	/**
	 * 检查是否有新版本
	 * 
	 * @param yzm
	 */
	@JavascriptInterface
	public void checkUpdate(final String yzm) {
		// Preview builds (isview) always answer 0. Otherwise the fetched version text counts as
		// new when it is non-empty and differs from app_version. Any difference gives 1, including
		// an older version string.
		boolean hasnew = false;
		if (!CodingoneActivity.isview) {
			String lastversion = Tool.readFileToString("http://app.backend.example/getappversion.html?appid=" + CodingoneMain.app_id + "&version=" + CodingoneActivity.app_version);
			if (!"".equals(lastversion) && !lastversion.equals(CodingoneActivity.app_version)) {
				hasnew = true;
			}
		}
		final CodingoneWebView meview = codingoneWebView;
		final String res = hasnew ? "1" : "0";
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "'," + res + ",1)");
			}
		});
	}

	@JavascriptInterface
	public void logging(String flag, String userurl) {
		upload_log(flag, userurl, codingoneActivity);
	}

	/**
	 * 上报访问日志
	 */
	public static void upload_log(String flag, String userurl, Context contx) {
		// Fire-and-forget visit log. An empty or null userurl falls back to the backend's visit
		// page. The query carries session, flag, device id and name, platform 1, OS version, and
		// the last LBSInfo position when one exists. The request runs on a new thread with a 1 s
		// connect timeout, and all errors are ignored.
		if (userurl == null || "".equals(userurl)) {
			userurl = "http://app.backend.example/support/log/visit-" + CodingoneMain.app_id + ".html";
		}
		String deviceid = Tool.deviceid(contx);
		String devicename = Build.MANUFACTURER + " " + Build.MODEL;
		String platform = "1";
		String osversion = Build.VERSION.RELEASE;
		String lat = "";
		String lng = "";
		if (LBSInfo != null && LBSInfo.size() > 0) {
			lat = LBSInfo.get("latitude");
			lng = LBSInfo.get("longitude");
		}
		final String urlpam = userurl + (userurl.indexOf("?") > 0 ? "&" : "?") + "sid=" + CodingoneWebView.Codingone_SESSION + "&fg=" + Tool.encodeCNpam(flag) + "&di=" + deviceid
				+ "&dn=" + Tool.encodeCNpam(devicename) + "&p=" + platform + "&ov=" + Tool.encodeCNpam(osversion) + "&lat=" + lat + "&lng=" + lng;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL purl = new URL(urlpam);
					URLConnection conn = purl.openConnection();
					conn.setConnectTimeout(1000);
					Tool.readStreamToString(conn.getInputStream());
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 设置应用更新的下载地址
	 */
	@JavascriptInterface
	public void toUpdate() {
		// Only sets the download URL and target file; nothing is downloaded here. The folder is
		// app_id / 5000 with integer division, so app_id 12345 goes under folder 2. app_id must be
		// numeric or parseInt throws.
		Tool.dlpath = "http://dl.backend.example/dl/app/" + Integer.parseInt(CodingoneMain.app_id) / 5000 + "/" + CodingoneMain.app_id + ".apk?v=" + CodingoneActivity.app_version;
		Tool.updateFile = CodingoneMain.filePath + "/update.apk";
	}

	/**
	 * 设置 android 更新下载地址
	 * 
	 * @param dlpath
	 */
	@JavascriptInterface
	public void androidUpdate(String dlpath) {
		// Always appends "?v=" plus app_version, so dlpath is expected to have no query string of
		// its own.
		Tool.dlpath = dlpath + "?v=" + CodingoneActivity.app_version;
		Tool.updateFile = CodingoneMain.filePath + "/update.apk";
	}

	/**
	 * PULL 和 PUSH URL
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void setPullUrl(String url, final String yzm) {
		// Sends the session (as both yyuc_sessionid and sessionid) and the device token to url on
		// a new thread. It replies '1' at once without waiting, so the reply does not show that
		// the request succeeded.
		String sid = CodingoneWebView.Codingone_SESSION;
		int f1 = url.indexOf("?");
		final String urlpam = url + (f1 > 0 ? "&" : "?") + "yyuc_sessionid=" + sid + "&sessionid=" + sid + "&devicetoken=" + Tool.deviceid(codingoneActivity);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL purl = new URL(urlpam);
					URLConnection conn = purl.openConnection();
					conn.setConnectTimeout(1000);
					Tool.readStreamToString(conn.getInputStream());
				} catch (Exception e) {
				}
			}
		});
		t.start();

		final CodingoneWebView meview = codingoneWebView;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','1','1')");
			}
		});
	}

	/**
	 * 获取版本号 由appid 和 APP版本拼接的字符串，使用@COD@做分割串
	 * 
	 * @param yzm
	 */
	@JavascriptInterface
	public void getVersionName(final String yzm) {
		final CodingoneWebView meview = codingoneWebView;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String res = CodingoneMain.app_id + "@COD@" + CodingoneActivity.app_version;
				meview.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "','" + Base64.encodeToString(res.getBytes(), Base64.NO_WRAP) + "')");
			}
		});
	}

	/**
	 * 系统提示
	 * 
	 * @param toast
	 * @param timelen
	 */
	@JavascriptInterface
	public void toast(String toast, int timelen) {
		toas(toast, timelen);
	}

	/**
	 * One Toast is kept in CodingoneMain and reused, so a new message replaces the one on screen
	 * instead of queuing behind it. timelen 1 is long; every other value, including the 2 used by
	 * hardWareme, is short.
	 */
	public static void toas(String toast, int timelen) {
		final String fstoast = toast;
		final int ftimelen = timelen;
		CodingoneMain.acxt.runOnUiThread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				int mytimelen = Toast.LENGTH_SHORT;
				if (ftimelen == 1) {
					mytimelen = Toast.LENGTH_LONG;
				}

				if (CodingoneMain.toast == null) {
					CodingoneMain.toast = Toast.makeText(CodingoneMain.getActivity(), fstoast, mytimelen);
				} else {
					CodingoneMain.toast.setText(fstoast);
					CodingoneMain.toast.setDuration(mytimelen);
				}

				CodingoneMain.toast.show();
			}
		});

	}

	/**
	 * 切换语言
	 * 
	 * @param lang
	 */
	@JavascriptInterface
	public void changeLanguage(int lang) {
		// The language code is kept in memory and persisted to base_href/LANGUAGE.
		CodingoneActivity.APP_LANGUAGE = lang;
		Tool.saveFile(lang + "", CodingoneActivity.base_href + "LANGUAGE", false);
	}

	/**
	 * 设置 basehref
	 * 
	 * @param basehref
	 */
	@JavascriptInterface
	public void setBasehref(String basehref) {
		// Persisted under CDO_PROP/basehref through saveFile, so the base_href path check applies.
		CodingoneWebView.basehref = basehref;
		saveFile(basehref, "CDO_PROP/basehref", false);
	}

	/**
	 * 重绘当前页面
	 */
	@JavascriptInterface
	public void invalidate() {
		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneWebView.invalidate();
			}
		});
	}

	/**
	 * 判断目前APP是否安装
	 * 
	 * @param packagename
	 * @param yzm
	 */
	@JavascriptInterface
	public void isAppInstalled(String packagename, final String yzm) {

		// Page-facing check that replies 1 or 0; the private overload below does the lookup.
		if (isAppInstalled(packagename)) {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',1,1)");
				}
			});
		} else {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.exeRawJavaScript("CodingOne.fireMessage('" + yzm + "',0,1)");
				}
			});

		}
	}

	/**
	 * A package counts as installed when PackageManager returns info for it. NameNotFoundException
	 * means it is not, and its stack trace is printed.
	 */
	private boolean isAppInstalled(String packagename) {
		PackageInfo packageInfo;
		try {
			packageInfo = codingoneActivity.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 百度经纬度坐标转换
	 */
	private String[] BD09_encrypt(String gg_lat, String gg_lon) {
		// Converts a latitude/longitude pair for the Baidu map. The point is taken as x = lon and
		// y = lat, its radius and angle are nudged by small sine and cosine terms, and fixed
		// offsets are added. startNavigation uses element 0 (radius times sine plus 0.006) as
		// latitude and element 1 as longitude. Non-numeric input throws NumberFormatException.
		double x_pi = 52.35987755982988D;
		double x = Double.parseDouble(gg_lon);
		double y = Double.parseDouble(gg_lat);
		double z = Math.sqrt(x * x + y * y) + 2E-005D * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 3E-006D * Math.cos(x * x_pi);
		String[] lonlat = { String.valueOf(z * Math.sin(theta) + 0.0060000000000000001D), String.valueOf(z * Math.cos(theta) + 0.0065000000000000002D) };
		return lonlat;
	}

	/**
	 * 硬件加速之hardWareme
	 */
	@JavascriptInterface
	public void hardWareme() {
		// Below KitKat only a toast is shown. Otherwise the hardware layer is set once, and
		// hareware 1 marks it done so repeat calls skip the UI post.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			toas("系统版本太低，无法播放HTML5视频", 2);
			return;
		}
		if (codingoneWebView.hareware != 1) {
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			});
			codingoneWebView.hareware = 1;
		}
	}

	@JavascriptInterface
	public String movemp4(String src) {
		String dpath = CodingoneActivity.base_href + "mp4/" + Tool.md5(src) + ".mp4";
		if (!Tool.FileExists(dpath)) {
			Tool.createDir(CodingoneActivity.base_href + "mp4/");
			Tool.copyAssetDataToSD("app/" + src, dpath);
		}
		return "file://" + dpath;
	}

	/**
	 * 设置 userAgent参数
	 * 
	 * @param agent
	 */
	@JavascriptInterface
	public void setUserAgent(final String agent) {
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneWebView.getSettings().getUserAgentString();
				codingoneWebView.getSettings().setUserAgentString(agent);
			}
		});

	}

	@JavascriptInterface
	public void hideme() {
		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both hideme and removeme hand the work to the activity on the UI thread;
				// removeme also passes the view's S_L value.
				codingoneActivity.hideme(codingoneWebView);
			}
		});
	}

	@JavascriptInterface
	public void removeme() {
		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneActivity.removeme(codingoneWebView, codingoneWebView.S_L);
			}
		});

	}

	@JavascriptInterface
	public void setScrollbar(int dir) {
		// dir 0 hides both scroll bars, 1 shows only the vertical bar, 2 only the horizontal bar
		// and 3 both. Other values change nothing.
		if (dir == 0) {
			this.codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.setVerticalScrollBarEnabled(false);
					codingoneWebView.setHorizontalScrollBarEnabled(false);
				}
			});

		} else if (dir == 1) {
			this.codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.setVerticalScrollBarEnabled(true);
					codingoneWebView.setHorizontalScrollBarEnabled(false);
				}
			});

		} else if (dir == 2) {
			this.codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.setVerticalScrollBarEnabled(false);
					codingoneWebView.setHorizontalScrollBarEnabled(true);
				}
			});

		} else if (dir == 3) {
			this.codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codingoneWebView.setVerticalScrollBarEnabled(true);
					codingoneWebView.setHorizontalScrollBarEnabled(true);
				}
			});

		}

	}

	/**
	 * 打开层
	 * 
	 * @param uuid
	 *            层的uuid
	 * @param opensrc
	 *            JSON: widthunit, openwidth, heightunit, openheight, xalignpos
	 *            (left,right,center), xalignunit, xalignnum, yalignpos
	 *            (top,bottom,center), yalignunit, yalignnum, actionopen
	 * @param viewgroup
	 *            层的组名
	 */
	@JavascriptInterface
	public void openWindow(String uuid, String opensrc, String viewgroup) {
		final String wuuid = uuid;
		final String wgroup = viewgroup;
		// Converts the layer geometry in opensrc into pixels, then asks the activity to open uuid
		// in viewgroup with actionopen. A "%" unit takes a share of the screen, and any other unit
		// is scaled by DISPLAY_SCALE: width 50% on a 1080 screen is 540. A missing key or
		// non-object JSON goes to the catch, and nothing opens.
		JSONTokener jtk = new JSONTokener(opensrc);
		try {
			JSONObject jobj = (JSONObject) jtk.nextValue();

			String widthunit = jobj.getString("widthunit");
			int openwidth = jobj.getInt("openwidth");
			if ("%".equals(widthunit)) {
				openwidth = (codingoneActivity.DISPLAY_WIDTH) * openwidth / 100;
			} else {
				openwidth = (int) (CodingoneActivity.DISPLAY_SCALE * openwidth);
			}
			String heightunit = jobj.getString("heightunit");
			int openheight = jobj.getInt("openheight");
			if ("%".equals(heightunit)) {
				openheight = (codingoneActivity.DISPLAY_HEIGHT) * openheight / 100;
			} else {
				openheight = (int) (CodingoneActivity.DISPLAY_SCALE * openheight);
			}
			// A negative size means the screen size minus that amount: height -20 at scale 3 is
			// -60, so 1920 - 60 = 1860.
			if (openwidth < 0) {
				openwidth = openwidth + codingoneActivity.DISPLAY_WIDTH;
			}
			if (openheight < 0) {
				openheight = openheight + codingoneActivity.DISPLAY_HEIGHT;
			}
			String xalignpos = jobj.getString("xalignpos");
			String xalignunit = jobj.getString("xalignunit");
			int xalignnum = jobj.getInt("xalignnum");
			// center ignores xalignnum and centres the layer: (1080 - 540) / 2 = 270. right puts
			// the left edge at the screen width minus the offset, so 10% gives 1080 - 108 = 972.
			// Any other xalignpos leaves xalignnum unscaled.
			if ("center".equals(xalignpos)) {
				xalignnum = ((codingoneActivity.DISPLAY_WIDTH) - openwidth) / 2;
			} else if ("left".equals(xalignpos)) {
				if ("%".equals(xalignunit)) {
					xalignnum = (codingoneActivity.DISPLAY_WIDTH) * xalignnum / 100;
				} else {
					xalignnum = (int) (CodingoneActivity.DISPLAY_SCALE * xalignnum);
				}
			} else if ("right".equals(xalignpos)) {
				if ("%".equals(xalignunit)) {
					xalignnum = (codingoneActivity.DISPLAY_WIDTH) - (codingoneActivity.DISPLAY_WIDTH) * xalignnum / 100;
				} else {
					xalignnum = (codingoneActivity.DISPLAY_WIDTH) - (int) (CodingoneActivity.DISPLAY_SCALE * xalignnum);
				}
			}

			String yalignpos = jobj.getString("yalignpos");
			String yalignunit = jobj.getString("yalignunit");
			int yalignnum = jobj.getInt("yalignnum");
			// The vertical rules mirror the horizontal ones, with top, bottom and center measured
			// against DISPLAY_HEIGHT.
			if ("center".equals(yalignpos)) {
				yalignnum = ((codingoneActivity.DISPLAY_HEIGHT) - openheight) / 2;
			} else if ("top".equals(yalignpos)) {
				if ("%".equals(yalignunit)) {
					yalignnum = (codingoneActivity.DISPLAY_HEIGHT) * yalignnum / 100;
				} else {
					yalignnum = (int) (CodingoneActivity.DISPLAY_SCALE * yalignnum);
				}
			} else if ("bottom".equals(yalignpos)) {
				if ("%".equals(yalignunit)) {
					yalignnum = (codingoneActivity.DISPLAY_HEIGHT) - (codingoneActivity.DISPLAY_HEIGHT) * yalignnum / 100;
				} else {
					yalignnum = (codingoneActivity.DISPLAY_HEIGHT) - (int) (CodingoneActivity.DISPLAY_SCALE * yalignnum);
				}
			}

			final int fheight = openheight;
			final int fwidth = openwidth;
			final int fleft = xalignnum;
			final int ftop = yalignnum;

			final String key = jobj.getString("actionopen");

			final CodingoneActivity cdatx = codingoneActivity;
			codingoneActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cdatx.openWebView(wuuid, wgroup, key, fleft, ftop, fwidth, fheight);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清空同一组的窗口
	 * 
	 * @param viewgroup
	 *            层的组名
	 */
	@JavascriptInterface
	public void emptyWindowGroup(String viewgroup) {
		final String fvg = viewgroup;
		codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				codingoneActivity.emptyWindowGroup(fvg);
			}
		});

	}

	@JavascriptInterface
	public void prepareMenu(String uuid, String stype, String ssence,
			int slen) {
		// slen is converted to pixels with DISPLAY_SCALE and truncated: 50 at scale 2.75 gives
		// 137.
		final String fuuid = uuid;
		final String fstype = stype;
		final String fssence = ssence;
		final int fslen = slen;
		final CodingoneActivity cdatx = codingoneActivity;
		cdatx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cdatx.prepareMenu(fuuid, fstype, fssence, (int)(fslen*CodingoneActivity.DISPLAY_SCALE));
			}
		});
	}
	
	@JavascriptInterface
	public void showMenu(String uuid, String stype, String ssence,
			int slen) {
		// Uses the same pixel conversion as prepareMenu before the activity shows the menu.
		final String fuuid = uuid;
		final String fstype = stype;
		final String fssence = ssence;
		final int fslen = slen;
		final CodingoneActivity cdatx = codingoneActivity;
		cdatx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cdatx.showMenu(fuuid, fstype, fssence, (int)(fslen*CodingoneActivity.DISPLAY_SCALE));
			}
		});
	}

	/**
	 * 改变层的布局
	 * 
	 * @param uuid
	 *            层的uuid
	 * @param actionsence
	 * @param layoutnum
	 */
	@JavascriptInterface
	public void changeLayout(String uuid, String actionsence, int layoutnum) {
		final String fuuid = uuid;
		final int flayoutnum = layoutnum;
		final String factionsence = actionsence;
		final CodingoneActivity cdatx = codingoneActivity;

		cdatx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cdatx.changeLayout(fuuid, factionsence, flayoutnum);
			}
		});
	}

	/**
	 * 滚动到
	 * 
	 * @param st
	 *            y轴位置
	 */
	@JavascriptInterface
	public void scrollTo(int st) {
		// st goes to scrollToPos as given, with no DISPLAY_SCALE conversion, unlike the menu
		// lengths.
		final int fst = st;
		this.codingoneActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codingoneWebView.scrollToPos(fst);
			}
		});

	}

}
