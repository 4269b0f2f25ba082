/*
 * Answer of the game info: the title, company, company number, and grbRating with its grbField
 * list, which starts empty.
 */
package kr.co.callalin.toy.api.result;

import java.util.ArrayList;
import java.util.List;

public class NXToyGameInfoResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public String title;
		public String company;
		public String companyNo;
		public int grbRating;
		public List<String> grbField = new ArrayList<String>();
	}
}
