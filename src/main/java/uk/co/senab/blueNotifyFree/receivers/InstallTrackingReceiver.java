/*
 * On a broadcast that carries extras, first passes the intent to the analytics library's
 * AnalyticsReceiver. It then starts a background task that reports the "referrer" extra, the
 * package name and the device's ANDROID_ID as a query string in an HTTPS GET. The task returns
 * null when checkConnection fails and false when there is no referrer or the request throws
 * HttpRequestException. Otherwise it returns true. The result only reaches the base onPostExecute.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;

public class InstallTrackingReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
	
		//now the normal GA stuff
		Bundle b=intent.getExtras();
		
		// Intents without extras are ignored entirely, including the analytics step.
		if(b!=null)
		{
			new AnalyticsReceiver().onReceive(context, intent);
			
			ReferrerTrackingTask task = new ReferrerTrackingTask(context);
			// The extras bundle is the single parameter, and doInBackground reads it at index 0.
			task.execute(new Bundle[]{b});
		}
	}
	
	private static final class ReferrerTrackingTask extends FPlusAsyncTask {

		public ReferrerTrackingTask(Context context) {
			super(context);
			
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The cast holds because onReceive passes a Bundle[] to execute.
			Bundle extras=((Bundle[])params)[0];
			Boolean b=null;

			// With no connection nothing is sent and null is returned; casting null to Boolean in
			// onPostExecute is valid.
			if(checkConnection())
			{
				String referrer=extras.getString("referrer");
				// context is not declared in this class; it is the one passed to the
				// FPlusAsyncTask constructor.
				String androidId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				if(referrer!=null)
				{
					b=reportInstall("uk.co.senab.blueNotifyFree", referrer, androidId);
				}
				else
					b=false;

				return b;
			}
			
			return null;
		}

		@Override
		protected final void afterTask() {
		}

		@Override
		protected final void beforeTask() {
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Boolean)result);
		}
		

		/**
		 * Sends the three values as a query string; returns true unless cl.get throws HttpRequestException.
		 */
		private static boolean reportInstall(String packageName,String referrer,String androidId)
		{
			String url="https://ads.appia.com/installAd.jsp?";
			Bundle b=new Bundle();
			b.putString("packageName", packageName);
			b.putString("referrer", referrer);
			b.putString("androidId", androidId);
			
			// The three keys are joined into parameters and appended after the '?' that the url
			// already ends with.
			String urlParams=AppUtils.toQueryString(b);
			url+=urlParams;
			AndroidHttpClient cl=new AndroidHttpClient();

			try
			{
				cl.get(url);
				return true;
			}
			catch (HttpRequestException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
