package com.cysario.oms;

import android.app.Activity;
import android.view.View;

/**
 * Provides methods to manage and perform events with the One Message Services platform. The OMS Manager is
 * responsible for verifying if a message of type web, goPro, or seldania needs to be displayed based on user and
 * server configuration. It is also responsible for requesting the OMS events from the server and logging analytics for
 * OMS.
 */
public final class OmsManager implements OmsRequestTask.OmsRequestListener
{
	OmsMessageListener messageListener = null;
	private Activity activity = null;
	/**
	 * 86,280,000 ms is 23 h 58 min, two minutes under a full day.
	 */
	private long checkIntervalMs = 86280000L; // check for new events about once per day
	private long viewIntervalMs = 86280000L; // show oms message about once per day
	/**
	 * 603,960,000 ms is 6 days 23 h 46 min, fourteen minutes under a week.
	 */
	private long launchDelayMs = 603960000L; // do not show oms messages for about the first week
	/**
	 * Set and cleared through the task's listener callbacks. It keeps a second request from
	 * starting while one is in flight.
	 */
	private boolean taskRunning = false;

	/**
	 * One Message Service manager for application use.
	 *
	 * @param parent The calling activity; the OmsManager will maintain a reference to this activity for use throughout
	 *            the OMS lifecycle.
	 */
	public OmsManager(Activity parent)
	{
		this.activity = parent;
		// Written only while the stored value is 0, so later constructions keep the first
		// timestamp that the launch delay counts from.
		if (PreferenceStore.getLong(activity, "pref_oms_initial_launch") == 0L)
		{
			PreferenceStore.putLong(activity, "pref_oms_initial_launch", System.currentTimeMillis());
		}
	}

	public final void setMessageListener(OmsMessageListener listener)
	{
		messageListener = listener;
	}

	/**
	 * Request OMS events from the OMS service and (optionally) display an OMS message dialog if one is
	 * ready to be shown.
	 */
	public final void checkForMessages()
	{
		// See if we need to display this app's most relevant oms message, then display it.
		final OmsMessage message = OmsMessage.getNextMessage(activity);
		if (message != null)
		{
			boolean canShow = false;
			// Always-show messages bypass both the launch delay and the view interval, yet still
			// update the last view time below.
			if (message.shouldAlwaysShow())
			{
				canShow = true; // shown regardless of the timing rules
			}
			else if (Logger.hasTimePassed(PreferenceStore.getLong(activity, "pref_oms_initial_launch"), launchDelayMs))
			{
				if (Logger.hasTimePassed(PreferenceStore.getLong(activity, "pref_oms_last_view"), viewIntervalMs))
				{
					canShow = true;
				}
				else
				{
					Logger.log("Not showing OMS message, not enough time passed");
				}
			}
			else
			{
				Logger.log("Not showing OMS message, not enough time passed");
			}

			if (canShow)
			{
				// Try to log an analytics event indicating that the message has been displayed
				OmsAnalytics.logEvent(activity, "MessageDisplayed", message.getEventId(), message.getMessageId());

				final OmsManager parent = this;

				if ("seldania".equals(message.getType()))
				{
					Logger.log("Showing OMS blu trumpet type message, id: " + message.getEventId());
					final MessageDialog dialog = new MessageDialog(activity, message.getContent());
					dialog.show();
					dialog.setButtonText(message.getButtonText());
					dialog.setOnButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();

							if (parent.messageListener != null)
							{
								parent.messageListener.onSeldaNiaClicked();
							}
						}
					});
				}
				else if ("gopro".equals(message.getType()))
				{
					Logger.log("Showing OMS go pro type message, id: " + message.getEventId());
					final MessageDialog dialog = new MessageDialog(activity, message.getContent());
					dialog.show();
					dialog.setButtonText(message.getButtonText());
					dialog.setOnButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();

							if (parent.messageListener != null)
							{
								parent.messageListener.onGoProClicked();
							}
						}
					});
				}
				else if ("web".equals(message.getType()))
				{
					Logger.log("Showing OMS web type message, id: " + message.getEventId());
					MessageDialog d = new MessageDialog(activity, message.getContent());
					d.show();
				}

				// Update the last shown time for the oms message (universal)
				PreferenceStore.putLong(activity, "pref_oms_last_view", System.currentTimeMillis());
				// Update this specific oms message as having been viewed (content)
				PreferenceStore.putBoolean(activity, "pref_viewed_" + message.getEventId(), true);
			}
		}

		// See if we need to check for new events from the OMS server
		if (Logger.hasTimePassed(PreferenceStore.getLong(activity, "pref_oms_update_last_check"), checkIntervalMs))
		{
			// execute calls onPreExecute synchronously on this thread, so taskRunning is already
			// true before a second call could get here.
			if (!taskRunning)
			{
				// Start a task that retrieves new events from the OMS server
				Logger.log("Starting OMS request task to retrieve new events");
				OmsRequestTask task = new OmsRequestTask(activity);
				task.setListener(this);
				task.execute();
			}
			else
			{
				Logger.log("Not starting OMS request task to retrieve new events, task currently running");
			}
		}
		else
		{
			Logger.log("Not starting OMS request task to retrieve new events, not enough time passed");
		}
	}

	/**
	 * One Message Service - indicates whether the current user is a Pro
	 *
	 * @param isPro True if the current user is a Pro
	 */
	public final void setPro(boolean isPro)
	{
		// OmsRequestTask reads this at construction, so a task that already exists keeps the old
		// value.
		PreferenceStore.putBoolean(activity, "pref_oms_is_pro", isPro);
	}

	/**
	 * One Message Service - restore the default distribution setting.
	 */
	public final void resetDistribution()
	{
		PreferenceStore.remove(activity, "pref_oms_distribution_string");
		// With the string removed, OmsRequestTask falls back to the index, and index 0 maps to
		// googleplay.
		PreferenceStore.putInt(activity, "pref_oms_distribution", 0);
	}

	/**
	 * One Message Service - reset the server environment to the application default.
	 */
	public final void resetServerEnvironment()
	{
		// 2 matches the default OmsRequestTask uses when this preference is unset.
		PreferenceStore.putInt(activity, "pref_oms_server_environment", 2);
	}

	/**
	 * One Message Service - sets the application name used during OMS requests
	 *
	 * @param appName The unique application name to use during OMS requests
	 */
	public final void setAppName(String appName)
	{
		PreferenceStore.putString(activity, "pref_oms_app_name", appName);
	}

	/**
	 * One Message Service - sets the flurry analytic key for this application
	 *
	 * @param flurryKey The flurry key to use during analytic reporting
	 */
	public final void setFlurryKey(String flurryKey)
	{
		PreferenceStore.putString(activity, "pref_flurry_key", flurryKey);
	}

	@Override
	public final void onTaskStarted()
	{
		taskRunning = true;
	}

	@Override
	public final void onTaskFinished()
	{
		taskRunning = false;
	}
}
