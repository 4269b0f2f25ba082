/*
 * Answer of logins and npsn lookups: result holds the npsn and npToken.
 */
package kr.co.callalin.toy.api.result;

public class NXToyLoginResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public long npsn;
		public String npToken;
	}
}
