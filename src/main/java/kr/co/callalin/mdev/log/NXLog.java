package kr.co.callalin.mdev.log;

import android.util.Log;

/**
 * The account SDK's log: debug and error lines under one tag.
 */
public class NXLog
{
	private static final String TAG = "NPAccount";

	public static void debug(String msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}
}
