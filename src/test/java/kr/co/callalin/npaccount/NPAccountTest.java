/*
 * Checks two NPAccount behaviours against the activity, account and server that AccountTestRule
 * sets up. A push agreement is rejected and left unstored until an email login has signed the
 * session in, and is then accepted and stored. A runtime permission request reaches its callback
 * once, when the result is handed back, even if that result arrives twice.
 */
package kr.co.callalin.npaccount;

import static kr.co.callalin.npaccount.AccountTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPAccountTest
{
	@Rule
	public AccountTestRule env = new AccountTestRule();

	@Test
	public void pushAgreementIsKeptOnlyWhenTheServerTakesIt() throws Exception
	{
		// Every callback in this test appends to this one list, so its size counts answers: index
		// 0 is the first push call, 1 the login and 2 the second push call.
		List<NXToyResult> results = new ArrayList<>();
		env.account.setPushAgreement(1, results::add);
		await(() -> results.size() == 1);
		// Without a login the server refuses the call with an error that isAuthCrashError
		// recognises, and the stored agreement stays 0.
		assertTrue(env.account.isAuthCrashError(results.get(0).errorCode));
		assertEquals(0, NPCommonPrefCtl.getInstance().getPushAgree());

		// The login reports into the same list, so waiting for two entries waits for the session
		// to be signed in.
		NXToyLoginRequest login = (NXToyLoginRequest) NXToyRequestFactory.createRequest(NXToyRequestType.LoginEmail, NXToySessionManager.getInstance(env.activity).getSession());
		login.set("player@example.com", "secret1", 4, "");
		login.setListener(results::add);
		login.execAsync();
		await(() -> results.size() == 2);

		// The same call now succeeds with code 0 and the OnPush tag, and only then does the
		// preference become 1.
		env.account.setPushAgreement(1, results::add);
		await(() -> results.size() == 3);
		assertEquals(0, results.get(2).errorCode);
		assertEquals(NXToyRequestType.OnPush.getCode(), results.get(2).requestTag);
		assertEquals(1, NPCommonPrefCtl.getInstance().getPushAgree());
	}

	@Test
	public void permissionRequestIsAnsweredOnceWhenTheActivityHandsBackItsResult()
	{
		String[] permissions = {Manifest.permission.READ_PHONE_STATE};
		List<int[]> grants = new ArrayList<>();
		// Request code 7 ties this request to the result delivered below; the callback does not
		// run when the request is made.
		env.account.requestPermissions(env.activity, permissions, 7, null, (code, p, g) -> grants.add(g));
		assertEquals(permissions[0], shadowOf(env.activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(grants.isEmpty());

		int[] granted = {PackageManager.PERMISSION_GRANTED};
		// The result is delivered twice with the same code, but the list ends with one entry, so
		// the listener for code 7 is used only once.
		NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(7, permissions, granted);
		NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(7, permissions, granted);
		assertEquals(1, grants.size());
		assertTrue(NXRuntimePermissionManager.isGrantsAllPermission(grants.get(0)));
	}
}
