package kr.co.callalin.toy.api.result;

import java.util.List;
import java.util.Map;

import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

/**
 * A payment's transaction, or the store's products asked for.
 */
public class NXToyBillingResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		public NXToyBillingTransaction transaction;
		public List<Map> products;
	}
}
