/* Stand-in for the support library's NotificationCompat (the served support-v4 r7 lacks the
 * Builder members localService calls): the Builder hands on to android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
	public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

	public static class Builder {
		/**
		 * Unlike the support library's Builder, which also runs where Notification.Builder is
		 * missing, this stub passes each call straight to that platform class.
		 */
		private final Notification.Builder b;

		public Builder(Context context) {
			b = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence s) { b.setContentTitle(s); return this; }

		public Builder setContentText(CharSequence s) { b.setContentText(s); return this; }

		public Builder setContentIntent(PendingIntent pi) { b.setContentIntent(pi); return this; }

		public Builder setTicker(CharSequence s) { b.setTicker(s); return this; }

		public Builder setWhen(long when) { b.setWhen(when); return this; }

		public Builder setPriority(int p) { b.setPriority(p); return this; }

		public Builder setAutoCancel(boolean v) { b.setAutoCancel(v); return this; }

		public Builder setOngoing(boolean v) { b.setOngoing(v); return this; }

		public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }

		public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }

		public Builder setProgress(int max, int progress, boolean indeterminate) { b.setProgress(max, progress, indeterminate); return this; }

		public Notification build() { return b.build(); }
	}
}
