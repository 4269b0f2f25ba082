/*
 * Answer of the banner list: result.bannerList starts as an empty list, so a freshly made result
 * never holds a null list.
 */
package kr.co.callalin.toy.api.result;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyBanner;

public class NXToyBannerListResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public List<NXToyBanner> bannerList = new ArrayList<NXToyBanner>();
	}

	public NXToyBannerListResult()
	{
	}

	/**
	 * Builds an error result that uses errorText as both text and detail; its banner list stays
	 * empty.
	 */
	public NXToyBannerListResult(int errorCode, String errorText)
	{
		super(errorCode, errorText, errorText);
	}
}
