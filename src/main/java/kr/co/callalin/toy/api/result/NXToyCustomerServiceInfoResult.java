/*
 * Answer of the customer-service info: a title, company and contact details, grbRating with its
 * grbField list, and the menu items the screen shows; both lists start empty.
 */
package kr.co.callalin.toy.api.result;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;

public class NXToyCustomerServiceInfoResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public String title;
		public String company;
		public String companyNo;
		public String tel;
		public int grbRating;
		public List<String> grbField = new ArrayList<String>();
		public List<NXToyCustomerServiceItemInfo> items = new ArrayList<NXToyCustomerServiceItemInfo>();
	}
}
