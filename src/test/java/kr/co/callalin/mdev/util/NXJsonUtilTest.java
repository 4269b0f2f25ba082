/*
 * Checks NXJsonUtil's JSONObject adapters. A JSONObject field is written as nested JSON, with the
 * integer 1 coming out as 1.0, and reads back as a JSONObject with the same values. Text that
 * fails to parse gives an empty JSONObject instead of an exception, while valid text parses
 * normally.
 */
package kr.co.callalin.mdev.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXJsonUtilTest
{
	static class Holder
	{
		String name;
		JSONObject extra;
	}

	@Test
	public void jsonObjectFieldsRoundTripThroughTheAdapters() throws Exception
	{
		Holder h = new Holder();
		h.name = "n";
		h.extra = new JSONObject("{\"a\":1,\"b\":{\"c\":\"d\"}}");

		String json = NXJsonUtil.toJsonString(h);
		assertEquals("{\"name\":\"n\",\"extra\":{\"a\":1.0,\"b\":{\"c\":\"d\"}}}", json);

		Holder back = NXJsonUtil.fromObject(json, Holder.class);
		assertEquals("d", back.extra.getJSONObject("b").getString("c"));
		assertEquals(1, back.extra.getInt("a"));
	}

	@Test
	public void badTextGivesAnEmptyJsonObject()
	{
		assertEquals(0, NXJsonUtil.fromJsonString("{not json").length());
		assertEquals("v", NXJsonUtil.fromJsonString("{\"k\":\"v\"}").optString("k"));
	}
}
