/*
 * Checks that NXToyBillingTransaction.State is written to and read from JSON by its numeric value
 * as a string, and that getStateFromValue maps every state's value back to that state.
 */
package kr.co.callalin.toy.api.result.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kr.co.callalin.mdev.util.NXJsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXToyBillingTransactionTest
{
	@Test
	public void statesAreWrittenAndReadByTheirNumbers()
	{
		NXToyBillingTransaction t = new NXToyBillingTransaction();
		t.state = NXToyBillingTransaction.State.PaymentCompleted;
		t.productId = "gem";

		String json = NXJsonUtil.toJsonString(t);
		assertTrue(json, json.contains("\"state\":\"35\""));

		// Swapping 35 for 93 in the JSON must read back as Canceled while productId survives.
		NXToyBillingTransaction back = NXJsonUtil.fromObject(json.replace("\"35\"", "\"93\""), NXToyBillingTransaction.class);
		assertEquals(NXToyBillingTransaction.State.Canceled, back.state);
		assertEquals("gem", back.productId);

		for (NXToyBillingTransaction.State s : NXToyBillingTransaction.State.values())
			assertEquals(s, NXToyBillingTransaction.State.getStateFromValue(s.getValue()));
		// A value that no state has gives null.
		assertNull(NXToyBillingTransaction.State.getStateFromValue(1));
	}
}
