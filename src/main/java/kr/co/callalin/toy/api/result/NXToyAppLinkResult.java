package kr.co.callalin.toy.api.result;

public class NXToyAppLinkResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		/** Null when no deferred link was recorded. */
		public String appLink;
	}
}
