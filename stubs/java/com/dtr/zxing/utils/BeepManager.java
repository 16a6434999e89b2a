/* Stand-in for the scanner library's BeepManager: plays the sound the app hands in (beep) once. */
package com.dtr.zxing.utils;

import android.app.Activity;
import android.media.MediaPlayer;

public class BeepManager {
	public static int beep;
	private final Activity activity;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only plays the sound; unlike the library, it never vibrates.
	 */
	public void playBeepSoundAndVibrate() {
		MediaPlayer mp = MediaPlayer.create(activity, beep);
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				p.release();
			}
		});
		mp.start();
	}
}
