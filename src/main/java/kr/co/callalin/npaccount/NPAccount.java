package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;

import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.board.NPFAQDialog;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.api.request.NXToyGetPolicyRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidatePolicyRequest;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

// Used by the members for settings, screens, NxSignal's map, the social network, billing, push and login.
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.gcm.NPGcmUtil;
import kr.co.callalin.npaccount.gcm.NXBaseGcmIntentService;
import kr.co.callalin.npaccount.gcm.NXGcmIntentService;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRegisterPushRequest;
import kr.co.callalin.toy.api.result.NXToyAppLinkResult;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyPermissionResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONObject;

import standin.SocialNetwork;
import standin.StoreBilling;

/**
 * The account SDK's entry: one instance per process, set up for the game's client id. Each
 * member hands on to the class that holds its logic.
 */
public class NPAccount
{
	static NPAccount instance;

	/** The server's answer to a request whose npsn and token don't match a signed-in user. */
	private static final int CODE_INVALID_SESSION = 1501;

	/**
	 * The game's service id, from the manifest's meta-data.
	 */
	public String serviceID;

	private final Activity activity;

	private NPAccount(Activity activity, String clientId)
	{
		this.activity = activity;

		final NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance(activity, clientId);
		pref.setServiceClientId(clientId);

		serviceID = readServiceId(activity);
		pref.setServiceID(serviceID);
		NXToySessionManager.getInstance(activity.getApplicationContext()).setServiceId(serviceID);

		// The locale manager reads the SDK's language and country from the preferences set up
		// above; it is made here so the dialogs find it ready.
		NXToyLocaleManager.getInstance();

		// With the service id and the locale the server's requests are ready: the ending banner
		// (the first of group "0") and the game's title are kept for the screens that show them.
		NXBannerManager.getInstance(activity).getBanners(0, new NPListener()
		{
			@Override
			public void onResult(NXToyResult result)
			{
				List<NXToyBanner> banners = ((NXToyBannerListResult) result).result.bannerList;
				if (result.errorCode == 0)
					pref.setEndingBanner(banners.isEmpty() ? "" : new Gson().toJson(banners.get(0)));
			}
		});
		NXToyRequest gameInfo = NXToyRequestUtil.create(NXToyRequestType.GetGameInfo, getSessionManager());
		gameInfo.setListener(new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if (result.errorCode == 0)
					pref.setServiceTitle(((NXToyGameInfoResult) result).result.title);
			}
		});
		gameInfo.execAsync();

		// The analytics SDK counts this game under its service id.
		if (NXStringUtil.isNotNull(serviceID))
		{
			NxSignalOptions options = new NxSignalOptions();
			options.setGameId(serviceID);
			NxSignal.start(activity, null, options);
		}
	}

	public static synchronized NPAccount getInstance(Activity activity, String clientId)
	{
		if (instance == null)
			instance = new NPAccount(activity, clientId);
		return instance;
	}

	/**
	 * Without a client id the preferences are the SDK's common ones.
	 */
	public static synchronized NPAccount getInstance(Activity activity)
	{
		return getInstance(activity, null);
	}

	public static NPAccount getInstance()
	{
		return instance;
	}

	private static String readServiceId(Activity activity)
	{
		try
		{
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get("kr.co.callalin.npaccount.serviceId");
			return value == null ? null : String.valueOf(value);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			NXLog.error("serviceId: " + e);
			return null;
		}
	}

	public boolean isGlobal()
	{
		return getSessionManager().getSession().isGlobal();
	}

	public NXLocale.LOCALE getLocale()
	{
		return NXToyLocaleManager.getInstance().getLocale();
	}

	public NXLocale.COUNTRY getCountry()
	{
		return NXToyLocaleManager.getInstance().getCountry();
	}

	public int getLoginType()
	{
		return getSessionManager().getSession().getType();
	}

	public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationale, final NPRuntimePermissionListener listener)
	{
		NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, rationale, new NXRuntimePermissionListener()
		{
			@Override
			public void onResult(int requestCode, String[] permissions, int[] grantResults)
			{
				if (listener != null)
					listener.onResult(requestCode, permissions, grantResults);
			}
		});
	}

	public void showNotice(Activity activity)
	{
		NPNoticeDialog.newInstance().show(activity.getFragmentManager(), NPNoticeDialog.TAG);
	}

	public void showFAQ(Activity activity)
	{
		NPFAQDialog.newInstance().show(activity.getFragmentManager(), NPFAQDialog.TAG);
	}

	public void showWeb(Activity activity, String title, String url)
	{
		NPWebDialogTitleBar.newInstance(title, url).show(activity.getFragmentManager(), "NPWebDialogTitleBar");
	}

	/**
	 * 1 turns push on and 0 off, through the server; on success the agreement is kept.
	 */
	public void setPushAgreement(final int agree, final NPListener listener)
	{
		NXToyRequest request = NXToyRequestUtil.create(agree == 1 ? NXToyRequestType.OnPush : NXToyRequestType.OffPush, getSessionManager());
		request.setListener(new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if (result.errorCode == 0)
					NPCommonPrefCtl.getInstance().setPushAgree(agree);
				if (listener != null)
					listener.onResult(result);
			}
		});
		request.execAsync();
	}

	/**
	 * The policies of one kind (such as "terms") with the user's agreement to each.
	 */
	public void getPolicy(String type, final NPListener listener)
	{
		NXToyGetPolicyRequest request = (NXToyGetPolicyRequest) NXToyRequestUtil.create(NXToyRequestType.GetPolicy, getSessionManager());
		request.setPolicyType(type);
		request.setListener(toRequestListener(listener));
		request.execAsync();
	}

	/**
	 * Reads, keeps or drops what the user gave for a policy: params hold "method" (get, put or
	 * delete) and the values the method needs.
	 */
	public void validatePolicy(int code, Map params, final NPListener listener)
	{
		NXToyValidatePolicyRequest request = (NXToyValidatePolicyRequest) NXToyRequestUtil.create(NXToyRequestType.ValidatePolicy, getSessionManager());
		request.set(code, params);
		request.setListener(toRequestListener(listener));
		request.execAsync();
	}

	/**
	 * Whether the server refused the session itself, so the user must log in again.
	 */
	public boolean isAuthCrashError(int errorCode)
	{
		return errorCode == CODE_INVALID_SESSION;
	}

	private NXToySessionManager getSessionManager()
	{
		return NXToySessionManager.getInstance(activity.getApplicationContext());
	}

	private static NXToyRequestListener toRequestListener(final NPListener listener)
	{
		return new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if (listener != null)
					listener.onResult(result);
			}
		};
	}

	// ---- Settings, screens, NxSignal's map, the social network, billing, push and login ----

	private NPListener loginListener;
	private NPGoogleSignIn googleSignIn;
	private NPGoogleGame googleGame;

	private static final String META_SENDER_ID = "com.google.android.gms.games.APP_ID";
	/** As the Google plugins answer a service they don't serve. */
	private static final int CODE_NOT_SUPPORTED = 90200;
	/** As a screen the user closed. */
	private static final int CODE_BILLING_CANCELED = 90201;

	/** The manifest's application meta-data value under name, as text, or null. */
	private static String getManifestValue(Context context, String name)
	{
		try
		{
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(name);
			return value == null ? null : String.valueOf(value);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/** Hands the result to the listener on the main thread, with requestTag set. */
	private static void answer(final NPListener listener, final NXToyResult result, NXToyRequestType type)
	{
		if (type != null)
			result.requestTag = type.getCode();
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onResult(result);
			}
		});
	}

	public void clear()
	{
		getSessionManager().remove();
	}

	public void setCountry(NXLocale.COUNTRY country)
	{
		NXToyLocaleManager.getInstance().setCountry(country);
	}

	public void setLocale(NXLocale.LOCALE locale)
	{
		NXToyLocaleManager.getInstance().setLocale(locale);
	}

	public String getCountryLetterCode()
	{
		return NXToyLocaleManager.getInstance().getCountry().getCountryCode();
	}

	public void setOptions(NPOptions options)
	{
		NPOptionManager.getInstance().setOptions(options);
	}

	public NPOptions getOptions()
	{
		return NPOptionManager.getInstance().getOptions();
	}

	/** Made once, then kept in the SDK's preferences. */
	public String getUUID()
	{
		NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance();
		if (NXStringUtil.isNull(pref.getUUID()))
			pref.setUUID(UUID.randomUUID().toString());
		return pref.getUUID();
	}

	/** Whether the manifest names a Play Games app id. */
	public boolean isEnableGamePlatform()
	{
		return NXStringUtil.isNotNull(getManifestValue(activity, META_SENDER_ID));
	}

	public void showCustomerService(Activity activity, Map<String, Object> params)
	{
		NXPlateManager.getInstance(activity).showCustomerService(activity, params);
	}

	public void showPlate(Activity activity, int plateId, Map<String, Object> params, NPPlateListener listener)
	{
		NXPlateManager.getInstance(activity).showPlate(activity, plateId, params, listener);
	}

	public void showEndingBanner(Activity activity, NPEndingBannerListener listener)
	{
		NXBannerManager.getInstance(activity).showEndingBanner(activity, listener);
	}

	public void showBanner(Activity activity, int groupCode, NPBannerListener listener)
	{
		NXBannerManager.getInstance(activity).showBanner(activity, groupCode, listener);
	}

	public void getBanners(int groupCode, NPListener listener)
	{
		NXBannerManager.getInstance(activity).getBanners(groupCode, listener);
	}

	public void showNotice(Activity activity, NPCloseListener closeListener)
	{
		NPNoticeDialog dialog = NPNoticeDialog.newInstance();
		dialog.setCloseListener(closeListener);
		dialog.show(activity.getFragmentManager(), NPNoticeDialog.TAG);
	}

	public void showHelpCenter(Activity activity, String metaData)
	{
		NPCSDialog.newInstance(metaData).show(activity.getFragmentManager(), NPCSDialog.TAG);
	}

	/** The map goes to the help center as its JSON. */
	public void showHelpCenter(Activity activity, Map<String, Object> metaData)
	{
		showHelpCenter(activity, metaData == null ? null : new Gson().toJson(metaData));
	}

	/** The local push becomes the extras the push handler reads from a message. */
	public void dispatchLocalPush(Activity activity, NPNotificationData data)
	{
		Bundle extras = new Bundle();
		extras.putString(NXBaseGcmIntentService.KEY_MESSAGE, data.message);
		extras.putString(NXBaseGcmIntentService.KEY_META, data.meta);
		extras.putInt(NXBaseGcmIntentService.KEY_TYPE, data.type);
		NXGcmIntentService.onLocalPush(activity, extras);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
	{
		NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** A login waiting for this result reports to the listener given here. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener)
	{
		if (listener != null)
			loginListener = listener;
		NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	// NxSignal's map calls

	public void setMapFieldDefaultValues(JSONObject values)
	{
		NxSignal.setGlobalDefaultValues(toMap(values));
	}

	public JSONObject getMapFieldDefaultValues()
	{
		return new JSONObject(NxSignal.getGlobalDefaultValues());
	}

	public void reportMapCustomEvent(String eventName, JSONObject params)
	{
		NxSignal.reportCustomEvent(eventName, toMap(params), null);
	}

	/** A purchase_f event with the keys of NxSignal.reportRevenue, the additional fields added. */
	public void reportMapRevenueEvent(String inappId, String price, String currencySymbol, String receiptId, String storeCode, String billedType, JSONObject additionalFields)
	{
		Map<String, Object> params = new HashMap<>();
		params.put("store_id", storeCode);
		params.put("payment_type", billedType);
		params.put("displayed_price", price);
		params.put("price_locale", currencySymbol);
		params.put("iap_sku", inappId);
		params.put("receipt_id", receiptId);
		params.putAll(toMap(additionalFields));
		NxSignal.reportCustomEvent("purchase_f", params, null);
	}

	public String getMapJsonClientMetadata()
	{
		return NxSignal.getJsonClientMetadata();
	}

	public String getMapNexonDeviceId()
	{
		return NxSDKGeneratedValues.getInstance().getOrCreateNexonDeviceId();
	}

	private static Map<String, Object> toMap(JSONObject json)
	{
		Map<String, Object> map = new HashMap<>();
		if (json != null)
		{
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				map.put(key, json.opt(key));
			}
		}
		return map;
	}

	// The social network's calls, kept by its stand-in

	public void fbLogPurchase(double amount, String currency, String params)
	{
		SocialNetwork.getInstance().logPurchase(amount, currency, params);
	}

	public void fbLogEvent(String eventName)
	{
		SocialNetwork.getInstance().logEvent(eventName, null, null);
	}

	public void fbLogEvent(String eventName, double value)
	{
		SocialNetwork.getInstance().logEvent(eventName, value, null);
	}

	public void fbLogEvent(String eventName, String value)
	{
		SocialNetwork.getInstance().logEvent(eventName, value, null);
	}

	public void fbLogEvent(String eventName, double value, String params)
	{
		SocialNetwork.getInstance().logEvent(eventName, value, params);
	}

	public void fbActivateApp()
	{
		SocialNetwork.getInstance().activateApp();
	}

	public void fbDeactivateApp()
	{
		SocialNetwork.getInstance().deactivateApp();
	}

	public void fbFetchDeferredAppLink(Activity activity, NPListener listener)
	{
		NXToyAppLinkResult result = new NXToyAppLinkResult();
		result.result.appLink = SocialNetwork.getInstance().deferredAppLink;
		answer(listener, result, NXToyRequestType.FbFetchDeferredAppLink);
	}

	public void fbAddPermission(Activity activity, ArrayList<String> permissions, int loginType, NPListener listener)
	{
		NXToyPermissionResult result = new NXToyPermissionResult();
		result.result.permissions = SocialNetwork.getInstance().addPermissions(permissions);
		answer(listener, result, NXToyRequestType.FbAddPermission);
	}

	// Store billing, through its stand-in

	/** Unpaid gives a non-zero result whose transaction is Canceled. */
	public void billingPayment(NXPPaymentInfo paymentInfo, Activity activity, NPListener listener)
	{
		NXToyBillingResult result = new NXToyBillingResult();
		NXToyBillingTransaction transaction = new NXToyBillingTransaction();
		result.result.transaction = transaction;
		JSONObject order = paymentInfo == null ? null : StoreBilling.getInstance(activity).purchase(paymentInfo.productId);
		if (order == null)
		{
			transaction.state = NXToyBillingTransaction.State.Failed;
			result.errorCode = CODE_NOT_SUPPORTED;
			result.errorText = "unknown product";
		}
		else
		{
			transaction.productId = paymentInfo.productId;
			transaction.servicePayload = paymentInfo.servicePayload == null ? "{}" : paymentInfo.servicePayload;
			if ("purchased".equals(order.optString("state")))
			{
				transaction.state = NXToyBillingTransaction.State.PaymentCompleted;
				transaction.stampId = order.optString("orderId");
			}
			else
			{
				transaction.state = NXToyBillingTransaction.State.Canceled;
				result.errorCode = CODE_BILLING_CANCELED;
				result.errorText = "payment canceled";
			}
		}
		transaction.error.code = result.errorCode;
		transaction.error.text = result.errorText;
		answer(listener, result, NXToyRequestType.BillingPayment);
	}

	/** The requested products the store knows, the rest left out. */
	public void billingRequestProducts(List<String> productIds, NPListener listener)
	{
		NXToyBillingResult result = new NXToyBillingResult();
		result.result.products = new ArrayList<>();
		for (JSONObject product : StoreBilling.getInstance(activity).queryProducts(productIds))
			result.result.products.add(new Gson().fromJson(product.toString(), Map.class));
		answer(listener, result, NXToyRequestType.BillingRequestProducts);
	}

	// Push: the registration id goes to the API server

	/** Registers with the messaging service under the manifest's sender id, then hands the id to the server. */
	public void registerPush(final NPListener listener)
	{
		NPGcmUtil.gcmInit(activity, getManifestValue(activity, META_SENDER_ID), new NPGCMListener()
		{
			@Override
			public void onResult(final int resultCode)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (resultCode != 0)
						{
							answer(listener, new NXToyResult(resultCode, "push registration failed", ""), NXToyRequestType.RegisterPush);
							return;
						}
						NXToyRegisterPushRequest request = (NXToyRegisterPushRequest) NXToyRequestUtil.create(NXToyRequestType.RegisterPush, getSessionManager());
						request.set(NPGcmUtil.getRegistrationId(activity));
						request.setListener(toRequestListener(listener));
						request.execAsync();
					}
				});
			}
		});
	}

	/** The server drops the registration id it keeps for this user. */
	public void unregisterPush(NPListener listener)
	{
		NXToyRequest request = NXToyRequestUtil.create(NXToyRequestType.UnregisterPush, getSessionManager());
		request.setListener(toRequestListener(listener));
		request.execAsync();
	}

	// Login through the Google plugins

	/**
	 * The Google login type signs in through Google sign-in when the options say so, else through
	 * Play Games, then logs in to the API server with the id the plugin gives; the session is saved
	 * and NxSignal gets the npsn. Other login types are not served here.
	 */
	public void login(final Activity activity, final int loginType, NPListener listener)
	{
		loginListener = listener;
		if (NXToyRequestType.getTypeFromLoginType(loginType) != NXToyRequestType.LoginGoogle)
		{
			answer(loginListener, new NXToyResult(CODE_NOT_SUPPORTED, "login type not supported", "" + loginType), NXToyRequestType.getTypeFromLoginType(loginType));
			return;
		}
		final boolean signIn = NPCommonPrefCtl.getInstance().getGoogleSignInInsteadOfGcidLogin() == 1;
		NPAuthPlugin plugin;
		if (signIn)
			plugin = googleSignIn != null ? googleSignIn : (googleSignIn = new NPGoogleSignIn(activity));
		else
			plugin = googleGame != null ? googleGame : (googleGame = new NPGoogleGame(activity));
		plugin.login(activity, new NPAuthListener()
		{
			@Override
			public void onResult(int errorCode, String errorText, Bundle bundle)
			{
				if (errorCode != 0)
				{
					answer(loginListener, new NXToyResult(errorCode, errorText, ""), NXToyRequestType.LoginGoogle);
					return;
				}
				final String id = signIn ? bundle.getString("KEY_ID") : googleGame.getGcId();
				final NXToySessionManager sessionManager = getSessionManager();
				NXToyLoginRequest request = (NXToyLoginRequest) NXToyRequestUtil.create(NXToyRequestType.LoginGoogle, sessionManager);
				request.set(id, "", loginType, NxSignal.getJsonClientMetadata());
				request.setListener(new NXToyRequestListener()
				{
					@Override
					public void onComplete(NXToyResult result)
					{
						if (result.errorCode == 0)
						{
							NXToySession session = sessionManager.getSession();
							if (!signIn)
								session.setGcId(id);
							sessionManager.save();
							NxSignal.setNPSN(String.valueOf(session.getNpsn()));
						}
						if (loginListener != null)
							loginListener.onResult(result);
					}
				});
				request.execAsync();
			}
		});
	}

	/**
	 * Shows the email login screen for emailId with the current session. The session a login
	 * hands back is saved and NxSignal gets the npsn; the listener gets the login result, or the
	 * code of close or back.
	 */
	public void nxLogin(Activity activity, String emailId, final NPListener listener)
	{
		final NXToySessionManager sessionManager = getSessionManager();
		NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(0, emailId, new Gson().toJson(sessionManager.getSession()));
		dialog.setResultListener(new NPEmailListener()
		{
			@Override
			public void onComplete(int errorCode, String errorText, Bundle bundle)
			{
				if (errorCode == 0)
				{
					sessionManager.setSession(NXJsonUtil.fromObject(bundle.getString("toysession"), NXToySession.class));
					NxSignal.setNPSN(String.valueOf(sessionManager.getSession().getNpsn()));
				}
				// Back hands back no bundle; its result is built as the dialog builds close's.
				if (listener != null)
					listener.onResult(bundle == null ? new NXToyResult(errorCode, errorText, errorText, 4) : NXJsonUtil.fromObject(bundle.getString("toyresult"), NXToyLoginResult.class));
			}
		});
		dialog.show(activity.getFragmentManager(), NPEmailLoginDialog.TAG);
	}
}
