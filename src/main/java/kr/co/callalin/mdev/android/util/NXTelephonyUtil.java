package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone number and the network's MCC and MNC from the telephony service. Each gives ""
 * when the device has none or the app may not read it.
 */
public class NXTelephonyUtil
{
	private static TelephonyManager getManager(Context context)
	{
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPhoneNumber(Context context)
	{
		try
		{
			String number = getManager(context).getLine1Number();
			return number == null ? "" : number;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}

	/**
	 * The network operator is the MCC (3 digits) followed by the MNC.
	 */
	public static String getMcc(Context context)
	{
		String operator = getManager(context).getNetworkOperator();
		return operator == null || operator.length() < 3 ? "" : operator.substring(0, 3);
	}

	public static String getMnc(Context context)
	{
		String operator = getManager(context).getNetworkOperator();
		return operator == null || operator.length() < 4 ? "" : operator.substring(3);
	}
}
