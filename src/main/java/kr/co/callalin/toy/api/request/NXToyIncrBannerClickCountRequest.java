/*
 * Counts a click on a banner: set adds the group code, the banner's sn under "sn", and the click
 * type.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyIncrBannerClickCountRequest extends NXToyRequest
{
	public NXToyIncrBannerClickCountRequest(NXToyRequestType type, NXToySession session)
	{
		super(type, session);
	}

	public void set(String groupCode, int bannerSn, int clickType)
	{
		params.put("groupCode", groupCode);
		params.put("sn", bannerSn);
		params.put("clickType", clickType);
	}
}
