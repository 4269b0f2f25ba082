package kr.co.callalin.toy.api.request;

import java.util.Map;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyValidatePolicyRequest extends NXToyRequest
{
	public NXToyValidatePolicyRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	/**
	 * params: "method" (get, put or delete), and "phone" and "isTermsAgree" as the method needs.
	 */
	public void set(int policyCode, Map<String, Object> policyParams)
	{
		params.put("code", policyCode);
		params.put("params", policyParams);
	}
}
