package kr.co.callalin.mdev.locale;

/**
 * The languages and countries the SDK serves, each with the number Unity sends for it.
 */
public class NXLocale
{
	public enum LOCALE
	{
		KOREAN("ko_KR", 1),
		ENGLISH("en_US", 2),
		JAPANESE("ja_JP", 3),
		CHINESE_SIMPLIFIED("zh_CN", 4),
		CHINESE_TRADITIONAL("zh_TW", 5),
		THAI("th_TH", 6),
		GERMAN("de_DE", 7),
		FRENCH("fr_FR", 8),
		SPANISH("es_ES", 9);

		private final String localeCode;
		private final int codeNumber;

		LOCALE(String localeCode, int codeNumber)
		{
			this.localeCode = localeCode;
			this.codeNumber = codeNumber;
		}

		public String getLocaleCode()
		{
			return localeCode;
		}
	}

	public enum COUNTRY
	{
		Korea("KR", 410),
		UnitedStates("US", 840),
		Japan("JP", 392),
		China("CN", 156),
		Taiwan("TW", 158),
		Thailand("TH", 764),
		Germany("DE", 276),
		France("FR", 250),
		Spain("ES", 724);

		private final String countryCode;
		private final int codeNumber;

		COUNTRY(String countryCode, int codeNumber)
		{
			this.countryCode = countryCode;
			this.codeNumber = codeNumber;
		}

		public String getCountryCode()
		{
			return countryCode;
		}
	}

	/**
	 * Null for a number no locale has.
	 */
	public static LOCALE getLocaleFromCodeNumber(int codeNumber)
	{
		for (LOCALE l : LOCALE.values())
		{
			if (l.codeNumber == codeNumber)
				return l;
		}
		return null;
	}

	/**
	 * Null for a number no country has.
	 */
	public static COUNTRY getCountryFromCodeNumber(int codeNumber)
	{
		for (COUNTRY c : COUNTRY.values())
		{
			if (c.codeNumber == codeNumber)
				return c;
		}
		return null;
	}

	/**
	 * The locale of a code such as "ko_KR", else the first with that language, else null.
	 */
	public static LOCALE getLocaleFromCode(String code)
	{
		if (code == null)
			return null;
		for (LOCALE l : LOCALE.values())
		{
			if (l.localeCode.equalsIgnoreCase(code))
				return l;
		}
		for (LOCALE l : LOCALE.values())
		{
			if (l.localeCode.regionMatches(true, 0, code, 0, 2))
				return l;
		}
		return null;
	}

	/**
	 * The country of a two-letter code such as "KR", else null.
	 */
	public static COUNTRY getCountryFromCode(String code)
	{
		for (COUNTRY c : COUNTRY.values())
		{
			if (c.countryCode.equalsIgnoreCase(code))
				return c;
		}
		return null;
	}
}
