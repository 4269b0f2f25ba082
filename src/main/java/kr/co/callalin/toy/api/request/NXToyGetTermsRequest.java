/*
 * Fetches the terms for one termID, which setTermID adds to the body as an int.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetTermsRequest extends NXToyRequest
{
	public NXToyGetTermsRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void setTermID(int termID)
	{
		params.put("termID", termID);
	}
}
