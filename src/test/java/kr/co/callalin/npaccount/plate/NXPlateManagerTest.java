/*
 * Drives NXPlateManager's screens: customer service, plate menus, the terms list, account info and
 * the error alert, against AccountTestRule's server. The service id set on the session decides
 * whether customer service opens its own dialog or a menu plate. Plate content comes either from a
 * per-locale cache in NPCommonPrefCtl or from the server. Screens are found by fragment tag
 * through shown(), and their content is read from TextViews.
 */
package kr.co.callalin.npaccount.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPScreenTestCase;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NXPlateManagerTest extends NPScreenTestCase
{
	private NXPlateManager manager()
	{
		return NXPlateManager.getInstance(activity);
	}

	/**
	 * Reads the text of the TextView with that id inside the dialog.
	 */
	private static String text(Dialog d, int id)
	{
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static LinearLayout items(DialogFragment f)
	{
		// Plate and terms dialogs add one child to this layout for each entry, so the child count
		// equals the number of entries.
		return (LinearLayout) f.getDialog().findViewById(R.id.items);
	}

	@Test
	public void showCustomerServiceForNonGlobalAndGlobalSessions()
	{
		// Service id 200 opens the customer service dialog, and the server's answer is stored in
		// preferences as JSON that begins with the title.
		sessionManager().setServiceId("200");
		manager().showCustomerService(activity);
		assertEquals("Battle Jack", text(shown("NPCustomerServiceDialog").getDialog(), R.id.serviceTitle));
		assertEquals(0, NPCommonPrefCtl.getInstance().getCustomerService().indexOf("{\"title\":\"Battle Jack\""));

		// Service id 1001 opens a menu plate instead, whose last item is FAQ.
		sessionManager().setServiceId("1001");
		manager().showCustomerService(activity);
		DialogFragment menu = shown("NPPlateDialog");
		assertEquals("Menu", text(menu.getDialog(), R.id.title));
		// For a global service customer service is this very plate, so it has no item here.
		assertEquals("FAQ", ((TextView) items(menu).getChildAt(items(menu).getChildCount() - 1)).getText().toString());
	}

	@Test
	public void customerServiceOpenedTwiceLeavesNoLoadingAndWithoutTheServerShowsTheStoredData()
	{
		sessionManager().setServiceId("200");
		// Two calls back to back; once every request thread has finished, no ProgressDialog may
		// still be showing, so each loading indicator is closed.
		manager().showCustomerService(activity);
		manager().showCustomerService(activity);
		awaitRequests();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());

		// All fragments are dismissed to free their tags, and stopping the server makes the third
		// call rely on the data stored by the earlier ones.
		for (Fragment f : activity.getFragmentManager().getFragments())
			((DialogFragment) f).dismiss();
		activity.getFragmentManager().executePendingTransactions();
		rule.server.stop();
		manager().showCustomerService(activity);
		assertEquals("Battle Jack", text(shown("NPCustomerServiceDialog").getDialog(), R.id.serviceTitle));
	}

	@Test
	public void showPlateFromCacheThenFromServerAndItsItemsRunTheirActions()
	{
		// A cached plate for the current locale's code is shown without the server. Its "sdk" item
		// with code "gameInfo" opens the game info dialog and passes the code to the listener as
		// errorDetail.
		NPCommonPrefCtl.getInstance().setBasePlate(NXToyLocaleManager.getInstance().getLocale().getLocaleCode(),
				"[{\"group\":3,\"title\":\"Cached\",\"items\":[{\"title\":\"Info\",\"code\":\"gameInfo\",\"type\":\"sdk\",\"meta\":\"\"}]}]");
		final List<String> heard = new ArrayList<>();
		manager().showPlate(activity, 3, null, result -> heard.add(result.errorDetail));
		DialogFragment plate = shown("NPPlateDialog");
		assertEquals("Cached", text(plate.getDialog(), R.id.title));
		items(plate).getChildAt(0).performClick();
		assertEquals("Battle Jack", text(shown("NPGameInfoDialog").getDialog(), R.id.title));
		assertEquals("[gameInfo]", heard.toString());
		plate.dismiss();
		activity.getFragmentManager().executePendingTransactions();

		// An empty cache string makes showPlate load from the server, where group 1 is "Support"
		// with two items.
		NPCommonPrefCtl.getInstance().setBasePlate(NXToyLocaleManager.getInstance().getLocale().getLocaleCode(), "");
		manager().showPlate(activity, 1, null);
		plate = shown("NPPlateDialog");
		assertEquals("Support", text(plate.getDialog(), R.id.title));
		assertEquals(2, items(plate).getChildCount());
	}

	@Test
	public void showTermsListOpensEachTerm()
	{
		// The server's list has three terms; the second opens a view dialog showing that term's
		// contents.
		manager().showTermsList(activity, "Terms");
		DialogFragment list = shown("NPTermsListDialog");
		assertEquals("Terms", text(list.getDialog(), R.id.title));
		assertEquals(3, items(list).getChildCount());
		items(list).getChildAt(1).performClick();
		assertEquals("This is how the game handles personal information.", text(shown("NPTermsViewDialog").getDialog(), R.id.contents));
	}

	@Test
	public void showMyAccountIsSkippedWithoutALoginType()
	{
		// Before login the session has no login type, so no NPUserInfoDialog appears; after
		// login() it shows the description and login type 4.
		manager().showMyAccount(activity, "Signed in");
		activity.getFragmentManager().executePendingTransactions();
		assertNull(activity.getFragmentManager().findFragmentByTag("NPUserInfoDialog"));

		login();
		manager().showMyAccount(activity, "Signed in");
		Dialog d = shown("NPUserInfoDialog").getDialog();
		assertEquals("Signed in", text(d, R.id.description));
		assertEquals("Login type: 4", text(d, R.id.login_type));
	}

	@Test
	public void aServerErrorShowsAnAlertWithItsText()
	{
		// The server rejects group 9, and its error text becomes the title of an AlertDialog while
		// no plate fragment is added.
		manager().showPlate(activity, 9, null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("unknown plate group", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertNull(activity.getFragmentManager().findFragmentByTag("NPPlateDialog"));
	}
}
