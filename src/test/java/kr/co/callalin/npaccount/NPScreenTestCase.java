package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apiserver.NPAccountApiServer;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.app.NXToyRequestFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Runs the stand-in API server and an activity with NPAccount set up for it, as the game does.
 */
public abstract class NPScreenTestCase
{
	private final NPAccountApiServer server = new NPAccountApiServer();
	protected Activity activity;

	@Before
	public void startScreens() throws Exception
	{
		// Other runs on this machine may hold the server's port for a moment.
		for (int i = 0; ; i++)
		{
			try { server.start(); break; }
			catch (java.net.BindException e) { if (i == 100) throw e; Thread.sleep(100); }
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NPAccount.getInstance(activity, "client");
	}

	@After
	public void stopScreens() throws Exception
	{
		server.stop();
		Field instance = NPAccount.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		NXBannerManager.disposeOfInstance();
		NXPlateManager.disposeOfInstance();
		NPCommonPrefCtl.disposeOfInstance();
		NXToySessionManager.disposeOfInstance();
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

	/** Runs the main looper until the condition holds (answers come from the server's thread). */
	protected void waitFor(BooleanSupplier condition)
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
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
