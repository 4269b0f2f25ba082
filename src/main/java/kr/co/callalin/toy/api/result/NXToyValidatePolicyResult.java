/*
 * Answer of ValidatePolicy: result.code is the code the server sends back.
 */
package kr.co.callalin.toy.api.result;

public class NXToyValidatePolicyResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public int code;
	}
}
