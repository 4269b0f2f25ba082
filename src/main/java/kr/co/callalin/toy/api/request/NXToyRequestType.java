package kr.co.callalin.toy.api.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.result.NXToyAppLinkResult;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyLoginTypeResult;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPermissionResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;

/**
 * The SDK's requests: each has its code (the requestTag of its results), the path it is posted
 * to on the API server, and the result class its answer is read into. The login types carry the
 * number of their login type (email is 4). Types without a path are answered inside the SDK.
 * The servers' addresses are the manifest meta-data META_API_SERVER and META_PAGE_SERVER.
 */
public enum NXToyRequestType
{
	GetLoginType(1, null, NXToyLoginTypeResult.class),
	LoginFacebook(10, "login", NXToyLoginResult.class, 1),
	LoginGoogle(11, "login", NXToyLoginResult.class, 2),
	LoginEmail(12, "login", NXToyLoginResult.class, 4),
	GetNpsnWithEmail(13, "email/npsn", NXToyLoginResult.class),
	EmailAccountResetPassword(14, "email/resetPassword", NXToyResult.class),
	GetBannerList(20, "banner/list", NXToyBannerListResult.class),
	IncrBannerClickCount(21, "banner/click", NXToyResult.class),
	GetSvcInfoForCS(30, "service/cs", NXToyCustomerServiceInfoResult.class),
	GetPlateInfo(31, "plate", NXToyPlateInfoResult.class),
	GetTermsList(32, "terms/list", NXToyTermsListResult.class),
	GetTerms(33, "terms", NXToyTermResult.class),
	GetGameInfo(34, "service/gameInfo", NXToyGameInfoResult.class),
	OnPush(40, "push/on", NXToyOnPushResult.class),
	OffPush(41, "push/off", NXToyOffPushResult.class),
	GetPolicy(50, "policy", NXToyPolicyResult.class),
	ValidatePolicy(51, "policy/validate", NXToyValidatePolicyResult.class),
	ShowNotice(60, null, NXToyResult.class),
	RegisterPush(42, "push/register", NXToyResult.class),
	UnregisterPush(43, "push/unregister", NXToyResult.class),
	BillingPayment(70, null, NXToyBillingResult.class),
	BillingRequestProducts(71, null, NXToyBillingResult.class),
	FbFetchDeferredAppLink(80, null, NXToyAppLinkResult.class),
	FbAddPermission(81, null, NXToyPermissionResult.class);

	public static final String META_API_SERVER = "kr.co.callalin.npaccount.apiServerURL";
	public static final String META_PAGE_SERVER = "kr.co.callalin.npaccount.pageServerURL";

	private final int code;
	private final String path;
	private final Class<? extends NXToyResult> resultClass;
	private final int loginType;

	NXToyRequestType(int code, String path, Class<? extends NXToyResult> resultClass)
	{
		this(code, path, resultClass, -1);
	}

	NXToyRequestType(int code, String path, Class<? extends NXToyResult> resultClass, int loginType)
	{
		this.code = code;
		this.path = path;
		this.resultClass = resultClass;
		this.loginType = loginType;
	}

	public int getCode()
	{
		return code;
	}

	String getPath()
	{
		return path;
	}

	Class<? extends NXToyResult> getResultClass()
	{
		return resultClass;
	}

	/**
	 * The login request type of a login type, or null when there is none.
	 */
	public static NXToyRequestType getTypeFromLoginType(int loginType)
	{
		for (NXToyRequestType type : values())
		{
			if (type.loginType != -1 && type.loginType == loginType)
				return type;
		}
		return null;
	}

	public static boolean isValidLoginType(int loginType)
	{
		return getTypeFromLoginType(loginType) != null;
	}

	/**
	 * The page server's address without its closing slash, so that callers append "/faq" and such.
	 */
	public static String getPageServerURL()
	{
		String url = getMetaData(META_PAGE_SERVER);
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * The API server's address with its closing slash.
	 */
	static String getAPIServerURL()
	{
		String url = getMetaData(META_API_SERVER);
		return url.endsWith("/") ? url : url + "/";
	}

	private static String getMetaData(String name)
	{
		Context context = NPCommonPrefCtl.getInstance().getContext();
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			String value = meta == null ? null : meta.getString(name);
			return value == null ? "" : value;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
