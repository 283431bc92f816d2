package com.cysario.oms;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import standin.StandIn;

/** OMS utilities: debug log, timing, server address and the saved response file. */
public final class Logger
{
	/** When true, log() writes to the Android log and OmsRequestTask logs every event. */
	public static boolean debug = false;

	private static final String TAG = "OMS";

	/** Server environments 0 development, 1 staging, 2 production (also any other value). */
	private static final String[] SERVERS = {
		"https://oms-dev.example/oms/events",
		"https://oms-staging.example/oms/events",
		"https://oms.example/oms/events",
	};

	private Logger()
	{
	}

	public static void log(String msg)
	{
		if (debug)
		{
			Log.d(TAG, msg);
		}
	}

	/** True when intervalMs has passed since the time since (ms), or the clock is before it. */
	public static boolean hasTimePassed(long since, long intervalMs)
	{
		long now = System.currentTimeMillis();
		return now < since || now - since >= intervalMs;
	}

	/** The events URL of the environment, through the stand-in setting. */
	public static String getServerUrl(int environment)
	{
		return StandIn.rewrite(SERVERS[environment >= 0 && environment < SERVERS.length ? environment : 2]);
	}

	/** Writes content (UTF-8) to the app's private file name, replacing it. */
	public static void saveFile(Context context, String name, String content) throws IOException
	{
		OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try
		{
			out.write(content.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}
}
