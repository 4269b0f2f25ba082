package kr.co.callalin.android.sns.email.util;

import android.content.Context;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Gives the SDK's strings in the SDK's language rather than the device's.
 */
public class NPLocalizedStringWrapper
{
	/**
	 * The language is the SDK's, kept by NXToyLocaleManager, so the context isn't needed.
	 */
	public NPLocalizedStringWrapper(Context context)
	{
	}

	public String getString(int resId)
	{
		return NXToyLocaleManager.getInstance().getString(resId);
	}
}
