/*
 * Builds an NXToyRequest of the given type through NXToyRequestFactory. It fills in the session
 * the session manager currently holds, so callers never fetch the session themselves.
 */
package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.app.NXToyRequestFactory;

public class NXToyRequestUtil
{
	/**
	 * A request carrying the session manager's current session.
	 */
	public static NXToyRequest create(NXToyRequestType type, NXToySessionManager sessionManager)
	{
		return NXToyRequestFactory.createRequest(type, sessionManager.getSession());
	}
}
