/*
 * Carries a phone number in result.phoneNumber; the three-argument constructor builds an error
 * result that holds no number.
 */
package kr.co.callalin.toy.api.result;

public class NXToyPhoneNumberResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public String phoneNumber;
	}

	public NXToyPhoneNumberResult()
	{
	}

	public NXToyPhoneNumberResult(int errorCode, String errorText, String errorDetail)
	{
		super(errorCode, errorText, errorDetail);
	}
}
