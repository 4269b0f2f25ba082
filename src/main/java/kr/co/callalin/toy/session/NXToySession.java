/*
 * Holds one user's session values in private mutable fields with plain getters and setters. The
 * getters for the external auth id, external auth token and npa code return "" instead of null.
 * Login info for individual npsn values is kept in a map that is created only on its first write.
 * copy() builds a new session that carries over most of the fields.
 */
package kr.co.callalin.toy.session;

import java.util.HashMap;
import java.util.Map;

public class NXToySession
{
	private long npsn;
	private String nptoken;
	private String serviceId;
	private String umKey;
	private String emailAccountId;
	/**
	 * The constructor sets this to -1, so a session whose type was never set reads -1 rather than
	 * 0.
	 */
	private int type;
	private String externalAuthId;
	private String externalAuthToken;
	private String gcId;
	private String gpgId;
	private String agcId;
	private Map<String, Object> tempUserLoginInfo;
	/**
	 * Stays null until the first setTempUserLoginInfoForNpsn call creates it.
	 */
	private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;
	private String npacode;

	private String name;

	public NXToySession()
	{
		type = -1;
	}

	/**
	* NPToken의 user의 npsn
	* @return user의 npsn
	*/
	public long getNpsn()
	{
		return npsn;
	}

	/**
	* NPSTK용 토큰
	* @return NPSTK용 토큰
	*/

	public String getNptoken()
	{
		return nptoken;
	}

	/**
	* 게임의 게임서비스 id
	* @return 게임의 게임서비스 id
	*/
	public String getServiceId()
	{
		return serviceId;
	}

	/**
	* 유저의 email accountId
	* @return 유저의 email accountId
	*/
	public String getAccountId()
	{
		return emailAccountId;
	}

	/**
	* 유저의 계정 type
	* @return 유저의 계정 type
	*/
	public int getType()
	{
		return type;
	}

	public void setNPToken(String npToken)
	{
		nptoken = npToken;
	}

	public void setNpsn(long npsn)
	{
		this.npsn = npsn;
	}

	public void setUMKey(String umKey)
	{
		this.umKey = umKey;
	}

	public void setAccountId(String accountId)
	{
		emailAccountId = accountId;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setServiceId(String serviceId)
	{
		this.serviceId = serviceId;
	}

	public boolean isGlobal()
	{
		// Parses serviceId as a decimal int, so "1000" gives true and "999" gives false. A null or
		// non-numeric serviceId makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(serviceId) >= 1000;
	}

	/**
	 * 외부 IDP에 인증한 Id
	 */
	public void setExternalAuthId(String externalAuthId)
	{
		this.externalAuthId = externalAuthId;
	}

	public String getExternalAuthId()
	{
		return externalAuthId == null ? "" : externalAuthId;
	}

	public void setExternalAuthToken(String externalAuthToken)
	{
		this.externalAuthToken = externalAuthToken;
	}

	public String getExternalAuthToken()
	{
		return externalAuthToken == null ? "" : externalAuthToken;
	}

	/**
	 * 오브젝트 copy
	 * @return 복사된 세션
	 */
	public NXToySession copy()
	{
		// The copy receives the same references for every field assigned below. It gets no temp
		// login info, no per-npsn map and no npacode, so those start as null in the new session.
		NXToySession s = new NXToySession();
		s.npsn = this.npsn;
		s.nptoken = this.nptoken;
		s.serviceId = this.serviceId;
		s.umKey = this.umKey;
		s.emailAccountId = this.emailAccountId;
		s.type = this.type;
		s.externalAuthId = this.externalAuthId;
		s.externalAuthToken = this.externalAuthToken;
		s.gcId = this.gcId;
		s.gpgId = this.gpgId;
		s.agcId = this.agcId;
		s.name = this.name;
		return s;
	}

	public void setTempUserLoginInfo(Map<String, Object> userLoginInfo)
	{
		tempUserLoginInfo = userLoginInfo;
	}

	public Map<String, Object> getTempUserLoginInfo()
	{
		return tempUserLoginInfo;
	}

	public void setTempUserLoginInfoForNpsn(long npsn, Map<String, Object> userLoginInfo)
	{
		if( tempUserLoginInfoForNpsn == null )
		{
			tempUserLoginInfoForNpsn = new HashMap<>();
		}
		// A second call with the same npsn replaces the earlier map for that npsn.
		tempUserLoginInfoForNpsn.put(npsn, userLoginInfo);
	}

	public Map<String, Object> getTempUserLoginInfoForNpsn(long npsn)
	{
		// Returns null both when no entry was ever stored and when this npsn has no entry.
		return tempUserLoginInfoForNpsn == null ? null : tempUserLoginInfoForNpsn.get(npsn);
	}

	public String getNpaCode()
	{
		return npacode == null ? "" : npacode;
	}

	public void setNpaCode(String code){ this.npacode = code; }
	public void setGcId(String gcId)
	{
		this.gcId = gcId;
	}
	public String getGcId()
	{
		return gcId;
	}

	public void setGpgId(String gpgId){
		this.gpgId = gpgId;
	}
	public String getGpgId(){
		return this.gpgId;
	}
	public void setAgcId(String agcId){
		this.agcId = agcId;
	}
	public String getAgcId(){
		return this.agcId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}
}
