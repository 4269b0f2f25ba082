/*
 * Answer of GetTermsList: result.terms lists the terms and starts as an empty list.
 */
package kr.co.callalin.toy.api.result;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyTermsListResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public List<NXToyTerm> terms = new ArrayList<NXToyTerm>();
	}
}
