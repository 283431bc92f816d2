package com.cysario.oms;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One OMS message, read from the server answer saved as the file "oms_file": {"events":[..]} or a
 * bare list of events, each
 * {"eventId","messageId","type":"seldania"|"gopro"|"web","content","buttonText","alwaysShow",
 * "startTime","endTime","priority"}, times in Unix seconds (0 or absent: no limit). A message is
 * valid when it has an event id, a known type and the current time lies within its times.
 */
public final class OmsMessage
{
	private static final String FILE = "oms_file";

	private final String eventId;
	private final String messageId;
	private final String type;
	private final String content;
	private final String buttonText;
	private final boolean alwaysShow;
	private final long startTime;
	private final long endTime;
	private final int priority;

	private OmsMessage(JSONObject json)
	{
		eventId = json.optString("eventId", "");
		messageId = json.optString("messageId", "");
		type = json.optString("type", "");
		content = json.optString("content", "");
		buttonText = json.optString("buttonText", "");
		alwaysShow = json.optBoolean("alwaysShow", false);
		startTime = json.optLong("startTime", 0L);
		endTime = json.optLong("endTime", 0L);
		priority = json.optInt("priority", 0);
	}

	public String getEventId()
	{
		return eventId;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getType()
	{
		return type;
	}

	public String getContent()
	{
		return content;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public boolean shouldAlwaysShow()
	{
		return alwaysShow;
	}

	private boolean isValid()
	{
		long now = System.currentTimeMillis() / 1000L;
		return eventId.length() > 0
				&& ("seldania".equals(type) || "gopro".equals(type) || "web".equals(type))
				&& (startTime <= 0 || now >= startTime)
				&& (endTime <= 0 || now < endTime);
	}

	/** The saved messages in file order, only the valid ones when validOnly; never null. */
	public static List<OmsMessage> loadMessages(Context context, boolean validOnly)
	{
		List<OmsMessage> messages = new ArrayList<OmsMessage>();
		try
		{
			String text = readFile(context).trim();
			JSONArray events = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("events");
			for (int i = 0; events != null && i < events.length(); i++)
			{
				JSONObject json = events.optJSONObject(i);
				if (json != null)
				{
					OmsMessage message = new OmsMessage(json);
					if (!validOnly || message.isValid())
					{
						messages.add(message);
					}
				}
			}
		}
		catch (FileNotFoundException ex)
		{
			// nothing saved yet
		}
		catch (Exception ex)
		{
			Logger.log("Cannot read OMS messages: " + ex);
		}
		return messages;
	}

	/** The valid message not yet viewed with the highest priority (the first of equals), or null. */
	public static OmsMessage getNextMessage(Activity activity)
	{
		OmsMessage next = null;
		for (OmsMessage message : loadMessages(activity, true))
		{
			if (!PreferenceStore.getBoolean(activity, "pref_viewed_" + message.eventId, false)
					&& (next == null || message.priority > next.priority))
			{
				next = message;
			}
		}
		return next;
	}

	private static String readFile(Context context) throws Exception
	{
		InputStream in = context.openFileInput(FILE);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
			{
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	@Override
	public String toString()
	{
		return "OmsMessage{eventId=" + eventId + ", messageId=" + messageId + ", type=" + type
				+ ", alwaysShow=" + alwaysShow + ", priority=" + priority + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", buttonText=" + buttonText + ", content=" + content + "}";
	}
}
