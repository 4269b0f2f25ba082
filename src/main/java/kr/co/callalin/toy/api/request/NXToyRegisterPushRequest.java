package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyRegisterPushRequest extends NXToyRequest
{
	public NXToyRegisterPushRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	/**
	 * The registration id the messaging service gave this device.
	 */
	public void set(String pushToken)
	{
		params.put("pushToken", pushToken);
	}
}
