package kr.co.callalin.npaccount.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.model.NXToyUserInfo;
import kr.co.callalin.toy.session.NXToySession;

/**
 * 세션 정보를 단말에 저장/로드/삭제 하는 클래스
 */
public class NXToySessionManager
{

	private static volatile NXToySessionManager instance = null;
	private SharedPreferences pref;

	private NXToySession session;
	private NXToySession lastSession;

	protected Context applicationContext;

	private String serviceId;

	private NXToyUserInfo snsUserinfo;
	HashMap<String, Boolean> snsEnableMap;

	/**
	 * Session data lives in the "NPSNSPref" file, which is not keyed by client ID.
	 */
	protected SharedPreferences getPref()
	{
		if (pref == null)
		{
			synchronized (NXToySessionManager.class)
			{
				pref = applicationContext.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
			}
		}
		return pref;
	}

	/**
	 * Each call returns a new editor, so save performs three separate commits.
	 */
	protected SharedPreferences.Editor getEditor()
	{
		return getPref().edit();
	}

	/**
	 * The context is stored as given. Later calls ignore their argument while an instance exists.
	 */
	public static NXToySessionManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (NXToySessionManager.class)
			{
				if (instance == null)
					instance = new NXToySessionManager(context);
			}
		}
		return instance;
	}

	/**
	 * load must run first, because the session read below comes from it. A stored session without
	 * a service ID takes the current serviceId field and is saved.
	 */
	private NXToySessionManager(Context context)
	{
		this.applicationContext = context;

		load();

		if (NXStringUtil.isNull(session.getServiceId()))
		{
			setServiceId(serviceId);
			session.setServiceId(serviceId);

			save();
		}

	}

	public static void disposeOfInstance()
	{
		if (null != instance)
		{
			instance = null;
		}
	}

	/**
	 * 실행되는 서비스 아이디를 등록함. 데이터는 따로 삭제되지 않음. 세션 정보의 서비스 아이디도 함께 변경됨.
	 *
	 * @param serviceId
	 */
	public void setServiceId( String serviceId )
	{
		this.serviceId = serviceId;
		session.setServiceId(serviceId);
		save();
	}

	/**
	 * 저장된 세션을 반환
	 *
	 * @return
	 */
	public NXToySession getSession()
	{
		return session;
	}

	/*
	 * 임시 저장 소셜 토큰을 처리하기 위해
	 * 임시 저장 소셜 토큰을 유지하도록 처리
	 */
	public void setSession( NXToySession session )
	{
		// Carries the current temporary social login info over to the incoming session. The passed
		// object is modified.
		session.setTempUserLoginInfo(this.session.getTempUserLoginInfo());
		this.session = session;
		save();
	}

	/**
	 * 저장된 세션을 삭제
	 */
	public void remove()
	{
		// Keeps the service ID but clears the SNS flags, user info and backup, then persists the
		// empty state.
		synchronized (NXToySessionManager.class)
		{
			this.session = new NXToySession();
			session.setServiceId(serviceId);

			snsEnableMap.clear();
			snsUserinfo = new NXToyUserInfo();
			removeLastSession();
			save();
		}
	}

	/**
	 * 세션 정보를 저장함
	 */
	public void save()
	{
		synchronized (NXToySessionManager.class)
		{
			// These three keys must match the keys read in load.
			getEditor().putString("toy", NXJsonUtil.toJsonString(session)).commit();
			getEditor().putString("snsStatus", NXJsonUtil.toJsonString(snsEnableMap)).commit();
			getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(snsUserinfo)).commit();
		}
	}

	/**
	 * 세션을 읽어들임
	 */
	public void load()
	{
		synchronized (NXToySessionManager.class)
		{
			// Missing keys default to "{}", so each field is parsed from an empty JSON object.
			String temp = getPref().getString("toy", "{}");
			this.session = NXJsonUtil.fromObject(temp, NXToySession.class);

			temp = getPref().getString("snsStatus", "{}");
			this.snsEnableMap = NXJsonUtil.fromObject(temp, HashMap.class);

			temp = getPref().getString("snsUserinfo", "{}");
			this.snsUserinfo = NXJsonUtil.fromObject(temp, NXToyUserInfo.class);
		}
	}

	/**
	 * 소셜 타입별 활성화/비활성화 설정
	 *
	 * @param accessType
	 * @param status
	 */
	public void setSnsEnable( int accessType, boolean status )
	{
		// Map keys are the access type as a decimal string, so type 3 is stored under "3".
		snsEnableMap.put(String.valueOf(accessType), status);
		save();
	}

	/**
	 * 소셜 타입별 활성화/비활성화 설정 반환
	 *
	 * @param accessType
	 * @return
	 */
	public boolean getSnsEnable( int accessType )
	{
		Boolean result = snsEnableMap.get(String.valueOf(accessType));
		// Access types that have never been set read as disabled.
		return result == null ? false : result;
	}

	/**
	 * 유저 정보를 등록
	 *
	 * @param snsUserinfo
	 */
	public void setSnsUserinfo( NXToyUserInfo snsUserinfo )
	{
		this.snsUserinfo = snsUserinfo;
		save();
	}

	/**
	 * 유저정보를 반환
	 *
	 * @return
	 */
	public NXToyUserInfo getSnsUserinfo()
	{
		return snsUserinfo;
	}

	/**
	 * 모든 소셜 타입 비활성화 처리
	 */
	public void snsAllDisable()
	{
		snsEnableMap.clear();
		save();
	}

	/*
	 * 현재 세션을 백업하고 필요 시 백업한 세션으로 원복하기 위한 함수들
	 */
	public void backupToLastSession()
	{
		this.lastSession = this.session.copy();
	}

	/**
	 * Only the in-memory session changes. Call save to persist it. The backup is cleared
	 * afterwards.
	 */
	public void restoreLastSession()
	{
		this.session = this.lastSession.copy();
		removeLastSession();
	}

	public void removeLastSession()
	{
		this.lastSession = new NXToySession();
	}

}
