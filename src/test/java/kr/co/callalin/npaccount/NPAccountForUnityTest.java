/*
 * Drives NPAccountForUnity the way the Unity side does: each test passes a method name and JSON
 * argument text to ExecuteMethod with call id "cid". Replies are read from UnityPlayer.messages,
 * where each entry holds the object name, the method name and a payload that usually ends in
 * "$cid". AccountTestRule runs before setUp, starting the API server and building the activity and
 * NPAccount. setUp then clears the remaining singletons and recorded messages, so each test starts
 * empty. Work answered from another thread is waited for with AccountTestRule.await, and dialogs
 * are found by fragment tag.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;

import com.callalin.npaccount.R;
import com.google.android.gms.common.PlayServicesData;
import com.google.gson.Gson;
import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.adapters.NxAdapterManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.api.result.NXToyAppLinkResult;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyLoginTypeResult;
import kr.co.callalin.toy.api.result.NXToyPermissionResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyRuntimePermissionResult;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.SocialNetwork;
import standin.StoreBilling;

/**
 * NPAccountForUnity as Unity calls it: ExecuteMethod with the JSON text Unity sends, the replies
 * read from what Unity's "NPAccount" object received.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountForUnityTest
{
	@Rule
	public AccountTestRule rule = new AccountTestRule();

	private Activity activity;
	private NPAccountForUnity unity;

	@Before
	public void setUp()
	{
		// Clearing the static instance makes getInstance build a new object bound to this test's
		// activity.
		NPAccountForUnity.instance = null;
		NXPlateManager.disposeOfInstance();
		NXBannerManager.disposeOfInstance();
		NPOptionManager.disposeOfInstance();
		NPActivityResultManager.disposeOfInstance();
		// The message list is static and shared, so it is emptied here; tests read replies from
		// index 0 and check for emptiness.
		UnityPlayer.messages.clear();
		activity = rule.activity;
		UnityPlayer.currentActivity = activity;
		unity = NPAccountForUnity.getInstance(activity, "client1");
	}

	/** Calls as Unity does and gives the first message Unity received for it, or null. */
	private String[] call(String method, String arguments) throws Exception
	{
		// Counting messages first means only replies produced by this call are read. If nothing
		// arrives within await's limit of 400 rounds of 10 ms, the method returns null.
		final int before = UnityPlayer.messages.size();
		unity.ExecuteMethod(activity, method, arguments, "cid");
		AccountTestRule.await(() -> UnityPlayer.messages.size() > before);
		return UnityPlayer.messages.size() > before ? UnityPlayer.messages.get(before) : null;
	}

	/** A call whose job answers no one. */
	private void exec(String method, String arguments) throws Exception
	{
		unity.ExecuteMethod(activity, method, arguments, "cid");
		// The supplier is already true, so await skips its loop and idles the main looper once.
		// Work queued on the main thread runs, but nothing waits for other threads.
		AccountTestRule.await(() -> true);
	}

	/** The result of a "<json>$cid" reply to method on the "NPAccount" object. */
	private static <T> T reply(String[] message, String method, Class<T> type)
	{
		// A reply must go to the "NPAccount" object under the expected method name. The payload is
		// JSON followed by "$cid", and the last 4 characters are cut off before Gson parses it.
		assertEquals("NPAccount", message[0]);
		assertEquals(method, message[1]);
		assertTrue(message[2], message[2].endsWith("$cid"));
		return new Gson().fromJson(message[2].substring(0, message[2].length() - 4), type);
	}

	private DialogFragment dialog(String tag)
	{
		// Running pending transactions makes a dialog that was only committed visible to
		// findFragmentByTag. The method returns null when no fragment has the tag.
		activity.getFragmentManager().executePendingTransactions();
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Signs a Google account in on the stand-in server, as a login would, and keeps the session. */
	private NXToySession signedIn() throws Exception
	{
		// Holder array so the listener lambda can hand back the result.
		final NXToyResult[] got = new NXToyResult[1];
		kr.co.callalin.toy.api.request.NXToyLoginRequest request = (kr.co.callalin.toy.api.request.NXToyLoginRequest)
				kr.co.callalin.npaccount.request.NXToyRequestUtil.create(kr.co.callalin.toy.api.request.NXToyRequestType.LoginGoogle, NXToySessionManager.getInstance(activity));
		// The login saved here later makes getLoginType read 2, as initAccountRemovesTheSession
		// asserts.
		request.set("g-77", "", 2, "{}");
		request.setListener(r -> got[0] = r);
		request.execAsync();
		AccountTestRule.await(() -> got[0] != null);
		assertEquals(0, got[0].errorCode);
		// save writes the session so a rebuilt session manager can read it back.
		NXToySessionManager.getInstance(activity).save();
		return NXToySessionManager.getInstance(activity).getSession();
	}

	@Test
	public void getLoginTypeRepliesAtOnceWithoutCallId() throws Exception
	{
		// getLoginType replies at once through OnResult with no "$cid" suffix and requestTag 1.
		// With no session, the login type is -1.
		String[] message = call("getLoginType", "");
		assertEquals("OnResult", message[1]);
		assertFalse(message[2].contains("$"));
		NXToyLoginTypeResult result = new Gson().fromJson(message[2], NXToyLoginTypeResult.class);
		assertEquals(-1, result.result.loginType);
		assertEquals(1, result.requestTag);
		assertEquals(-1, unity.getLoginType());
	}

	@Test
	public void initAccountRemovesTheSession() throws Exception
	{
		signedIn();
		assertEquals(2, unity.getLoginType());
		// After initAccount, the type is -1 in memory. Rebuilding the session manager shows the
		// stored session is gone as well: npsn reads 0.
		exec("initAccount", "");
		assertEquals(-1, unity.getLoginType());
		NXToySessionManager.disposeOfInstance();
		assertEquals(0, NXToySessionManager.getInstance(activity).getSession().getNpsn());
	}

	/** Play services on the device, as the push and sign-in stand-ins look for it. */
	private void installPlayServices()
	{
		// Same package entry as in the sign-in tests; the push and sign-in code look for this
		// package on the device.
		android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new android.content.pm.ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		gms.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	@Test
	public void pushIdIsRegisteredAndDroppedThroughTheServer() throws Exception
	{
		installPlayServices();
		signedIn();
		// Registering needs both Play services and a session. The tags are 42 for register and 43
		// for unregister, and errorText is used as the assertion message.
		NXToyResult registered = reply(call("registerPush", ""), "OnResult", NXToyResult.class);
		assertEquals(registered.errorText, 0, registered.errorCode);
		assertEquals(42, registered.requestTag);

		NXToyResult dropped = reply(call("unregisterPush", ""), "OnResult", NXToyResult.class);
		assertEquals(0, dropped.errorCode);
		assertEquals(43, dropped.requestTag);
		// Nothing is left to drop.
		assertEquals(1602, reply(call("unregisterPush", ""), "OnResult", NXToyResult.class).errorCode);
	}

	@Test
	public void pushRegistrationWithoutASessionIsRefused() throws Exception
	{
		installPlayServices();
		// Play services is present but no session exists, so registration answers 1501.
		assertEquals(1501, reply(call("registerPush", ""), "OnResult", NXToyResult.class).errorCode);
	}

	@Test
	public void customerServiceOpensThePlateWithOrWithoutGameInfo() throws Exception
	{
		exec("showCustomerService", "");
		AccountTestRule.await(() -> dialog("NPPlateDialog") != null);
		assertNotNull(dialog("NPPlateDialog"));
		// The first dialog is dismissed so the next await waits for the dialog of the second call.
		dialog("NPPlateDialog").dismiss();

		exec("showCustomerService", "{\"charName\":\"Hero\"}");
		AccountTestRule.await(() -> dialog("NPPlateDialog") != null);
		// Game info passed as a JSON object ends up in the dialog's arguments.
		assertTrue(dialog("NPPlateDialog").getArguments().toString().contains("Hero"));
	}

	@Test
	public void countryAndLocaleTakeNumbersAndNumericStrings() throws Exception
	{
		// The argument array may hold a number or a numeric string: 840 gives UnitedStates and
		// "392" gives Japan. The letter code is also stored in NPCommonPrefCtl.
		exec("setCountry", "[840]");
		assertEquals(NXLocale.COUNTRY.UnitedStates, unity.getCountry());
		exec("setCountry", "[\"392\"]");
		assertEquals(NXLocale.COUNTRY.Japan, unity.getCountry());
		assertEquals("JP", unity.getCountryLetterCode());
		assertEquals("JP", NPCommonPrefCtl.getInstance().getCountry());

		// Locale follows the same rule: 3 gives JAPANESE and "2" gives ENGLISH.
		exec("setLocale", "[3]");
		assertEquals(NXLocale.LOCALE.JAPANESE, unity.getLocale());
		exec("setLocale", "[\"2\"]");
		assertEquals(NXLocale.LOCALE.ENGLISH, unity.getLocale());
	}

	@Test
	public void localPushInTheBackgroundBecomesANotification() throws Exception
	{
		PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// With the power manager reporting non-interactive, the local push is posted as a
		// notification. The meta value is itself JSON text: its subject becomes the title and
		// message becomes the text.
		shadowOf(power).setIsInteractive(false);
		exec("dispatchLocalPush", "{\"message\":\"Energy is full\",\"meta\":\"{\\\"subject\\\":\\\"Battle\\\"}\",\"type\":2}");

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<android.app.Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Battle", posted.get(0).extras.getCharSequence("android.title").toString());
		assertEquals("Energy is full", posted.get(0).extras.getCharSequence("android.text").toString());
	}

	@Test
	public void noticeReportsItsCloseOnlyWhenUnityAsksForIt() throws Exception
	{
		// With no argument, closing the notice sends nothing to Unity.
		exec("showNotice", "");
		NPNoticeDialog plain = (NPNoticeDialog) dialog(NPNoticeDialog.TAG);
		plain.onClose();
		AccountTestRule.await(() -> true);
		assertTrue(UnityPlayer.messages.isEmpty());

		// With [1], closing sends OnClose with requestTag 60. The message is read without waiting,
		// so it is sent while onClose runs.
		exec("showNotice", "[1]");
		NPNoticeDialog listened = (NPNoticeDialog) dialog(NPNoticeDialog.TAG);
		listened.onClose();
		String[] message = UnityPlayer.messages.get(0);
		assertEquals(60, reply(message, "OnClose", NXToyResult.class).requestTag);
	}

	@Test
	public void plateOfAGroupIsShownFromTheServer() throws Exception
	{
		// Group 1's plate comes from the server: its arguments hold "Support" from the server and
		// charName from the game info string.
		exec("showPlate", "[1, \"{\\\"charName\\\":\\\"Hero\\\"}\"]");
		AccountTestRule.await(() -> dialog("NPPlateDialog") != null);
		String plate = dialog("NPPlateDialog").getArguments().toString();
		assertTrue(plate, plate.contains("Support"));
		assertTrue(plate, plate.contains("Hero"));
	}

	@Test
	public void helpCenterTakesAStringOrAMapAsItsMetaData() throws Exception
	{
		// A JSON string argument is kept as the metaData text. A JSON object argument is written
		// back as the same text, with "8" staying a string.
		exec("showHelpCenter", "[\"{\\\"level\\\":7}\"]");
		assertEquals("{\"level\":7}", dialog("NPCSDialog").getArguments().getString("metaData"));
		dialog("NPCSDialog").dismiss();

		exec("showHelpCenter", "{\"level\":\"8\"}");
		assertEquals("{\"level\":\"8\"}", dialog("NPCSDialog").getArguments().getString("metaData"));
	}

	@Test
	public void socialNetworkCallsAreKeptAndAnswered() throws Exception
	{
		// The SocialNetwork singleton keeps state across tests, so its lists are cleared first.
		SocialNetwork social = SocialNetwork.getInstance();
		social.events.clear();
		social.purchases.clear();
		exec("fbActivateApp", "");
		assertTrue(social.active);
		// The price string "4.99" is stored as the Double 4.99, with the currency and params kept
		// as strings.
		exec("fbLogPurchase", "[\"4.99\",\"USD\",\"{\\\"sku\\\":\\\"gem\\\"}\"]");
		exec("fbLogEvent", "[\"tutorial\"]");
		// fbLogEvent takes a name, an optional value and optional params. A numeric value becomes
		// a Double ("4" gives 4.0), other text stays a String, and missing parts are null.
		exec("fbLogEvent", "[\"level\",\"4\"]");
		exec("fbLogEvent", "[\"class\",\"mage\"]");
		exec("fbLogEvent", "[\"score\",\"12.5\",\"{}\"]");
		exec("fbDeactivateApp", "");
		assertFalse(social.active);

		assertEquals(Arrays.asList(4.99, "USD", "{\"sku\":\"gem\"}"), Arrays.asList(social.purchases.get(0)));
		assertEquals(Arrays.asList("tutorial", null, null), Arrays.asList(social.events.get(0)));
		assertEquals(Arrays.asList("level", 4.0, null), Arrays.asList(social.events.get(1)));
		assertEquals(Arrays.asList("class", "mage", null), Arrays.asList(social.events.get(2)));
		assertEquals(Arrays.asList("score", 12.5, "{}"), Arrays.asList(social.events.get(3)));

		// The deferred app link call succeeds with a null link.
		NXToyAppLinkResult link = reply(call("fbFetchDeferredAppLink", ""), "OnResult", NXToyAppLinkResult.class);
		assertEquals(0, link.errorCode);
		assertNull(link.result.appLink);

		// The permission list comes back in the order given.
		NXToyPermissionResult granted = reply(call("fbAddPermission", "[[\"email\",\"user_friends\"],\"1\"]"), "OnResult", NXToyPermissionResult.class);
		assertEquals(Arrays.asList("email", "user_friends"), granted.result.permissions);
	}

	@Test
	public void permissionRequestIsAnsweredWhenTheActivityHandsBackItsResult() throws Exception
	{
		// Arguments are permissions, request code and one more string. The code 7 reaches the
		// activity's permission request, and Unity hears nothing until a result is forwarded.
		exec("requestPermissions", "[[\"android.permission.CAMERA\"], 7, \"\"]");
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertTrue(UnityPlayer.messages.isEmpty());

		// The test stands in for the host activity and forwards the permission result. The reply
		// arrives immediately under OnRequestPermissionsResult, with the request code and grant
		// results.
		unity.onRequestPermissionsResult(activity, 7, new String[] { "android.permission.CAMERA" }, new int[] { PackageManager.PERMISSION_DENIED });
		NXToyRuntimePermissionResult result = reply(UnityPlayer.messages.get(0), "OnRequestPermissionsResult", NXToyRuntimePermissionResult.class);
		assertEquals(7, result.requestCode);
		assertEquals(PackageManager.PERMISSION_DENIED, result.grantResults[0]);
	}

	/**
	 * One argument: a JSON string with the product id and service payload.
	 */
	private static final String PAYMENT = "[\"{\\\"productId\\\":\\\"gem_pack_small\\\",\\\"servicePayload\\\":\\\"p-1\\\"}\"]";

	@Test
	public void paymentIsUnpaidUnlessTheTestSetsTheStoreToPaid() throws Exception
	{
		// The reply is parsed with NXJsonUtil after the "$cid" suffix is removed. An unpaid store
		// gives a non-zero error and a Canceled transaction that still names the product.
		NXToyBillingResult unpaid = NXJsonUtil.fromObject(call("billingPayment", PAYMENT)[2].replace("$cid", ""), NXToyBillingResult.class);
		assertTrue(unpaid.errorCode != 0);
		assertEquals(NXToyBillingTransaction.State.Canceled, unpaid.result.transaction.state);
		assertEquals("gem_pack_small", unpaid.result.transaction.productId);

		// StoreBilling's private static paid flag is switched on by reflection. The finally block
		// switches it off again, so later tests see an unpaid store.
		Field paid = StoreBilling.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try
		{
			NXToyBillingResult done = NXJsonUtil.fromObject(call("billingPayment", PAYMENT)[2].replace("$cid", ""), NXToyBillingResult.class);
			assertEquals(0, done.errorCode);
			// A paid store completes the payment, echoes the service payload and issues a
			// non-empty stampId.
			assertEquals(NXToyBillingTransaction.State.PaymentCompleted, done.result.transaction.state);
			assertEquals("p-1", done.result.transaction.servicePayload);
			assertFalse(done.result.transaction.stampId.isEmpty());
		}
		finally
		{
			paid.set(null, false);
		}

		// A product id the store does not know gives a non-zero error.
		NXToyBillingResult unknown = reply(call("billingPayment", "[\"{\\\"productId\\\":\\\"nothing\\\"}\"]"), "OnResult", NXToyBillingResult.class);
		assertTrue(unknown.errorCode != 0);
	}

	@Test
	public void productsAnswerOnlyTheKnownOnes() throws Exception
	{
		// Unknown ids are dropped and the known ones keep their requested order, so 3 ids give 2
		// products. The reply uses requestTag 71.
		NXToyBillingResult result = reply(call("billingRequestProducts", "[[\"starter_pack\",\"nothing\",\"gem_pack_small\"]]"), "OnResult", NXToyBillingResult.class);
		assertEquals(71, result.requestTag);
		assertEquals(2, result.result.products.size());
		assertEquals("starter_pack", result.result.products.get(0).get("productId"));
		assertEquals("gem_pack_small", result.result.products.get(1).get("productId"));
	}

	/** Keeps the events the analytics SDK hands its adapters. */
	static class Recorder extends NxAdapter
	{
		/**
		 * The list is synchronized, and the test copies it before looping, because events may
		 * still be added while the test reads them.
		 */
		final List<NxEvent> events = Collections.synchronizedList(new ArrayList<NxEvent>());

		Recorder() { setAdapterIdentifier("recorder"); }
		@Override public void start() { started = true; }
		/**
		 * isRunning always answers true and sendEvent keeps each event it gets.
		 */
		@Override public boolean isRunning() { return true; }
		@Override public void sendEvent(NxEvent event) { events.add(event); }
	}

	@Test
	public void mapCallsReachTheAnalyticsSdk() throws Exception
	{
		Recorder recorder = new Recorder();
		NxAdapterManager.getInstance().addAdapter(recorder);

		// The default field values are stored and later merged into each custom event, which is
		// why "server" shows up in stage_clear.
		exec("setMapFieldDefaultValues", "[\"{\\\"server\\\":\\\"eu-1\\\"}\"]");
		assertEquals("eu-1", new JSONObject(unity.getMapFieldDefaultValues()).getString("server"));

		exec("reportMapCustomEvent", "[\"stage_clear\",\"{\\\"stage\\\":3}\"]");
		// Revenue arguments in order: sku, displayed price, price locale, receipt id, store id,
		// payment type, then extra JSON merged into the purchase_f event.
		exec("reportMapRevenueEvent", "[\"gem_pack_small\",\"0.99\",\"USD\",\"R-1\",\"google\",\"currency\",\"{\\\"bonus\\\":\\\"yes\\\"}\"]");
		AccountTestRule.await(() -> recorder.events.size() >= 2);

		NxEvent custom = null, revenue = null;
		// Other events may also reach the adapter, so the two are picked out by event type.
		for (NxEvent e : new ArrayList<>(recorder.events))
		{
			if (e.getEventType().equals("stage_clear")) custom = e;
			if (e.getEventType().equals("purchase_f")) revenue = e;
		}
		assertEquals(3, custom.getJson().getInt("stage"));
		assertEquals("eu-1", custom.getJson().getString("server"));
		JSONObject purchase = revenue.getJson();
		assertEquals("gem_pack_small", purchase.getString("iap_sku"));
		assertEquals("0.99", purchase.getString("displayed_price"));
		assertEquals("USD", purchase.getString("price_locale"));
		assertEquals("R-1", purchase.getString("receipt_id"));
		assertEquals("google", purchase.getString("store_id"));
		assertEquals("currency", purchase.getString("payment_type"));
		assertEquals("yes", purchase.getString("bonus"));
	}

	@Test
	public void optionsAreSetAndReadBack() throws Exception
	{
		// Options arrive as one JSON string. An option left unset, such as
		// googleSignInInsteadOfGcidLogin, reads back as 0.
		exec("setOptions", "[\"{\\\"skipPushAgree\\\":1,\\\"loginTypeList\\\":[2]}\"]");
		JSONObject options = new JSONObject(unity.getNpOptionJsonStr());
		assertEquals(1, options.getInt("skipPushAgree"));
		assertEquals(2, options.getJSONArray("loginTypeList").getInt(0));
		assertEquals(0, options.getInt("googleSignInInsteadOfGcidLogin"));
	}

	@Test
	public void pushRegistrationWithoutPlayServicesReportsItsCode() throws Exception
	{
		// With no Play services package installed, push registration answers 1.
		assertEquals(1, reply(call("registerPush", ""), "OnResult", NXToyResult.class).errorCode);
	}

	@Test
	public void loginThroughReflectionComesBackThroughOnActivityResult() throws Exception
	{
		// Play services holds an account without a picture and is not yet signed in.
		PlayServicesData.reset();
		PlayServicesData.setAccount("gc-9", "p@example.com", "Player", null);
		installPlayServices();
		// login [2] starts the Google sign-in screen for result, and nothing reaches Unity yet.
		exec("login", "[2]");
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(signIn);
		assertTrue(UnityPlayer.messages.isEmpty());

		// The account is signed in before the result is forwarded, so the sign-in succeeds and the
		// server login follows. The reply's npsn matches the saved session, the gcId is the
		// account's id, and the login type becomes 2.
		PlayServicesData.signIn();
		unity.onActivityResult(activity, signIn.requestCode, Activity.RESULT_OK, new Intent());
		AccountTestRule.await(() -> !UnityPlayer.messages.isEmpty());
		NXToyLoginResult result = reply(UnityPlayer.messages.get(0), "OnResult", NXToyLoginResult.class);
		assertEquals(0, result.errorCode);
		NXToySession session = NXToySessionManager.getInstance(activity).getSession();
		assertEquals(result.result.npsn, session.getNpsn());
		assertEquals("gc-9", session.getGcId());
		assertEquals(2, unity.getLoginType());
	}

	@Test
	public void cancelledSignInReportsToTheLoginCaller() throws Exception
	{
		PlayServicesData.reset();
		PlayServicesData.setAccount("gc-9", "p@example.com", "Player", null);
		installPlayServices();
		// The type may also be a numeric string. A cancelled result answers 90201 and the login
		// type stays -1.
		exec("login", "[\"2\"]");
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		unity.onActivityResult(activity, signIn.requestCode, Activity.RESULT_CANCELED, null);
		AccountTestRule.await(() -> !UnityPlayer.messages.isEmpty());
		assertEquals(90201, reply(UnityPlayer.messages.get(0), "OnResult", NXToyResult.class).errorCode);
		assertEquals(-1, unity.getLoginType());
	}

	@Test
	public void aNameNPAccountLacksIsAnsweredByNothing() throws Exception
	{
		// Method names NPAccount does not have, including a near-miss of a real one, get no reply.
		exec("noSuchMember", "[1]");
		exec("showNotice2", "");
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void endingBannerReportsItsExitAndDismiss() throws Exception
	{
		unity.showEndingBanner(activity, "cid");
		NPEndingBannerDialog dialog = (NPEndingBannerDialog) dialog("NPEndingBannerDialog");
		assertNotNull(dialog);
		// A click-end sends OnEndingBannerExit and a dismiss sends OnEndingBannerDismiss; each
		// payload is just "$cid".
		NXBannerManager.getInstance(activity).clickEndingBanner(activity, dialog, null, NXBannerManager.REQ_ENDINGBANNER_CLICK_END);
		NXBannerManager.getInstance(activity).clickEndingBanner(activity, dialog, null, NXBannerManager.REQ_ENDINGBANNER_DISMISS);
		assertEquals(Arrays.asList("NPAccount", "OnEndingBannerExit", "$cid"), Arrays.asList(UnityPlayer.messages.get(0)));
		assertEquals(Arrays.asList("NPAccount", "OnEndingBannerDismiss", "$cid"), Arrays.asList(UnityPlayer.messages.get(1)));
	}

	@Test
	public void directMembersAnswerFromTheSdk() throws Exception
	{
		// The UUID has the 36-character textual form and is the same on each call. The device id
		// is non-empty and stable, and the client metadata carries session_id.
		String uuid = unity.getUUID();
		assertEquals(36, uuid.length());
		assertEquals(uuid, unity.getUUID());
		assertTrue(unity.isEnableGamePlatform());
		assertFalse(unity.getMapNexonDeviceId().isEmpty());
		assertEquals(unity.getMapNexonDeviceId(), unity.getMapNexonDeviceId());
		assertTrue(new JSONObject(unity.getMapJsonClientMetadata()).has("session_id"));
	}

	/** Unity's nxLogin: the email login screen, with the password typed and sent. */
	private Dialog emailLogin(String email, String password) throws Exception
	{
		// nxLogin takes the address; the test types the password into the email login dialog and
		// presses login. The dialog is returned so a test can retry.
		exec("nxLogin", "[\"" + email + "\"]");
		Dialog d = dialog(NPEmailLoginDialog.TAG).getDialog();
		((NXEditText) d.findViewById(R.id.etPasswordInput)).setText(password);
		d.findViewById(R.id.btLogin).performClick();
		return d;
	}

	@Test
	public void nxLoginStaysOnAWrongPasswordThenSavesTheSession() throws Exception
	{
		// A wrong password shows the message area, keeps the dialog open and sends nothing to
		// Unity.
		Dialog d = emailLogin("player@example.com", "wrong");
		AccountTestRule.await(() -> d.findViewById(R.id.tvMessageArea).getVisibility() == View.VISIBLE);
		assertTrue(d.isShowing());
		assertTrue(UnityPlayer.messages.isEmpty());

		((NXEditText) d.findViewById(R.id.etPasswordInput)).setText("secret1");
		d.findViewById(R.id.btLogin).performClick();
		AccountTestRule.await(() -> !UnityPlayer.messages.isEmpty());
		assertEquals(100001, reply(UnityPlayer.messages.get(0), "OnResult", NXToyLoginResult.class).result.npsn);
		assertEquals(4, unity.getLoginType());
		assertEquals("100001", NxSDKGeneratedValues.getInstance().getParameters().get("npsn"));
		NXToySessionManager.disposeOfInstance();
		assertEquals(100001, NXToySessionManager.getInstance(activity).getSession().getNpsn());
	}

	@Test
	public void nxLoginOfAnUnknownAddressAnswersTheServersError() throws Exception
	{
		// An address the server does not know passes the server's 1201 through to Unity and closes
		// the dialog. The login type stays -1.
		Dialog d = emailLogin("nobody@example.com", "secret1");
		AccountTestRule.await(() -> !UnityPlayer.messages.isEmpty());
		assertEquals(1201, reply(UnityPlayer.messages.get(0), "OnResult", NXToyResult.class).errorCode);
		assertFalse(d.isShowing());
		assertEquals(-1, unity.getLoginType());
	}

	@Test
	public void nxLoginAnswersCloseAndBackWithTheirCodes() throws Exception
	{
		// The close button answers 90201 and the back key answers 90204. The test waits until both
		// replies have arrived.
		exec("nxLogin", "[\"player@example.com\"]");
		dialog(NPEmailLoginDialog.TAG).getDialog().findViewById(R.id.closeBtn).performClick();
		exec("nxLogin", "[\"player@example.com\"]");
		((NPEmailLoginDialog) dialog(NPEmailLoginDialog.TAG)).onBackPressed();
		AccountTestRule.await(() -> UnityPlayer.messages.size() == 2);
		assertEquals(90201, reply(UnityPlayer.messages.get(0), "OnResult", NXToyResult.class).errorCode);
		assertEquals(90204, reply(UnityPlayer.messages.get(1), "OnResult", NXToyResult.class).errorCode);
	}

	@Test
	public void showBannerReportsTheClickWhichTheServerCounts() throws Exception
	{
		exec("showBanner", "[1]");
		AccountTestRule.await(() -> dialog("NPFullBannerDialog") != null);
		Dialog d = dialog("NPFullBannerDialog").getDialog();
		// Clicking the button after close still sends OnBannerClick with "shop" before "$cid". The
		// server is told about the click asynchronously, so the test waits until its count for
		// ("1", 1) reaches 1.
		d.findViewById(R.id.banner_close).performClick();
		d.findViewById(R.id.banner_button).performClick();
		assertEquals(Arrays.asList("NPAccount", "OnBannerClick", "shop$cid"), Arrays.asList(UnityPlayer.messages.get(0)));
		AccountTestRule.await(() -> rule.server.clickCount("1", 1) == 1);
		assertEquals(1, rule.server.clickCount("1", 1));
	}

	@Test
	public void showBannerOfAGroupWithoutBannersFails() throws Exception
	{
		// Group 7 has no banners, so the reply is OnBannerFailed with 90001.
		assertEquals(90001, reply(call("showBanner", "[7]"), "OnBannerFailed", NXToyResult.class).errorCode);
	}

	@Test
	public void getBannersAnswersTheGroupsList() throws Exception
	{
		// The server's list for group 1 holds 2 banners.
		assertEquals(2, reply(call("getBanners", "[1]"), "OnResult", NXToyBannerListResult.class).result.bannerList.size());
	}

	@Test
	public void endingBannerIsTheServersAndItsClickIsCounted() throws Exception
	{
		// The ending banner data fills in without any call from this test, so the test waits for
		// it before showing the banner.
		AccountTestRule.await(() -> !NPCommonPrefCtl.getInstance().getEndingBanner().isEmpty());
		unity.showEndingBanner(activity, "cid");
		dialog("NPEndingBannerDialog").getDialog().findViewById(R.id.banner_button).performClick();
		// The click sends OnEndingBannerClick with "exit-offer" before "$cid". The server then
		// counts the click under ("0", 0).
		assertEquals(Arrays.asList("NPAccount", "OnEndingBannerClick", "exit-offer$cid"), Arrays.asList(UnityPlayer.messages.get(0)));
		AccountTestRule.await(() -> rule.server.clickCount("0", 0) == 1);
		assertEquals(1, rule.server.clickCount("0", 0));
	}

	@Test
	public void customerServiceUnderServiceId1000AsksOnTheSupportSite() throws Exception
	{
		// With service id "200", customer service opens a list dialog instead of the plate.
		NXToySessionManager.getInstance(activity).setServiceId("200");
		exec("showCustomerService", "");
		AccountTestRule.await(() -> dialog("NPCustomerServiceDialog") != null);
		ListView list = dialog("NPCustomerServiceDialog").getDialog().findViewById(R.id.customServiceItemList);
		// populateItems makes the ListView create its rows so the first row's portrait button can
		// be clicked. The click opens an NPCSDialog that is an NPNCSDialog.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.customerServiceItemsPortrait).performClick();
		assertTrue(dialog("NPCSDialog") instanceof NPNCSDialog);
	}
}
