// Stand-in for the ActionBar-fork support library's NotificationCompat: a Builder that hands on to
// android.app.Notification.Builder, posting on a default channel (made on first use) where the
// platform needs one.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

@SuppressWarnings("deprecation")
public class NotificationCompat {

	public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

	static final String CHANNEL_ID = "default";

	public static class Style {
		Notification.Style style;
	}

	public static class InboxStyle extends Style {
		private final Notification.InboxStyle inbox = new Notification.InboxStyle();

		public InboxStyle() {
			style = inbox;
		}

		public InboxStyle setBigContentTitle(CharSequence title) {
			inbox.setBigContentTitle(title);
			return this;
		}

		public InboxStyle addLine(CharSequence line) {
			inbox.addLine(line);
			return this;
		}
	}

	public static class Builder {
		private final Context context;
		private final Notification.Builder builder;
		private RemoteViews content;

		public Builder(Context context) {
			this.context = context;
			this.builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setContent(RemoteViews views) {
			content = views;
			builder.setContent(views);
			return this;
		}

		public RemoteViews getContent() {
			return content;
		}

		public Builder setOngoing(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
			builder.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setNumber(int number) {
			builder.setNumber(number);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs) {
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setProgress(int max, int progress, boolean indeterminate) {
			builder.setProgress(max, progress, indeterminate);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style != null ? style.style : null);
			return this;
		}

		public Notification build() {
			// On API 26 and up, this stub makes a channel labelled with the app's name when the
			// app has none. It then posts on "default", or else on the first channel. The support
			// library's NotificationCompat.Builder makes no channel and uses only the channel ID
			// it is given.
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm.getNotificationChannels().isEmpty()) {
					nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
							context.getApplicationInfo().loadLabel(context.getPackageManager()),
							NotificationManager.IMPORTANCE_DEFAULT));
				}
				builder.setChannelId(nm.getNotificationChannel(CHANNEL_ID) != null ? CHANNEL_ID
						: nm.getNotificationChannels().get(0).getId());
			}
			return builder.build();
		}
	}
}
