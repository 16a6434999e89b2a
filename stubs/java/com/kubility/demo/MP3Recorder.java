/* Stand-in for the MP3 recorder library: records 16-bit mono PCM from the microphone (AudioRecord)
 * into the given path as it comes (it does not encode MP3), reports each buffer's level to the
 * handler (msg.what 8, arg1 the level) and keeps the recording's length in staylong (ms). */
package com.kubility.demo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	public long staylong = 0;
	private final String path;
	private final int sampleRate;
	private Handler handler;
	private volatile boolean recording = false;
	private Thread thread;

	public MP3Recorder(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		final int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
		recording = true;
		final long begin = System.currentTimeMillis();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioRecord rec = null;
				try {
					FileOutputStream out = new FileOutputStream(path);
					rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
					rec.startRecording();
					short[] buf = new short[size / 2];
					byte[] bytes = new byte[buf.length * 2];
					while (recording) {
						int n = rec.read(buf, 0, buf.length);
						if (n <= 0) {
							Thread.sleep(20);
							continue;
						}
						long sum = 0;
						for (int i = 0; i < n; i++) {
							sum += Math.abs(buf[i]);
							bytes[i * 2] = (byte) buf[i];
							bytes[i * 2 + 1] = (byte) (buf[i] >> 8);
						}
						out.write(bytes, 0, n * 2);
						if (handler != null) {
							handler.obtainMessage(8, (int) (sum / n), 0).sendToTarget();
						}
					}
					out.close();
				} catch (IOException | InterruptedException | RuntimeException e) {
					e.printStackTrace();
				} finally {
					if (rec != null) {
						rec.release();
					}
					staylong = System.currentTimeMillis() - begin;
				}
			}
		});
		thread.start();
	}

	public void stop() {
		recording = false;
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
