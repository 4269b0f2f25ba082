package kr.co.callalin.npaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import apiserver.NPAccountApiServer;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * For the account SDK's screen tests: the stand-in API server, an activity, and NPAccount set
 * up afresh for client "client1".
 */
public class AccountTestRule extends ExternalResource
{
	public NPAccountApiServer server;
	public Activity activity;
	public NPAccount account;

	@Override
	protected void before() throws Throwable
	{
		NPAccount.instance = null;
		NPCommonPrefCtl.disposeOfInstance();
		NXToySessionManager.disposeOfInstance();
		server = new NPAccountApiServer();
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		account = NPAccount.getInstance(activity, "client1");
	}

	@Override
	protected void after()
	{
		server.stop();
	}

	/** Runs the main looper until done holds (requests answer from another thread). */
	public static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
