/*
 * Fetches a list of terms; setTermsMethod adds the chosen method under the key "method".
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetTermsListRequest extends NXToyRequest
{
	public NXToyGetTermsListRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void setTermsMethod(String termsMethod)
	{
		params.put("method", termsMethod);
	}
}
