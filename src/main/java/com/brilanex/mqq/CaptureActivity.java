package com.brilanex.mqq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dtr.zxing.utils.BeepManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code: the camera's preview frames are decoded with zxing inside the crop view's area
 * while the scan line moves; a find beeps and answers RESULT_OK with result, width and height.
 * The layout and its ids are handed in by the app (MainActivity).
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {
	public static int activity_capture;
	public static int capture_preview;
	public static int capture_container;
	public static int capture_crop_view;
	public static int capture_scan_line;
	public static int button_back;
	public static int restart_preview;
	private static final int DECODED = 1;

	Camera camera;
	Handler handler;
	BeepManager beepManager;
	View container;
	View cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(activity_capture);
		container = findViewById(capture_container);
		cropView = findViewById(capture_crop_view);
		handler = new Handler(this);
		beepManager = new BeepManager(this);
		TranslateAnimation scan = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f);
		scan.setDuration(4500);
		scan.setRepeatCount(Animation.INFINITE);
		scan.setRepeatMode(Animation.RESTART);
		findViewById(capture_scan_line).startAnimation(scan);
		findViewById(button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			handler.sendEmptyMessage(restart_preview);
		} catch (Exception e) {
			e.printStackTrace();
			CodingoneActionHelper.toas("无法打开相机", 0);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** the crop view's area in the frame: the preview is turned 90 degrees, so its x runs down the screen */
	Rect cropRect(int fw, int fh) {
		int cw = container.getWidth(), ch = container.getHeight();
		if (cw == 0 || ch == 0 || cropView.getWidth() == 0) {
			return new Rect(0, 0, fw, fh);
		}
		int left = cropView.getTop() * fw / ch;
		int top = cropView.getLeft() * fh / cw;
		return new Rect(left, top, left + cropView.getHeight() * fw / ch, top + cropView.getWidth() * fh / cw);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int fw = size.width, fh = size.height;
		final Rect r = cropRect(fw, fh);
		CodingoneMain.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, fw, fh, r.left, r.top, r.width(), r.height(), false);
					Result res = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					Message.obtain(handler, DECODED, r.width(), r.height(), res.getText()).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(restart_preview);
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == DECODED) {
			beepManager.playBeepSoundAndVibrate();
			Intent data = new Intent();
			data.putExtra("result", (String) msg.obj);
			data.putExtra("width", msg.arg1);
			data.putExtra("height", msg.arg2);
			setResult(RESULT_OK, data);
			finish();
		} else if (msg.what == restart_preview && camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
		return true;
	}
}
