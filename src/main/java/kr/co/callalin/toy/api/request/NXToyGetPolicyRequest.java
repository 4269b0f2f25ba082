package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetPolicyRequest extends NXToyRequest
{
	public NXToyGetPolicyRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	/**
	 * The kind of policies wanted, such as "terms".
	 */
	public void setPolicyType(String policyType)
	{
		params.put("type", policyType);
	}
}
