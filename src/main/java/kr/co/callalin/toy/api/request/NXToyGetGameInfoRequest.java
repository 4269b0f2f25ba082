/*
 * Has no parameters of its own, so the posted body holds only the base session fields.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetGameInfoRequest extends NXToyRequest
{
	public NXToyGetGameInfoRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}
}
