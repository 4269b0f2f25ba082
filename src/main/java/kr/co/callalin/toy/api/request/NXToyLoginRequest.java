package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyLoginRequest extends NXToyRequest
{
	public NXToyLoginRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	/**
	 * id and password: the email and its password for email logins; for the others the id the
	 * sign-in service gave and its token.
	 */
	public void set(String id, String password, int loginType, String clientMetadata)
	{
		params.put("id", id);
		params.put("password", password);
		params.put("loginType", loginType);
		params.put("clientMetadata", clientMetadata);
	}

	/**
	 * A login that succeeds writes the npsn, the fresh token, the login type and the id into the
	 * session that was passed in.
	 */
	@Override
	protected void onResult(NXToyResult result)
	{
		if (result.errorCode != 0)
			return;
		NXToyLoginResult.ResultSet set = ((NXToyLoginResult) result).result;
		int loginType = (Integer) params.get("loginType");
		session.setNpsn(set.npsn);
		session.setNPToken(set.npToken);
		session.setType(loginType);
		if (loginType == 4)
			session.setAccountId((String) params.get("id"));
		else
			session.setExternalAuthId((String) params.get("id"));
	}
}
