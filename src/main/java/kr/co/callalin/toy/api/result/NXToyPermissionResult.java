/*
 * Answer of adding a permission: result.permissions lists the granted permissions and is null in a
 * fresh instance.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

public class NXToyPermissionResult extends NXToyResult
{
	public ResultSet result = new ResultSet();

	public static class ResultSet
	{
		/** Every permission granted so far. */
		public List<String> permissions;
	}
}
