/*
 * String checks that treat null and empty alike, plus an email test requiring a non-empty value
 * that matches Android's address pattern.
 */
package kr.co.callalin.mdev.util;

import android.util.Patterns;

public class NXStringUtil
{
	/**
	 * Null and the empty string count as null.
	 */
	public static boolean isNull(String str)
	{
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str)
	{
		return !isNull(str);
	}

	public static boolean isValidEmail(String email)
	{
		// The emptiness check comes first, so null never reaches the matcher.
		return isNotNull(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
