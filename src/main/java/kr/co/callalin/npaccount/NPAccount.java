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

		NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance(activity, clientId);
		pref.setServiceClientId(clientId);

		serviceID = readServiceId(activity);
		pref.setServiceID(serviceID);
		NXToySessionManager.getInstance(activity.getApplicationContext()).setServiceId(serviceID);

		// The locale manager reads the SDK's language and country from the preferences set up
		// above; it is made here so the dialogs find it ready.
		NXToyLocaleManager.getInstance();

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
}
