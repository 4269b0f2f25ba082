/*
 * Robolectric tests open the email login and reset-password dialogs as fragments on the activity
 * from AccountTestRule, act on their views and check what the result listener records. showLogin
 * shows a login dialog for the given mode with a prefilled address. It stores each result as code
 * and bundle in results, which all dialogs in one test share, so a second dialog's result sits at
 * index 1. Steps that wait on an answer poll with the rule's await.
 */
package kr.co.callalin.android.sns.email.ui;

import static kr.co.callalin.npaccount.AccountTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.npaccount.AccountTestRule;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NPEmailDialogsTest
{
	@Rule
	public AccountTestRule env = new AccountTestRule();

	/**
	 * Each entry is {code, bundle}; the listener's text argument is not kept.
	 */
	private final List<Object[]> results = new ArrayList<>();

	private Dialog showLogin(int mode)
	{
		NPEmailLoginDialog login = NPEmailLoginDialog.newInstance(mode, "player@example.com", null);
		login.setResultListener((code, text, bundle) -> results.add(new Object[] {code, bundle}));
		login.show(env.activity.getFragmentManager(), NPEmailLoginDialog.TAG);
		// show() commits a fragment transaction that runs on the main looper; idling runs it so
		// getDialog returns the created dialog instead of null.
		shadowOf(Looper.getMainLooper()).idle();
		return login.getDialog();
	}

	private static void type(Dialog dialog, int id, String text)
	{
		((NXEditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void loginStaysOnAWrongPasswordAndClosesWithTheSessionOnTheRightOne() throws Exception
	{
		Dialog dialog = showLogin(0);
		View loginButton = dialog.findViewById(R.id.btLogin);
		// The login button is expected to stay disabled until a password is typed.
		assertFalse(loginButton.isEnabled());
		type(dialog, R.id.etPasswordInput, "wrong");
		assertTrue(loginButton.isEnabled());

		loginButton.performClick();
		TextView message = dialog.findViewById(R.id.tvMessageArea);
		// A wrong password is expected to show the message area and leave the dialog open with no
		// result.
		await(() -> message.getVisibility() == View.VISIBLE);
		assertTrue(results.isEmpty());
		assertTrue(dialog.isShowing());

		type(dialog, R.id.etPasswordInput, "secret1");
		loginButton.performClick();
		await(() -> !results.isEmpty());
		assertEquals(0, results.get(0)[0]);
		assertTrue(((Bundle) results.get(0)[1]).getString("toysession").contains("\"npsn\":100001"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void modeOneOnlyQueriesTheNpsn() throws Exception
	{
		Dialog dialog = showLogin(1);
		type(dialog, R.id.etPasswordInput, "secret1");
		dialog.findViewById(R.id.btLogin).performClick();
		await(() -> !results.isEmpty());
		String session = ((Bundle) results.get(0)[1]).getString("toysession");
		assertTrue(session.contains("\"npsn\":100001"));
		// In mode 1 the session carries the npsn but no nptoken.
		assertFalse(session.contains("nptoken"));
	}

	@Test
	public void closeGives90201AndBackGives90204() throws Exception
	{
		// Close gives code 90201 at index 0, with the code also inside toyresult. Back then gives
		// 90204 at index 1 with no bundle.
		showLogin(0).findViewById(R.id.closeBtn).performClick();
		assertEquals(90201, results.get(0)[0]);
		assertTrue(((Bundle) results.get(0)[1]).getString("toyresult").contains("90201"));

		showLogin(0).onBackPressed();
		assertEquals(90204, results.get(1)[0]);
		assertNull(results.get(1)[1]);
	}

	@Test
	public void resetPasswordWarnsOnABadEmailAndOpensTheSuccessScreenOnAGoodOne() throws Exception
	{
		showLogin(0).findViewById(R.id.forgot_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NPEmailResetPasswordDialog reset = (NPEmailResetPasswordDialog) env.activity.getFragmentManager().findFragmentByTag("NPEmailResetPasswordDialog");
		Dialog dialog = reset.getDialog();
		// The reset dialog is expected to take over the address given to the login dialog.
		assertEquals("player@example.com", ((NXEditText) dialog.findViewById(R.id.etEmailInput)).getText());

		type(dialog, R.id.etEmailInput, "not-an-email");
		dialog.findViewById(R.id.btResetPasswd).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMessageArea).getVisibility());
		// No loading dialog appears, so the malformed address is expected to be refused before any
		// request starts.
		assertFalse(ShadowDialog.getLatestDialog() instanceof NPLoadingDialog);

		type(dialog, R.id.etEmailInput, "player@example.com");
		dialog.findViewById(R.id.btResetPasswd).performClick();
		await(() -> env.activity.getFragmentManager().findFragmentByTag("NPEmailResetPasswordSuccessDialog") != null);
		assertNotNull(env.activity.getFragmentManager().findFragmentByTag("NPEmailResetPasswordSuccessDialog"));
		// On success the success fragment is expected to open and the reset dialog to close.
		assertFalse(dialog.isShowing());
	}
}
