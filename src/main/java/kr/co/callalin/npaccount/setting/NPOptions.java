package kr.co.callalin.npaccount.setting;

import java.util.List;

/**
 * The options Unity sets, read by Gson from its JSON. Each int is 1 (on), 0 (off) or -1 (not
 * set, so NPOptionManager keeps the stored value); the no-argument constructor gives Gson those
 * -1 defaults for fields the JSON leaves out.
 */
public class NPOptions
{
	private List<Integer> loginTypeList;
	private int skipPushAgree = -1;
	private int googleSignInInsteadOfGcidLogin = -1;
	private int ngsmEnabled = -1;

	public NPOptions()
	{
	}

	public NPOptions(List<Integer> loginTypeList)
	{
		this.loginTypeList = loginTypeList;
	}

	public List<Integer> getLoginTypeList()
	{
		return loginTypeList;
	}

	public int getSkipPushAgree()
	{
		return skipPushAgree;
	}

	public void setSkipPushAgree(boolean skipPushAgree)
	{
		this.skipPushAgree = skipPushAgree ? 1 : 0;
	}

	public int getGoogleSignInInsteadOfGcidLogin()
	{
		return googleSignInInsteadOfGcidLogin;
	}

	public void setGoogleSignInInsteadOfGcidLogin(boolean googleSignInInsteadOfGcidLogin)
	{
		this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin ? 1 : 0;
	}

	public int getNgsmEnabled()
	{
		return ngsmEnabled;
	}

	public void setNgsmEnabled(boolean ngsmEnabled)
	{
		this.ngsmEnabled = ngsmEnabled ? 1 : 0;
	}

	@Override
	public String toString()
	{
		return "NPOptions{loginTypeList=" + loginTypeList + ", skipPushAgree=" + skipPushAgree
				+ ", googleSignInInsteadOfGcidLogin=" + googleSignInInsteadOfGcidLogin + ", ngsmEnabled=" + ngsmEnabled + "}";
	}
}
