/*
 * Fetches the plate of one group; setGroup adds the group under "group", and the answer holds the
 * plate's title and items.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetPlateInfoRequest extends NXToyRequest
{
	public NXToyGetPlateInfoRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void setGroup(int group)
	{
		params.put("group", group);
	}
}
