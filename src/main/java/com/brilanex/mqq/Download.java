package com.brilanex.mqq;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** downloads one address into dir/fileName off the main thread; its listener hears on the main thread */
public class Download {
	public interface OnDownloadListener {
		void onStart(int downloadId, long fileSize);

		void onPublish(int downloadId, long size);

		void onSuccess(int downloadId);

		void onPause(int downloadId);

		void onGoon(int downloadId, long localSize);

		void onError(int downloadId);

		void onCancel(int downloadId);
	}

	private final int id;
	private final String url;
	private final File file;
	private OnDownloadListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public Download(int id, String url, String dir, String fileName) {
		this.id = id;
		this.url = url;
		this.file = new File(dir, fileName);
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	/** goon: go on from the bytes already in the file */
	public void start(final boolean goon) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final long have = goon && file.exists() ? file.length() : 0;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					if (code != 200 && code != 206) {
						throw new Exception("HTTP " + code);
					}
					final long size = conn.getContentLength() + (code == 206 ? have : 0);
					tell(new Runnable() {
						public void run() {
							if (have > 0) {
								listener.onGoon(id, have);
							} else {
								listener.onStart(id, size);
							}
						}
					});
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file, code == 206);
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[8192];
					int n;
					long done = code == 206 ? have : 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						final long fdone = done;
						tell(new Runnable() {
							public void run() {
								listener.onPublish(id, fdone);
							}
						});
					}
					out.close();
					in.close();
					tell(new Runnable() {
						public void run() {
							listener.onSuccess(id);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					tell(new Runnable() {
						public void run() {
							listener.onError(id);
						}
					});
				}
			}
		}).start();
	}

	private void tell(Runnable r) {
		if (listener != null) {
			main.post(r);
		}
	}
}
