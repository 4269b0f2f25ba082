/*
 * Fetches the banners of one group; setGroupCode adds the group, an int, as "groupCode" before
 * execAsync posts it.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetBannerListRequest extends NXToyRequest
{
	public NXToyGetBannerListRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void setGroupCode(int groupCode)
	{
		params.put("groupCode", groupCode);
	}
}
