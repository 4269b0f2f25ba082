/*
 * Looks up the npsn of an email account: set fills the id, password and login type, and onResult
 * writes the npsn from a successful answer into the session.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetNpsnRequest extends NXToyRequest
{
	public NXToyGetNpsnRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void set(String emailId, String password, int loginType)
	{
		params.put("id", emailId);
		params.put("password", password);
		params.put("loginType", loginType);
	}

	/**
	 * The npsn found is written into the session that was passed in.
	 */
	@Override
	protected void onResult(NXToyResult result)
	{
		// On an error the session is left as it was; the cast needs a type whose result class is
		// NXToyLoginResult, as GetNpsnWithEmail's is.
		if (result.errorCode == 0)
			session.setNpsn(((NXToyLoginResult) result).result.npsn);
	}
}
