package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

/**
 * The SDK's language and country. Both are kept in NPCommonPrefCtl, which must be set up first;
 * until they are set, the device's own language and country are used where the SDK serves them.
 */
public class NXToyLocaleManager
{
	private static NXToyLocaleManager instance;

	public static NXToyLocaleManager getInstance()
	{
		if (instance == null)
		{
			synchronized (NXToyLocaleManager.class)
			{
				if (instance == null)
					instance = new NXToyLocaleManager();
			}
		}
		return instance;
	}

	public NXLocale.LOCALE getLocale()
	{
		NXLocale.LOCALE locale = NXLocale.getLocaleFromCode(NPCommonPrefCtl.getInstance().getLocale());
		if (locale == null)
			locale = NXLocale.getLocaleFromCode(Locale.getDefault().toString());
		return locale == null ? NXLocale.LOCALE.ENGLISH : locale;
	}

	/**
	 * A null locale is ignored.
	 */
	public void setLocale(NXLocale.LOCALE locale)
	{
		if (locale != null)
			NPCommonPrefCtl.getInstance().setLocale(locale.getLocaleCode());
	}

	public NXLocale.COUNTRY getCountry()
	{
		NXLocale.COUNTRY country = NXLocale.getCountryFromCode(NPCommonPrefCtl.getInstance().getCountry());
		if (country == null)
			country = NXLocale.getCountryFromCode(Locale.getDefault().getCountry());
		return country == null ? NXLocale.COUNTRY.Korea : country;
	}

	/**
	 * A null country is ignored.
	 */
	public void setCountry(NXLocale.COUNTRY country)
	{
		if (country != null)
			NPCommonPrefCtl.getInstance().setCountry(country.getCountryCode());
	}

	/**
	 * The string resource in the SDK's language, whatever the device's language is.
	 */
	public String getString(int resId)
	{
		Context context = NPCommonPrefCtl.getInstance().getContext();
		String[] code = getLocale().getLocaleCode().split("_");
		Configuration conf = new Configuration(context.getResources().getConfiguration());
		conf.setLocale(new Locale(code[0], code[1]));
		return context.createConfigurationContext(conf).getResources().getString(resId);
	}
}
