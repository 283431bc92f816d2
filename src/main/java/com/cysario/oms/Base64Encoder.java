package com.cysario.oms;

import android.util.Base64;

/** Base64 for the OMS server's Basic authorization header. */
public final class Base64Encoder
{
	private Base64Encoder()
	{
	}

	/** Standard alphabet with padding and no line breaks: "oms:pw" gives "b21zOnB3". */
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
