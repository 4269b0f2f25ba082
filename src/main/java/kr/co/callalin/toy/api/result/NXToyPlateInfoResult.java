/*
 * Answer of a plate: result holds the plate's title and its menu items, which start as an empty
 * list.
 */
package kr.co.callalin.toy.api.result;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;

public class NXToyPlateInfoResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public String title;
		public List<NXToyCustomerServiceItemInfo> items = new ArrayList<NXToyCustomerServiceItemInfo>();
	}
}
