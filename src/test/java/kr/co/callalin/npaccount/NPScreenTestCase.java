package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.app.NXToyRequestFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

/**
 * AccountTestRule's server, activity and NPAccount, with the screen tests' helpers.
 */
public abstract class NPScreenTestCase
{
	@Rule
	public AccountTestRule rule = new AccountTestRule();
	protected Activity activity;

	@Before
	public void startScreens()
	{
		activity = rule.activity;
	}

	@After
	public void stopScreens()
	{
		NXBannerManager.disposeOfInstance();
		NXPlateManager.disposeOfInstance();
	}

	protected NXToySessionManager sessionManager()
	{
		return NXToySessionManager.getInstance(activity.getApplicationContext());
	}

	/** Signs the session in as the stand-in server's first email account. */
	protected void login()
	{
		NXToyLoginRequest r = (NXToyLoginRequest) NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(4), sessionManager().getSession());
		final int[] code = {-1};
		r.set("player@example.com", "secret1", 4, "");
		r.setListener(result -> code[0] = result.errorCode);
		r.execAsync();
		waitFor(() -> code[0] >= 0);
		assertEquals(0, code[0]);
		sessionManager().save();
	}

	/** Runs the main looper until every request has answered. */
	protected void awaitRequests()
	{
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("NXToyRequest-")));
	}

	/** Runs the main looper until the condition holds (answers come from the server's thread). */
	protected void waitFor(BooleanSupplier condition)
	{
		try { AccountTestRule.await(condition); } catch (InterruptedException e) { throw new RuntimeException(e); }
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The dialog fragment shown under that tag, once it is up. */
	@SuppressWarnings("unchecked")
	protected <T extends DialogFragment> T shown(final String tag)
	{
		waitFor(() -> {
			activity.getFragmentManager().executePendingTransactions();
			DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
			return f != null && f.getDialog() != null && f.getDialog().isShowing();
		});
		return (T) activity.getFragmentManager().findFragmentByTag(tag);
	}
}
