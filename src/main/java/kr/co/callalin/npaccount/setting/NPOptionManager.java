/*
 * Copies caller-supplied NPOptions into NPCommonPrefCtl and rebuilds them from it, with both
 * directions serialised on the class lock. setOptions passes each field to a save method that
 * skips values meaning "leave unchanged". getOptions reads the stored values back and turns each
 * stored int of 1 into true. Both paths use NPCommonPrefCtl.getInstance(), so the two-argument
 * NPCommonPrefCtl.getInstance must have run first, or a NullPointerException follows.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;

public class NPOptionManager
{
	private static NPOptionManager instance;

	public static NPOptionManager getInstance()
	{
		if (instance == null)
		{
			synchronized (NPOptionManager.class)
			{
				if (instance == null)
				{
					instance = new NPOptionManager();
				}
			}
		}

		return instance;
	}

	public static void disposeOfInstance()
	{
		if (null != instance)
		{
			instance = null;
		}
	}

	/**
	 * A null argument is logged and ignored, leaving every stored option as it was.
	 */
	public void setOptions(NPOptions options)
	{
		synchronized (NPOptionManager.class)
		{
			if (options == null)
			{
				NXLog.debug("setOptions param is null");
				return;
			}

			NXLog.debug("setOptions params:" + options);
			saveDefaultLoginTypes(options);
			saveSkipPushAgree(options);
			saveGoogleSignInInsteadOfGcidLogin(options);
			saveUseNgsm(options);
		}
	}

	public NPOptions getOptions()
	{
		synchronized (NPOptionManager.class)
		{
			NPCommonPrefCtl nxPref = NPCommonPrefCtl.getInstance();
			String DefaultLoginTypeListStr = nxPref.getOptionUseMemberships();
			Type type = new TypeToken<LinkedList<Integer>>() {}.getType();
			List<Integer> DefaultLoginTypeList = NXJsonUtil.fromObject(DefaultLoginTypeListStr, type);
			int skipPushAgree = nxPref.getSkipPushAgree();
			int googleSignInInsteadOfGcidLogin = nxPref.getGoogleSignInInsteadOfGcidLogin();
			int isUseNgsm = nxPref.getUseNgsm();

			NPOptions options = new NPOptions(DefaultLoginTypeList);
			// Only a stored 1 gives true; the default 0 and any other number give false.
			options.setSkipPushAgree(skipPushAgree == 1);
			options.setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin == 1);
			options.setNgsmEnabled(isUseNgsm == 1);

			return options;
		}
	}

	private void saveDefaultLoginTypes(NPOptions options)
	{
		List<Integer> membershipList = options.getLoginTypeList();
		if(membershipList == null || membershipList.size() == 0)
		{
			NXLog.debug("memberships size is 0");
			return;
		}

		boolean saveFlag = false;
		// A list holding just 0 forces a write even if no entry is valid. That stores "[]" unless
		// isValidLoginType accepts 0, and getDefaultLoginTypeList treats "[]" as unset.
		if(membershipList.size() == 1 && membershipList.get(0) == 0)
		{
			NXLog.debug("NPOption's membership should be reset");
			saveFlag = true;
		}

		List<Integer> validMembership = new LinkedList<Integer>();
		for(int i = 0, n = membershipList.size(); i < n; i++)
		{
			int membership = membershipList.get(i);
			// Entries that fail isValidLoginType are dropped; e.g. for [a, b] where only a passes,
			// "[a]" is saved, and if none pass the earlier value is left alone.
			if(NXToyRequestType.isValidLoginType(membership))
			{
				validMembership.add(membership);
				saveFlag = true;
			}
		}

		if(saveFlag)
		{
			NXLog.debug("valid membershipList:" + validMembership);
			NPCommonPrefCtl.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validMembership));
		}
	}

	private void saveSkipPushAgree(NPOptions options)
	{
		int skipPushAgree = options.getSkipPushAgree();
		// A value of -1 means the caller left this option unset, so the stored value is kept; the
		// next two save methods follow the same rule.
		if(skipPushAgree != -1)
		{
			NPCommonPrefCtl.getInstance().setSkipPushAgree(skipPushAgree);
		}
	}

	private void saveGoogleSignInInsteadOfGcidLogin(NPOptions options)
	{
		int googleSignInInsteadOfGcidLogin = options.getGoogleSignInInsteadOfGcidLogin();
		if(googleSignInInsteadOfGcidLogin != -1)
		{
			NPCommonPrefCtl.getInstance().setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin);
		}
	}

	private void saveUseNgsm(NPOptions options)
	{
		int ngsmEnabled = options.getNgsmEnabled();
		if(ngsmEnabled != -1)
		{
			NPCommonPrefCtl.getInstance().setUseNgsm(ngsmEnabled);
		}
	}

}
