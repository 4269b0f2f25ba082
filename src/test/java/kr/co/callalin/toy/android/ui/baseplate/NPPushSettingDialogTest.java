/*
 * Robolectric UI tests for NPPushSettingDialog, built on the login, shown and waitFor helpers of
 * NPScreenTestCase. showSettings logs in, shows the dialog with a listener that records each
 * NXToyResult, and waits until the push row is visible. toggle clicks the push switch, waits for a
 * new AlertDialog, reads its message and confirms it. The tests check the switch icon, the
 * pushAgree preference and the request tags heard after each toggle, and whether the SMS row
 * appears for the network that was set up.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.npaccount.NPScreenTestCase;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NPPushSettingDialogTest extends NPScreenTestCase
{
	/**
	 * Results handed to the dialog's result listener, kept in the order they arrive.
	 */
	private final List<NXToyResult> heard = new ArrayList<>();

	private Dialog showSettings()
	{
		login();
		NPPushSettingDialog settings = NPPushSettingDialog.newInstance("Notifications", null, null);
		settings.setResultListener(heard::add);
		settings.show(activity.getFragmentManager(), NPPushSettingDialog.TAG);
		final Dialog d = shown(NPPushSettingDialog.TAG).getDialog();
		// Callers read the views only after waitFor sees the push row visible.
		waitFor(() -> d.findViewById(R.id.pushset_layout).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Taps the push toggle and answers the result alert. */
	private String toggle(ImageView push, final Dialog before)
	{
		push.performClick();
		// The dialog that was latest before the click is passed in, so the wait ends only on an
		// alert that appeared after the click, not on one already showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) shadowOf(alert).getView()).getText().toString();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work queued by the positive button run before the caller
		// checks the icon and the preference.
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	@Test
	public void pushIsSwitchedThroughTheServerAndTheResultTold()
	{
		Dialog d = showSettings();
		// The test device has no MCC and MNC: no SMS row.
		assertEquals(View.GONE, d.findViewById(R.id.phoneset_layout).getVisibility());
		ImageView push = (ImageView) d.findViewById(R.id.push_set_on_off);

		assertEquals("[Battle Jack]\nPush notifications are on.", toggle(push, ShadowDialog.getLatestDialog()));
		assertEquals(R.drawable.check_t, shadowOf(push.getDrawable()).getCreatedFromResId());
		assertEquals(1, NPCommonPrefCtl.getInstance().getPushAgree());

		// The second toggle turns push off, and only the end of the message is checked.
		assertTrue(toggle(push, ShadowDialog.getLatestDialog()).endsWith("\nPush notifications are off."));
		assertEquals(R.drawable.check_n, shadowOf(push.getDrawable()).getCreatedFromResId());
		assertEquals(0, NPCommonPrefCtl.getInstance().getPushAgree());

		// Each toggle reports one result to the listener: OnPush first, then OffPush.
		assertEquals(2, heard.size());
		assertEquals(NXToyRequestType.OnPush.getCode(), heard.get(0).requestTag);
		assertEquals(NXToyRequestType.OffPush.getCode(), heard.get(1).requestTag);
	}

	@Test
	public void smsRowShowsOnAKoreanNetworkBeforeTheConsignmentIsAgreed()
	{
		// The network operator and the Korea country setting are in place before the dialog is
		// built.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("45005");
		NXToyLocaleManager.getInstance().setCountry(NXLocale.COUNTRY.Korea);
		final Dialog d = showSettings();
		waitFor(() -> d.findViewById(R.id.phoneset_layout).getVisibility() == View.VISIBLE);
	}
}
