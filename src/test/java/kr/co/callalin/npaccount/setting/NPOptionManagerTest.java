/*
 * Checks how NPOptionManager.setOptions merges incoming NPOptions into the options it already
 * holds. setUp creates the NPCommonPrefCtl instance for client id opt before taking the manager,
 * and tearDown disposes of it.
 */
package kr.co.callalin.npaccount.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;

import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NPOptionManagerTest
{
	private NPOptionManager manager;

	@Before
	public void setUp()
	{
		NPCommonPrefCtl.getInstance(RuntimeEnvironment.getApplication(), "opt");
		manager = NPOptionManager.getInstance();
	}

	@After
	public void tearDown()
	{
		NPCommonPrefCtl.disposeOfInstance();
	}

	@Test
	public void setOptionsDropsInvalidTypesAndKeepsUnsetValues()
	{
		// As Unity sends them: options it leaves out stay -1.
		manager.setOptions(new Gson().fromJson("{\"loginTypeList\":[4,99,2],\"skipPushAgree\":1}", NPOptions.class));
		// The second call sends only ngsmEnabled, so the first call's login list and skipPushAgree
		// survive, the invalid 99 is gone, and an option never sent reads as 0.
		manager.setOptions(new Gson().fromJson("{\"ngsmEnabled\":1}", NPOptions.class));

		NPOptions options = manager.getOptions();
		assertEquals("[4, 2]", options.getLoginTypeList().toString());
		assertEquals(1, options.getSkipPushAgree());
		assertEquals(0, options.getGoogleSignInInsteadOfGcidLogin());
		assertEquals(1, options.getNgsmEnabled());
	}

	@Test
	public void zeroAloneResetsTheLoginTypesAndAllInvalidKeepsThem()
	{
		manager.setOptions(new NPOptions(Arrays.asList(4)));
		// A list with no valid type leaves the stored [4] alone, while a lone 0 clears the list
		// and is never written into the stored option memberships.
		manager.setOptions(new NPOptions(Arrays.asList(98, 99)));
		assertEquals("[4]", manager.getOptions().getLoginTypeList().toString());

		manager.setOptions(new NPOptions(Arrays.asList(0)));
		assertTrue(manager.getOptions().getLoginTypeList().isEmpty());
		assertFalse(NPCommonPrefCtl.getInstance().getOptionUseMemberships().contains("0"));
	}
}
