package com.brilanex.mqq;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Tool {
	public static Resources resources;
	public static String pkgName;
	public static int Rdrawableic_launcher;
	/** set by a page's update call; localService's timer downloads it on its next tick */
	public static String dlpath = null;
	public static String updateFile = null;
	private static String deviceid = null;

	public interface FileGetListener {
		void onSuccess(String str);
	}

	/** scene key from the scene data; "scene#text" gives scene "scene" with CDO_APPEND = text */
	public static JSONObject getJBO(String key) throws JSONException {
		String append = null;
		int p = key.indexOf('#');
		if (p >= 0) {
			append = key.substring(p + 1);
			key = key.substring(0, p);
		}
		JSONObject jbo = new JSONObject(CodingoneActivity.changejson.getJSONObject(key).toString());
		if (append != null) {
			jbo.put("CDO_APPEND", append);
		}
		return jbo;
	}

	/** part n of the scene's layout, with the scene's CDO_APPEND */
	public static JSONObject getJBP(String key, int n) throws JSONException {
		JSONObject jbo = getJBO(key);
		JSONObject jbp = jbo.getJSONArray("layout").getJSONObject(n);
		if (jbo.has("CDO_APPEND")) {
			jbp.put("CDO_APPEND", jbo.get("CDO_APPEND"));
		}
		return jbp;
	}

	public static boolean FileExists(String path) {
		return new File(path).exists();
	}

	public static void createDir(String path) {
		new File(path).mkdirs();
	}

	public static void createDirWithFileName(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	public static void clearDir(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clearDir(f.getPath());
			}
			f.delete();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	public static void copyFile(InputStream in, String path) throws IOException {
		createDirWithFileName(path);
		OutputStream out = new FileOutputStream(path);
		try {
			pipe(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	public static void copyAssetDataToSD(String asset, String path) {
		try {
			copyFile(CodingoneMain.getActivity().getAssets().open(asset), path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveFile(String content, String path, boolean append) {
		try {
			createDirWithFileName(path);
			FileOutputStream out = new FileOutputStream(path, append);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] readStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			pipe(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	public static String readStreamToString(InputStream in) throws IOException {
		return new String(readStreamToByte(in), "UTF-8");
	}

	public static byte[] readFileToByte(String path) {
		if (path == null) {
			return null;
		}
		try {
			return readStreamToByte(new FileInputStream(path));
		} catch (IOException e) {
			return null;
		}
	}

	/** a local file or an http address; "" when there is nothing */
	public static String readFileToString(String path) {
		try {
			if (path.startsWith("http")) {
				URLConnection conn = new URL(path).openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(10000);
				return readStreamToString(conn.getInputStream());
			}
			File f = new File(path);
			return f.isFile() ? readStreamToString(new FileInputStream(f)) : "";
		} catch (IOException e) {
			return "";
		}
	}

	/** fetches an address off the main thread and answers on it (null on failure) */
	public static void getUrlString(final String url, final FileGetListener listener, final Activity activity) {
		CodingoneMain.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String res = readFileToString(url);
				final String answer = "".equals(res) ? null : res;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(answer);
					}
				});
			}
		});
	}

	/** downloads an address into dir/fileName (the data folder when dir is null) off the main thread; the listener gets the path, or null */
	public static void downloadUrl(final String url, final FileGetListener listener, String dir, String fileName) {
		if (dir == null) {
			dir = CodingoneMain.getFilePath("CDO_DL");
		}
		if (fileName == null) {
			fileName = md5(url);
		}
		final String path = dir + "/" + fileName;
		CodingoneMain.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String res = path;
				try {
					URLConnection conn = new URL(url).openConnection();
					conn.setConnectTimeout(6000);
					copyFile(conn.getInputStream(), path);
				} catch (IOException e) {
					deleteFile(path);
					res = null;
				}
				listener.onSuccess(res);
			}
		});
	}

	public static void unZip(String zip, String dir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				File f = new File(dir, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				createDirWithFileName(f.getPath());
				OutputStream out = new FileOutputStream(f);
				pipe(in, out);
				out.close();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}

	public static String encodeCNpam(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** one id for this device, made once and kept in the app's preferences */
	public static String deviceid(Context cxt) {
		if (deviceid == null) {
			SharedPreferences sp = cxt.getSharedPreferences("CodingoneAPP", Context.MODE_PRIVATE);
			deviceid = sp.getString("deviceid", null);
			if (deviceid == null) {
				deviceid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceid", deviceid).commit();
			}
		}
		return deviceid;
	}

	/** the file behind a file or content address */
	public static String getImageAbsolutePath(Context cxt, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = cxt.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void showloading(final CodingoneActivity cxt) {
		cxt.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cxt.progressDialog == null) {
					cxt.progressDialog = new Dialog(cxt, CodingoneActivity.progressDialogLayout_style);
					cxt.progressDialog.setContentView(CodingoneActivity.progressDialogLayout);
					cxt.progressDialog.setCancelable(true);
				}
				if (!cxt.isFinishing() && !cxt.progressDialog.isShowing()) {
					cxt.progressDialog.show();
				}
			}
		});
	}

	public static void hideloading(final CodingoneActivity cxt) {
		cxt.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cxt.progressDialog != null && cxt.progressDialog.isShowing()) {
					cxt.progressDialog.dismiss();
				}
			}
		});
	}

	/** a notification that opens the scene senceid with data as its trans data */
	public static void showNotification(String title, String text, int id, String senceid, String data, Context cxt, Class<?> cls) {
		Intent intent = new Intent(cxt, cls);
		intent.putExtra(CodingoneActivity.ACTIVITY_INTENT, senceid);
		intent.putExtra(CodingoneActivity.ACTIVITY_TRANSDATA, data);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(cxt, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(cxt).setContentTitle(title).setContentText(text).setTicker(text)
				.setSmallIcon(Rdrawableic_launcher).setContentIntent(pi).setAutoCancel(true).build();
		((NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}
}
