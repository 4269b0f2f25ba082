/*
 * Checks that NPCommonPrefCtl keeps a separate preference file for each client id, stores a hide
 * date for each banner number, and takes the default login types from the option list before the
 * cached membership list. Each test gets its instance through getInstance(context, clientId), and
 * tearDown disposes of the singleton so the next test binds to its own client id.
 */
package kr.co.callalin.npaccount.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NPCommonPrefCtlTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		NPCommonPrefCtl.disposeOfInstance();
	}

	@Test
	public void keepsOneFilePerClientId()
	{
		NPCommonPrefCtl.getInstance(context, "abc").setServiceID("77");
		NPCommonPrefCtl.disposeOfInstance();

		// Reading the raw SharedPreferences shows the value went to the file named after client id
		// abc, while a new instance for another id starts with an empty service id.
		assertEquals("77", context.getSharedPreferences("NPACommon.abc", Context.MODE_PRIVATE).getString("serviceID", null));
		assertEquals("", NPCommonPrefCtl.getInstance(context, "other").getServiceID());
	}

	@Test
	public void keepsBannerNotShowDatesPerBanner()
	{
		NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance(context, "abc");
		pref.setNotShowDateForBanner(12, "20240102");

		assertEquals("20240102", pref.getNotShowDateForBanner(12));
		assertEquals("", pref.getNotShowDateForBanner(13));
	}

	@Test
	public void defaultLoginTypesFallBackToTheCachedList()
	{
		NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance(context, "abc");
		assertTrue(pref.getDefaultLoginTypeList().isEmpty());

		pref.setUseMemberships("[4,2]");
		assertEquals("[4, 2]", pref.getDefaultLoginTypeList().toString());

		// Once an option list is set it wins over the membership list, so the result changes from
		// [4, 2] to [1].
		pref.setOptionUseMemberships("[1]");
		assertEquals("[1]", pref.getDefaultLoginTypeList().toString());
	}
}
