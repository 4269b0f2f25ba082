/*
 * Checks NPActivityResultManager dispatch: a callback registered for code 7 ignores a result for
 * code 8, runs for the first result for 7, and is dropped after that, so the list holds only
 * "7:-1".
 */
package kr.co.callalin.mdev.android.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPActivityResultManagerTest
{
	@Test
	public void aCallbackRunsOnceForItsCode()
	{
		final List<String> calls = new ArrayList<String>();
		NPActivityResultManager manager = NPActivityResultManager.getInstance();
		manager.registerActivityResultCallback(7, (requestCode, resultCode, data) -> calls.add(requestCode + ":" + resultCode));

		manager.onActivityResult(8, -1, null);
		manager.onActivityResult(7, -1, null);
		manager.onActivityResult(7, 0, null);

		assertEquals("[7:-1]", calls.toString());
	}
}
