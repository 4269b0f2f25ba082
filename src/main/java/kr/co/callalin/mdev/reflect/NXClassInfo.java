package kr.co.callalin.mdev.reflect;

import kr.co.callalin.mdev.util.NXJsonUtil;

/**
 * Base of the SDK's data classes: prints its public fields as JSON.
 */
public class NXClassInfo
{
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + NXJsonUtil.toJsonString(this);
	}
}
