/*
 * Adds no parameters, so the posted body carries only the session and locale fields that
 * NXToyRequest puts in.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetCustomerServiceInfoRequest extends NXToyRequest
{
	public NXToyGetCustomerServiceInfoRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}
}
