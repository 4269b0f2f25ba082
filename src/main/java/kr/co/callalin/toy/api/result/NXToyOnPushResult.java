/*
 * Answer of turning push on: result.createdAt gives the time as a UTC string.
 */
package kr.co.callalin.toy.api.result;

public class NXToyOnPushResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		/** yyyyMMddHHmmss, UTC */
		public String createdAt;
	}
}
