/*
 * Stand-in for the social network's SDK (app events, purchases, activation, login permissions),
 * which can't be had here. It keeps in memory what it is told, in order, and answers from that:
 * events and purchases are logged, activation is a flag, asked permissions are granted and kept,
 * and a deferred app link is there only when one was recorded.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SocialNetwork
{
	private static SocialNetwork instance;

	/** Each logged event as {name, value or null, parameters JSON text or null}. */
	public final List<Object[]> events = new ArrayList<>();
	/** Each logged purchase as {amount, currency, parameters JSON text or null}. */
	public final List<Object[]> purchases = new ArrayList<>();
	public final Set<String> grantedPermissions = new LinkedHashSet<>();
	public boolean active;
	public String deferredAppLink;

	public static synchronized SocialNetwork getInstance()
	{
		if (instance == null)
			instance = new SocialNetwork();
		return instance;
	}

	public void logEvent(String name, Object value, String params)
	{
		events.add(new Object[] { name, value, params });
	}

	public void logPurchase(double amount, String currency, String params)
	{
		purchases.add(new Object[] { amount, currency, params });
	}

	public void activateApp()
	{
		active = true;
	}

	public void deactivateApp()
	{
		active = false;
	}

	/** Grants what is asked and gives every permission granted so far. */
	public List<String> addPermissions(List<String> permissions)
	{
		if (permissions != null)
			grantedPermissions.addAll(permissions);
		return new ArrayList<>(grantedPermissions);
	}
}
