/*
 * Robolectric UI tests for NPGameInfoDialog and NPCustomerServiceDialog, opened through
 * NXPlateManager. assertRating checks the shared rating block: the table and line colours, the age
 * text, the company name, the rating icon and the two field icons under gameGrbInfo. The icon
 * helper compares each ImageView by the resource id its drawable was made from. The screen size
 * decides which icon set the customer service dialog takes, so one test runs with a w600dp-h900dp
 * qualifier and another on the default screen.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPScreenTestCase;
import kr.co.callalin.npaccount.plate.NXPlateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * NPGameInfoDialog and NPCustomerServiceDialog show the server's rating (12, Violence, Language).
 */
@RunWith(RobolectricTestRunner.class)
public class NPRatingDialogsTest extends NPScreenTestCase
{
	private static int icon(ImageView view)
	{
		// Robolectric records the resource id a drawable was created from, so icons can be
		// compared by id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void assertRating(Dialog d, int ratingIcon, int violenceIcon, int languageIcon)
	{
		assertEquals(Color.parseColor("#000077"), ((ColorDrawable) d.findViewById(R.id.customerservice_table).getBackground()).getColor());
		assertEquals(Color.parseColor("#000056"), ((ColorDrawable) d.findViewById(R.id.grbLine9).getBackground()).getColor());
		assertEquals("12 and over", ((TextView) d.findViewById(R.id.ageRating)).getText().toString());
		assertEquals("Jalririx", ((TextView) d.findViewById(R.id.companyName)).getText().toString());
		assertEquals(ratingIcon, icon((ImageView) d.findViewById(R.id.imgAgeRating)));
		ViewGroup fields = (ViewGroup) d.findViewById(R.id.gameGrbInfo);
		// Exactly two field icons are expected, violence first and language second.
		assertEquals(2, fields.getChildCount());
		assertEquals(violenceIcon, icon((ImageView) fields.getChildAt(0)));
		assertEquals(languageIcon, icon((ImageView) fields.getChildAt(1)));
	}

	@Test
	public void gameInfoShowsTheRatingWithTheLargeIcons()
	{
		NXPlateManager.getInstance(activity).showGameInfo(activity);
		Dialog d = shown("NPGameInfoDialog").getDialog();
		assertEquals("Battle Jack", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertRating(d, R.drawable.icon_12_72, R.drawable.icon_violence_72, R.drawable.icon_language_72);

		// Built directly with an empty string, the dialog's title reads Setting.
		NPGameInfoDialog.newInstance("").show(activity.getFragmentManager(), "NPGameInfoDialog");
		assertEquals("Setting", ((TextView) shown("NPGameInfoDialog").getDialog().findViewById(R.id.title)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w600dp-h900dp")
	public void customerServiceOnALargeScreenTakesTheLargeIcons()
	{
		sessionManager().setServiceId("200");
		NXPlateManager.getInstance(activity).showCustomerService(activity);
		assertRating(shown("NPCustomerServiceDialog").getDialog(), R.drawable.icon_12_72, R.drawable.icon_violence_72, R.drawable.icon_language_72);
	}

	@Test
	public void customerServiceShowsRatingAndItemsAndItsTermButtonOpensTheTerm()
	{
		sessionManager().setServiceId("200");
		NXPlateManager.getInstance(activity).showCustomerService(activity);
		Dialog d = shown("NPCustomerServiceDialog").getDialog();
		// The test screen is 320x470 px: small icons and the portrait rows.
		assertRating(d, R.drawable.icon_12_48, R.drawable.icon_violence_48, R.drawable.icon_language_48);
		assertEquals("대표전화  000-0000-0000", ((TextView) d.findViewById(R.id.tel)).getText().toString());

		ListView list = (ListView) d.findViewById(R.id.customServiceItemList);
		// populateItems makes the ListView build its rows so that getChildCount and getChildAt see
		// all four items; the fourth row holds the term button.
		shadowOf(list).populateItems();
		assertEquals(4, list.getChildCount());
		Button term = (Button) list.getChildAt(3).findViewById(R.id.customerServiceItemsPortrait);
		assertEquals("Terms of service", term.getText().toString());
		term.performClick();
		Dialog view = shown("NPTermsViewDialog").getDialog();
		assertEquals("Terms of service", ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertEquals("These are the terms of service of the game.", ((TextView) view.findViewById(R.id.contents)).getText().toString());
		view.dismiss();

		// An unknown term, and a term that answers after the dialog has closed, show nothing.
		NPCustomerServiceDialog cs = shown("NPCustomerServiceDialog");
		// Term id 999 covers an unknown term, and awaitRequests lets its request finish before the
		// next step.
		cs.Term("sdk", "999");
		awaitRequests();
		cs.Term("sdk", "1");
		// Term 1 is requested and the dialog dismissed before awaitRequests, so the answer arrives
		// after the dialog has closed.
		cs.dismiss();
		activity.getFragmentManager().executePendingTransactions();
		awaitRequests();
		// The latest dialog must not be showing, so neither request may have opened a terms view.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
