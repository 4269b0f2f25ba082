/*
 * Drives NXToySessionManager through save, reload, remove and backup and restore, and checks what
 * NXToySession.copy keeps. fresh() disposes of the singleton and builds a new one, so a value read
 * after it must come from what the manager persisted, not from the object in memory. tearDown
 * disposes again so no instance is left for the next test.
 */
package kr.co.callalin.npaccount.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kr.co.callalin.toy.session.NXToySession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest
{
	@After
	public void tearDown()
	{
		NXToySessionManager.disposeOfInstance();
	}

	private static NXToySessionManager fresh()
	{
		NXToySessionManager.disposeOfInstance();
		return NXToySessionManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void savesLoadsAndRemovesTheSessionAndSnsFlags()
	{
		NXToySessionManager manager = fresh();
		NXToySession s = new NXToySession();
		s.setServiceId("1200");
		s.setNpsn(42);
		s.setNPToken("tok");
		s.setType(4);
		manager.setSession(s);
		manager.setSnsEnable(3, true);

		manager = fresh();
		assertEquals(42, manager.getSession().getNpsn());
		assertEquals("tok", manager.getSession().getNptoken());
		// The session saved with service id 1200 and type 4 is expected to report isGlobal after
		// the reload.
		assertTrue(manager.getSession().isGlobal());
		assertTrue(manager.getSnsEnable(3));
		assertFalse(manager.getSnsEnable(4));

		manager.remove();
		manager = fresh();
		// After remove and a reload the session comes back with defaults: npsn 0, type -1 and the
		// SNS flags false.
		assertEquals(0, manager.getSession().getNpsn());
		assertEquals(-1, manager.getSession().getType());
		assertFalse(manager.getSnsEnable(3));
	}

	@Test
	public void restoresTheBackedUpSession()
	{
		NXToySessionManager manager = fresh();
		manager.getSession().setNpsn(7);
		manager.backupToLastSession();
		// The change to 8 comes after the backup, so restoring must bring back the value held at
		// backup time, 7.
		manager.getSession().setNpsn(8);

		manager.restoreLastSession();
		assertEquals(7, manager.getSession().getNpsn());
	}

	@Test
	public void copyKeepsTheAccountButNotTheTemporaryLoginInfo()
	{
		NXToySession s = new NXToySession();
		s.setServiceId("999");
		s.setGcId("g1");
		s.setNpaCode("code");
		s.setTempUserLoginInfoForNpsn(1, new java.util.HashMap<String, Object>());

		NXToySession c = s.copy();
		assertEquals("g1", c.getGcId());
		// copy carries the GC id but resets the NPA code to an empty string, drops the temporary
		// login info for each npsn and, with service id 999, is not global.
		assertEquals("", c.getNpaCode());
		assertEquals(null, c.getTempUserLoginInfoForNpsn(1));
		assertFalse(c.isGlobal());
	}
}
