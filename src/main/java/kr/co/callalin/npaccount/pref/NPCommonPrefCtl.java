/*
 * Keeps a set of common account settings in one private SharedPreferences file per client ID,
 * behind a lazily created shared instance. The two-argument getInstance must run first, because it
 * fixes the context and client ID. After that, the no-argument getInstance hands back the same
 * object to callers such as NPOptionManager. Every getter reads through getPref, which opens the
 * file on first use, and every setter writes through one cached Editor and commits synchronously.
 * A getter falls back to a fixed default (mostly an empty string, false, 0 or -1) when its key was
 * never written.
 */
package kr.co.callalin.npaccount.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;

public class NPCommonPrefCtl
{
	private static volatile NPCommonPrefCtl instance = null;
	private Context context;
	/**
	 * Base name of the preferences file; getPref appends the client ID to it when one was given.
	 */
	private String NAME = "NPACommon";
	private String clientID;
	private String androidID;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public NPCommonPrefCtl(Context context, String clientID)
	{
		this.context = context;
		this.clientID = clientID;
		// Read once here from the system secure settings and returned unchanged by getAndroidID.
		this.androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Only the first call creates the instance, so a context and client ID passed later are
	 * ignored until disposeOfInstance clears it.
	 */
	public static NPCommonPrefCtl getInstance(Context context, String clientID)
	{
		if (instance == null)
		{
			synchronized (NPCommonPrefCtl.class)
			{
				if (instance == null)
				{
					// The singleton holds the application context rather than the caller's
					// context, so it does not pin a shorter-lived context such as an activity in
					// memory.
					instance = new NPCommonPrefCtl(context.getApplicationContext(), clientID);
				}
			}
		}
		return instance;
	}

	public Context getContext()
	{
		return context;
	}

	public String getAndroidID()
	{
		return androidID;
	}

	/**
	 * Returns null before the two-argument getInstance has run, or after disposeOfInstance, so
	 * callers that dereference the result need that call first.
	 */
	public static NPCommonPrefCtl getInstance()
	{
		return instance;
	}

	public static void disposeOfInstance()
	{
		if (null != instance)
		{
			instance = null;
		}
	}

	private SharedPreferences getPref()
	{
		if (pref == null)
		{
			synchronized (NPCommonPrefCtl.class)
			{
				// The file name is NAME alone for a null client ID, and otherwise NAME, a dot and
				// the ID. For example, clientID "abc" opens "NPACommon.abc", so each client ID
				// keeps its own values.
				pref = context.getSharedPreferences((clientID != null ? NAME + "." + clientID : NAME), Context.MODE_PRIVATE);
			}
		}
		return pref;
	}

	//Editor
	private SharedPreferences.Editor getEditor()
	{
		// One Editor is created and reused for every write; each setter commits right after its
		// put, so no change is left pending in it.
		if (editor == null)
		{
			synchronized (NPCommonPrefCtl.class)
			{
				editor = getPref().edit();
			}
		}
		return editor;
	}

	public void removeAll()
	{
		// Wipes every key in this client's file, after which each getter returns its default.
		getEditor().clear().commit();
	}

	public String getServiceID()
	{
		return getPref().getString("serviceID", "");
	}

	public void setServiceID(String input)
	{
		getEditor().putString("serviceID", input).commit();
	}

	public String getCustomerService()
	{
		return getPref().getString("customerService", "");
	}

	public void setCustomerService(String input)
	{
		getEditor().putString("customerService", input).commit();
	}

	public String getCountry()
	{
		return getPref().getString("country", "");
	}

	public void setCountry(String input)
	{
		getEditor().putString("country", input).commit();
	}

	@Deprecated
	public String getLanguage()
	{
		return getPref().getString("language", "");
	}

	@Deprecated
	public void setLanguage(String input)
	{
		getEditor().putString("language", input).commit();
	}

	public String getLocale()
	{
		return getPref().getString("locale", "");
	}

	public void setLocale(String input)
	{
		getEditor().putString("locale", input).commit();
	}

	/**
	 * Reads the value that setClientID stored under "client_id", not the clientID field given to
	 * the constructor.
	 */
	public String getClientID()
	{
		return getPref().getString("client_id", "");
	}

	public void setClientID(String input)
	{
		getEditor().putString("client_id", input).commit();
	}

	public void setIsTermsOfAgree(boolean agree)
	{
		getEditor().putBoolean("isTermsOfAgree", agree).commit();
	}

	public boolean getIsTermsOfAgree()
	{
		return getPref().getBoolean("isTermsOfAgree", false);
	}

	public String getSaveTerms()
	{
		return getPref().getString("saveTerms", "");
	}

	public void setSaveTerms(String input)
	{
		getEditor().putString("saveTerms", input).commit();
	}

	/**
	 * Each banner ID gets its own key, e.g. ID 7 is stored as "banner_7".
	 */
	public String getNotShowDateForBanner(int NXBannerID)
	{
		return getPref().getString("banner_" + NXBannerID, "");
	}

	public void setNotShowDateForBanner(int NXBannerID, String input)
	{
		getEditor().putString("banner_" + NXBannerID, input).commit();
	}

	public void setUUID(String uuid)
	{
		getEditor().putString("uuid", uuid).commit();
	}

	public String getUUID()
	{
		return getPref().getString("uuid", "");
	}

	public int getPushAgree()
	{
		return getPref().getInt("pushAgree", 0);
	}

	public void setPushAgree(int pushAgree)
	{
		getEditor().putInt("pushAgree", pushAgree).commit();
	}

	public void setServiceTitle(String serviceTitle)
	{
		getEditor().putString("serviceTitle", serviceTitle).commit();
	}

	public String getServiceTitle()
	{
		return getPref().getString("serviceTitle", "");
	}

	public void setLoginUIType(String loginUIType)
	{
		getEditor().putString("loginUIType", loginUIType).commit();
	}

	public String getLoginUIType()
	{
		return getPref().getString("loginUIType", "");
	}

	public void setNxkATL(String nxkATL)
	{
		// A string that passes NXStringUtil.isNotNull is parsed as an int, e.g. "3" stores 3, and
		// Integer.parseInt throws NumberFormatException on a non-numeric string. Anything else
		// stores -1, the same value getNxkATL returns when the key is absent.
		if (NXStringUtil.isNotNull(nxkATL))
			getEditor().putInt("nxkATL", Integer.parseInt(nxkATL)).commit();
		else
			getEditor().putInt("nxkATL", -1).commit();
	}

	public int getNxkATL()
	{
		return getPref().getInt("nxkATL", -1);
	}

	public void setServiceClientId(String clientId)
	{
		// A null ID is skipped, leaving any earlier stored value in place.
		if (clientId != null)
		{
			getEditor().putString("serviceClientId", clientId).commit();
		}
	}

	public String getServiceClientId()
	{
		String clientId = getPref().getString("serviceClientId", "");
		// Turns a null result into an empty string, so callers get "" rather than null.
		if (clientId == null)
		{
			clientId = "";
		}
		return clientId;
	}

	public void setUseMemberships(String useMemberships)
	{
		getEditor().putString("useMemberships", useMemberships).commit();
	}

	public String getUseMemberships()
	{
		return getPref().getString("useMemberships", "");
	}

	public String getEndingBanner()
	{
		return getPref().getString("endingBanner", "");
	}

	public void setEndingBanner(String input)
	{
		getEditor().putString("endingBanner", input).commit();
	}

	public void setAdditionalTermsAgree(String additionalTermsAgree)
	{
		getEditor().putString("additionalTermsAgree", additionalTermsAgree).commit();
	}

	public String getAdditionalTermsAgree()
	{
		return getPref().getString("additionalTermsAgree", "");
	}


	public void setBasePlate(String service, String basePlateType)
	{
		// The key is built from the service name, e.g. service "x" uses "basePlate_x"; Java string
		// concatenation turns a null service into "basePlate_null".
		getEditor().putString("basePlate_"+service, basePlateType).commit();
	}

	public String getBasePlate(String service)
	{
		return getPref().getString("basePlate_"+service, "");
	}

	/**
	 * The value is kept under the key "userCountry".
	 */
	public void setInitCountryFlag(String useCountry)
	{
		getEditor().putString("userCountry", useCountry).commit();
	}

	public String getInitCountryFlag()
	{
		return getPref().getString("userCountry", "");
	}

	public void setPhoneNumberSaveTime(long value)
	{
		getEditor().putLong("phoneNumberSaveTime", value).commit();
	}

	public long getPhoneNumberSaveTime()
	{
		return getPref().getLong("phoneNumberSaveTime", 0);
	}

	public void setAdvertisingId(String advertisingId)
	{
		getEditor().putString("advertisingId", advertisingId).commit();
	}

	public String getAdvertisingId()
	{
		return getPref().getString("advertisingId", "");
	}

	public boolean getIsDebugMode()
	{
		return getPref().getBoolean("isDebugMode", false);
	}

	public void setIsDebugMode(boolean isDebug)
	{
		getEditor().putBoolean("isDebugMode", isDebug).commit();
	}

	public void setUseGCID(boolean useGcid)
	{
		getEditor().putBoolean("useGcid", useGcid).commit();
	}

	public boolean getUseGCID()
	{
		return getPref().getBoolean("useGcid", false);
	}

	public void setOptionUseMemberships(String optionUseMemberships)
	{
		getEditor().putString("optionUseMemberships", optionUseMemberships).commit();
	}

	public String getOptionUseMemberships()
	{
		// Defaults to the JSON text "[]" rather than an empty string, so getDefaultLoginTypeList
		// and NPOptionManager.getOptions always have an array to parse.
		return getPref().getString("optionUseMemberships", "[]");
	}

	public void setSkipPushAgree(int skipPushAgree)
	{
		getEditor().putInt("skipPushAgree", skipPushAgree).commit();
	}

	public int getSkipPushAgree()
	{
		return getPref().getInt("skipPushAgree", 0);
	}

	public void setGoogleSignInInsteadOfGcidLogin(int googleSignInInsteadOfGcidLogin)
	{
		getEditor().putInt("googleSignInInsteadOfGcidLogin", googleSignInInsteadOfGcidLogin).commit();
	}

	public int getGoogleSignInInsteadOfGcidLogin()
	{
		return getPref().getInt("googleSignInInsteadOfGcidLogin", 0);
	}


	public void setUseNgsm(int ngsmEnabled)
	{
		getEditor().putInt("useNgsm", ngsmEnabled).commit();
	}

	public int getUseNgsm()
	{
		return getPref().getInt("useNgsm", 0);
	}

	/**
	 * Prefers the login type list saved from the options, and falls back to the cached
	 * useMemberships list when the option list is missing or empty.
	 */
	public List<Integer> getDefaultLoginTypeList()
	{
		String optionStrUseMembership = getOptionUseMemberships();
		NXLog.debug("optionStrUseMembership:" + optionStrUseMembership);

		Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
		// The type token makes the JSON parse into a list of Integer values rather than a raw
		// list.
		List<Integer> optionUseMembershipList = NXJsonUtil.fromObject(optionStrUseMembership, type);
		NXLog.debug("optionUseMembershipList:" + optionUseMembershipList);

		// 옵션설정에서 값을 셋팅하지 않았다면 단말의 캐시 값을 이용한다.
		if(optionUseMembershipList == null || optionUseMembershipList.size() < 1)
		{
			String strUseMemberships = getUseMemberships();
			// The cached string is parsed only if it passes NXStringUtil.isNotNull; e.g. option
			// "[]" with useMemberships "[1,2]" yields [1, 2].
			if(NXStringUtil.isNotNull(strUseMemberships))
			{
				optionUseMembershipList = NXJsonUtil.fromObject(strUseMemberships, type);
			}
		}

		// Can be empty, e.g. option "[]" with an empty useMemberships string returns the empty
		// option list, so callers must handle that case.
		return optionUseMembershipList;
	}
}
