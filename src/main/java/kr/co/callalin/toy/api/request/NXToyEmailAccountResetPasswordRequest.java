/*
 * Asks the server to reset an email account's password; setUserID puts the address under the key
 * "email".
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyEmailAccountResetPasswordRequest extends NXToyRequest
{
	public NXToyEmailAccountResetPasswordRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void setUserID(String userID)
	{
		params.put("email", userID);
	}
}
