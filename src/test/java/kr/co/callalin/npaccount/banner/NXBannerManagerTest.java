/*
 * Drives NXBannerManager's banner screens on a Robolectric activity, with banner data coming from
 * the server that AccountTestRule runs. The tests cover a group's banners being shown one after
 * another, the per-banner "not today" date kept in NPCommonPrefCtl, what a click does for each
 * land type, the ending banner's buttons and the plain list fetch. One Listener writes each
 * callback into heard as a short token, so a test checks the order of events by comparing heard's
 * string form. Dialogs are found by fragment tag through shown(), which waits until they are
 * visible.
 */
package kr.co.callalin.npaccount.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.callalin.npaccount.NPScreenTestCase;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXBannerManagerTest extends NPScreenTestCase
{
	/**
	 * JUnit makes a new test instance for each test, so this log starts empty every time.
	 */
	private final List<String> heard = new ArrayList<>();

	/**
	 * Implements both listener interfaces so one object can serve showBanner and showEndingBanner;
	 * the tokens are "failed" plus the code, "dismiss", "click" plus landInfo, and "exit".
	 */
	private class Listener implements NPBannerListener, NPEndingBannerListener
	{
		public void onFailed(NXToyResult result) { heard.add("failed " + result.errorCode); }
		public void onDismissBanner() { heard.add("dismiss"); }
		public void onBannerClick(Activity a, String landInfo) { heard.add("click " + landInfo); }
		public void onExit(Activity a) { heard.add("exit"); }
	}

	private NXBannerManager manager()
	{
		// Fetched afresh on each use because NPScreenTestCase disposes of the instance after every
		// test.
		return NXBannerManager.getInstance(activity);
	}

	private static String imageText(Dialog d)
	{
		// The banner_image view is read as a TextView, so a banner is identified by its text.
		return ((TextView) d.findViewById(R.id.banner_image)).getText().toString();
	}

	private static String today()
	{
		// Eight digits, year then month then day, the form the test expects the manager to store
		// as a banner's not-show date.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	@Test
	public void showBannerShowsTheGroupsBannersOneByOneAndHidesOnesNotWantedToday()
	{
		manager().showBanner(activity, 1, new Listener());
		NPFullBannerDialog banner = shown("NPFullBannerDialog");
		assertEquals("Spring event", imageText(banner.getDialog()));

		// "Not today" saves today's date under banner sn 11 and moves the same dialog on to the
		// next banner rather than closing it.
		banner.getDialog().findViewById(R.id.banner_not_today).performClick();
		assertEquals(today(), NPCommonPrefCtl.getInstance().getNotShowDateForBanner(11));
		assertEquals("Shop sale", imageText(banner.getDialog()));
		banner.getDialog().findViewById(R.id.banner_close).performClick();
		assertFalse(banner.getDialog() != null && banner.getDialog().isShowing());
		assertEquals("[dismiss]", heard.toString());

		// The dismissed fragment must be removed before a new dialog with the same tag can be
		// shown and found.
		activity.getFragmentManager().executePendingTransactions();
		// Showing group 1 again the same day skips banner 11 and starts at "Shop sale".
		manager().showBanner(activity, 1, new Listener());
		assertEquals("Shop sale", imageText(this.<NPFullBannerDialog>shown("NPFullBannerDialog").getDialog()));
	}

	@Test
	public void showBannerFailsWithoutBannersAndWhenAllAreHiddenToday()
	{
		// Group 7 gives the first failure. Once banner 21 is hidden for today, group 0 gives the
		// second failure, with a different code; heard keeps them in call order.
		manager().showBanner(activity, 7, new Listener());
		waitFor(() -> heard.size() == 1);
		manager().setNotShowDateForBanner(21, today());
		manager().showBanner(activity, 0, new Listener());
		waitFor(() -> heard.size() == 2);
		assertEquals("[failed 90001, failed 90002]", heard.toString());
		assertNull(activity.getFragmentManager().findFragmentByTag("NPFullBannerDialog"));
	}

	@Test
	public void clickBannerFollowsTheLandType()
	{
		// landType is left at its default here, and the image request code makes the click open
		// landURL in an ACTION_VIEW activity.
		NXToyBanner banner = new NXToyBanner();
		banner.landURL = "http://127.0.0.1:18081/event/11";
		banner.landInfo = "shop";
		manager().showBanner(activity, 1, new Listener());
		NPFullBannerDialog dialog = shown("NPFullBannerDialog");

		manager().clickBanner(activity, dialog, banner, NXBannerManager.REQ_BANNER_CLICK_IMG);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(banner.landURL, browser.getDataString());

		// With landType 2 and the button request code, no activity is started.
		banner.landType = 2;
		manager().clickBanner(activity, dialog, banner, NXBannerManager.REQ_BANNER_CLICK_BTN);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// landType 3 opens the full-screen web dialog and leaves the listener silent.
		banner.landType = 3;
		manager().clickBanner(activity, dialog, banner, NXBannerManager.REQ_BANNER_CLICK_BTN);
		assertNotNull(shown("NPWebDialogFullScreen"));
		assertTrue(heard.isEmpty());

		// landType 1 hands landInfo to onBannerClick and closes the banner dialog.
		banner.landType = 1;
		manager().clickBanner(activity, dialog, banner, NXBannerManager.REQ_BANNER_CLICK_BTN);
		assertEquals("[click shop]", heard.toString());
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
	}

	@Test
	public void endingBannerClicksGoToTheEndingListener()
	{
		NXToyBanner ending = new NXToyBanner();
		ending.title = "Come back tomorrow";
		ending.landType = 1;
		ending.landInfo = "exit-offer";
		ending.imgLandURL = "http://127.0.0.1:18081/event/21";
		// showEndingBanner reads the ending banner from preferences as JSON, so the test stores a
		// Gson-serialised banner there.
		NPCommonPrefCtl.getInstance().setEndingBanner(new Gson().toJson(ending));

		// Each pass reopens the dialog and presses one button. The image press starts an activity
		// for imgLandURL and logs nothing. The button, exit and close presses log the click, exit
		// and dismiss tokens in that order.
		int[] buttons = {R.id.banner_image, R.id.banner_button, R.id.banner_exit, R.id.banner_close};
		for (int button : buttons)
		{
			manager().showEndingBanner(activity, new Listener());
			NPEndingBannerDialog dialog = shown("NPEndingBannerDialog");
			assertEquals("Come back tomorrow", imageText(dialog.getDialog()));
			dialog.getDialog().findViewById(button).performClick();
			if (button == R.id.banner_image)
			{
				assertEquals(ending.imgLandURL, shadowOf(activity).getNextStartedActivity().getDataString());
				// The test dismisses the dialog itself only after the image press, so the next
				// pass can show it again under the same tag.
				dialog.dismiss();
			}
			activity.getFragmentManager().executePendingTransactions();
		}
		assertEquals("[click exit-offer, exit, dismiss]", heard.toString());
	}

	@Test
	public void getBannersHandsOnTheWholeList()
	{
		// getBanners returns the raw list, ignoring not-show dates: banner 11, hidden for today,
		// still comes first of the two.
		manager().setNotShowDateForBanner(11, today());
		final NXToyResult[] answer = new NXToyResult[1];
		manager().getBanners(1, result -> answer[0] = result);
		waitFor(() -> answer[0] != null);
		List<NXToyBanner> banners = ((NXToyBannerListResult) answer[0]).result.bannerList;
		assertEquals(2, banners.size());
		assertEquals(11, banners.get(0).sn);
	}
}
