/*
 * Stand-in for the app store's billing service, which can't be had here. It reads its product
 * table from the asset store_products.json and answers every purchase unpaid (canceled); only
 * code among the tests may switch the private flag "paid" on, and then a purchase of a known
 * product completes with a fresh order id. Every order is kept, so a run can read them back.
 */
package standin;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreBilling
{
	private static StoreBilling instance;
	private static boolean paid = false;

	private final Map<String, JSONObject> products = new LinkedHashMap<>();
	public final List<JSONObject> orders = new ArrayList<>();

	public static synchronized StoreBilling getInstance(Context context)
	{
		if (instance == null)
			instance = new StoreBilling(context.getApplicationContext());
		return instance;
	}

	private StoreBilling(Context context)
	{
		try (InputStream in = context.getAssets().open("store_products.json");
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A"))
		{
			JSONArray table = new JSONArray(s.hasNext() ? s.next() : "[]");
			for (int i = 0; i < table.length(); i++)
			{
				JSONObject p = table.getJSONObject(i);
				products.put(p.getString("productId"), p);
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("store_products.json: " + e);
		}
	}

	/** The products of the table among the ids asked for, in the order asked; unknown ids are left out. */
	public List<JSONObject> queryProducts(List<String> productIds)
	{
		List<JSONObject> found = new ArrayList<>();
		if (productIds != null)
			for (String id : productIds)
				if (products.containsKey(id))
					found.add(products.get(id));
		return found;
	}

	/**
	 * Null for a product the table lacks; else the order, "canceled" unless the tests set paid,
	 * "purchased" with an order id otherwise.
	 */
	public JSONObject purchase(String productId)
	{
		if (productId == null || !products.containsKey(productId))
			return null;
		JSONObject order = new JSONObject();
		try
		{
			order.put("productId", productId);
			order.put("state", paid ? "purchased" : "canceled");
			if (paid)
				order.put("orderId", "order." + (orders.size() + 1));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		orders.add(order);
		return order;
	}
}
