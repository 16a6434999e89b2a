/*
 * checks how pictures, QR codes and preview apps reach the page. Picked, taken, cropped and album
 * pictures come back through activity results as Base64 JPEG in fireCallback, and a picture that
 * cannot be downloaded answers 0. scan drives CaptureActivity with a synthetic camera frame
 * holding a QR code and returns its result, and a preview code downloads a zipped app, restarts
 * into view mode on it and leaves that mode when the logo is tapped. The Media provider stands in
 * for MediaStore with the file paths set in its static field
 */
package com.brilanex.mqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilanex.app85661.AppTest;
import com.brilanex.app85661.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.photo.activity.AlbumActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PicturesQrPreviewTest extends AppTest {
	/**
	 * writes a 40 by 30 yellow JPEG, making parent folders, and returns the path so calls can be
	 * nested
	 */
	static String jpeg(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.YELLOW);
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	/**
	 * clicks a button of the latest dialog, the source choice, then idles and returns the intent
	 * that was started
	 */
	Intent choose(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * delivers an OK result for the request and runs the queued work that handles it
	 */
	void answer(Intent request, Intent result) {
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		idle();
	}

	@Test
	public void pickedAndTakenPicturesReachThePageAsJpeg() throws Exception {
		start();
		helper.getImage(0);
		Intent pick = choose(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		answer(pick, new Intent().setData(Uri.fromFile(new File(jpeg(CodingoneActivity.base_href + "p/a.jpg")))));
		// Base64 JPEG starts with /9j/ because the format's first bytes FF D8 FF encode to it; the
		// script ends with the count 1 and the data URL prefix
		assertTrue(js(page).startsWith("CodingOne.fireCallback('/9j/"));
		assertTrue(js(page).endsWith("',1,'data:image/jpeg;base64,')"));

		// the negative button asks the camera to write codingone_temppic.jpg in base_href; the
		// test writes that file itself before answering
		helper.getImage(1);
		Intent shot = choose(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Uri.fromFile(new File(CodingoneActivity.base_href + "codingone_temppic.jpg")), shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(CodingoneActivity.base_href + "codingone_temppic.jpg");
		answer(shot, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// a cropped bitmap in the data extra reaches the page as JPEG, and the temporary picture
		// is deleted
		answer(crop, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertTrue(js(page).startsWith("CodingOne.fireCallback('/9j/"));
		assertFalse(new File(CodingoneActivity.base_href + "codingone_temppic.jpg").exists());

		// a picture that cannot be downloaded is not saved (Robolectric's media store cannot take a saved one)
		helper.saveImageToGallery("http://pics.example/none.jpg", "g1");
		// the download fails on another thread, so this waits up to 2 s for the g1 answer
		for (int i = 0; i < 100 && !String.valueOf(js(page)).contains("g1"); i++) {
			Thread.sleep(20);
		}
		assertEquals("CodingOne.fireMessage('g1','0',1)", js(page));
	}

	/** the device's pictures, as MediaStore lists them */
	public static class Media extends ContentProvider {
		/**
		 * set before the provider is registered; each path becomes one row
		 */
		static String[] paths;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// each row holds one value, so MatrixCursor accepts it only when the caller asks for
			// exactly one column
			MatrixCursor c = new MatrixCursor(columns);
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void anAlbumPickOfTwoReachesThePageAsAnArray() throws Exception {
		start();
		String d = CodingoneActivity.base_href + "album/";
		Media.paths = new String[] { jpeg(d + "1.jpg"), jpeg(d + "2.jpg"), jpeg(d + "3.jpg") };
		// registering under MediaStore.AUTHORITY makes the album's queries reach Media
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// at most 2 pictures, so of the three cells clicked only two are picked and picnum is 2
		helper.getImages(2, "000000", "FFFFFF");
		Intent album = choose(DialogInterface.BUTTON_POSITIVE);
		AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
		assertEquals(3, picker.grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			picker.grid.getChildAt(i).performClick();
		}
		picker.done.performClick();
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(2, picked.getIntExtra("picnum", 0));
		answer(album, picked);
		// two JPEGs (JSON writes / as \/)
		assertTrue(js(page), js(page).matches("CodingOne\\.fireCallback\\(\\[\"\\\\/9j[^\"]+\",\"\\\\/9j[^\"]+\"\\],1,'data:image/jpeg;base64,'\\)"));
	}

	/**
	 * builds an NV21 frame: a w by h Y plane plus w * h / 2 chroma bytes left at 128; the code's
	 * side is 2/5 of the shorter side, for 640 by 480 that is 480 * 2 / 5 = 192, centred at ((w -
	 * s) / 2, (h - s) / 2), with black modules as Y 0 and the rest 255
	 */
	static byte[] frame(String text, int w, int h) throws Exception {
		int s = Math.min(w, h) * 2 / 5;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s);
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int qx = x - (w - s) / 2, qy = y - (h - s) / 2;
				boolean black = qx >= 0 && qy >= 0 && qx < s && qy < s && m.get(qx, qy);
				nv21[y * w + x] = (byte) (black ? 0 : 255);
			}
		}
		return nv21;
	}

	/** CaptureActivity shown a code on its camera; its answer */
	Intent scan(String text) throws Exception {
		// the scan request from the page starts CaptureActivity, which is then built with that
		// same intent
		helper.scanQRCode();
		Intent request = shadowOf(a).getNextStartedActivity();
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		SurfaceView preview = (SurfaceView) c.findViewById(CaptureActivity.capture_preview);
		// the fake surface holder never reports a surface, so its callbacks are called directly
		// before the frame is fed at the camera's preview size
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		idle();
		Camera.Size size = c.camera.getParameters().getPreviewSize();
		shadowOf(c.camera).invokePreviewCallback(frame(text, size.width, size.height));
		// decoding runs off the main thread, so this idles and waits up to 2 s for the activity to
		// finish with its result
		for (int i = 0; i < 100 && !c.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		answer(request, shadowOf(c).getResultIntent());
		return shadowOf(c).getResultIntent();
	}

	@Test
	public void aScannedCodeReachesThePage() throws Exception {
		start();
		assertEquals("http://x.example/q?1", scan("http://x.example/q?1").getStringExtra("result"));
		assertEquals("CodingOne.fireCallback('" + Base64.encodeToString("http://x.example/q?1".getBytes(), Base64.NO_WRAP) + "')", js(page));
	}

	Intent restart() throws Exception {
		// waits up to 2 s for the restart and checks NEW_TASK with CLEAR_TASK, so the app starts
		// over in a fresh task
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(20);
			idle();
			next = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		return next;
	}

	@Test
	public void aPreviewCodeDownloadsThatAppAndShowsItInViewMode() throws Exception {
		// the zip holds INDEXSENCE naming the home scene, the sences JSON with one local layout,
		// and home_1 loading ../cdo.js
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		String[][] files = { { "INDEXSENCE", "home" }, { "sences", "{\"home\":{\"local\":\"1\",\"ztlbjs\":\"\",\"layout\":[{\"id\":\"1\",\"native\":\"\",\"nativedata\":\"\",\"bgcolor\":\"FFFFFF\",\"height\":0}]}}" },
				{ "home_1", "<script src=\"../cdo.js\"></script>" } };
		for (String[] f : files) {
			z.putNextEntry(new ZipEntry(f[0]));
			z.write(f[1].getBytes("UTF-8"));
		}
		z.close();
		backend.put("https://appdlds.appvendor.example/apptemp/app/2/12345.zip", zip.toByteArray());
		start();
		// the preview code names app 12345, so its zip is fetched over https and the page hears
		// Base64 "demo"
		scan("http://app.sitebuilder.example/apppreview-12345-a-b");
		assertEquals("CodingOne.fireCallback('" + Base64.encodeToString("demo".getBytes(), Base64.NO_WRAP) + "')", js(page));
		MainActivity view = launch(restart());
		// the app's pages come over https
		assertTrue(String.join(" ", backend.requests).contains("https://appdlds.appvendor.example/apptemp/app/2/12345.zip?"));
		// in view mode base_href points at CDO_UI/12345/, home_1 is loaded from that file, and its
		// ../cdo.js reference has been rewritten to the asset copy
		assertTrue(CodingoneActivity.isview);
		CodingoneWebView home = page(view, "home_1");
		assertEquals("file://" + CodingoneActivity.base_href + "home_1", home.mainurl);
		assertTrue(CodingoneActivity.base_href.endsWith("/CDO_UI/12345/"));
		assertEquals("<script src=\"file:///android_asset/cdo.js\"></script>", Tool.readFileToString(CodingoneActivity.base_href + "home_1"));

		LogImageView logo = view.logoimageView;
		assertNotNull(logo);
		// a tap at (5, 5), up 50 ms after down, leaves view mode: isview is false, base_href is
		// back at CDO_UI/ and a new task is started
		long t = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(CodingoneActivity.isview);
		assertTrue(CodingoneActivity.base_href.endsWith("/CDO_UI/"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(view).getNextStartedActivity().getFlags());
	}

	@Test
	public void aPreviewThatCannotBeDownloadedRestartsOnTheAppsOwnScenes() throws Exception {
		// with no zip at the backend, the download fails with a toast and the app restarts on its
		// own scenes outside view mode
		start();
		scan("http://app.sitebuilder.example/apppreview-12345-a-b");
		restart();
		assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
		assertFalse(CodingoneActivity.isview);
		assertTrue(CodingoneActivity.base_href.endsWith("/CDO_UI/"));
	}
}
