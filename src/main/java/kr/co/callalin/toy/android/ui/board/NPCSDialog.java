/*
 * Shows the customer-support web page full screen, signed in through the current session's npsn
 * and token in the query string. onCreate caches the account, session, locale code and country
 * code, and getURL and the helper methods read these fields later, so onCreate must run before
 * them. Each time a page finishes loading, the client defines a JavaScript object npaInfo whose
 * three functions return JSON built by getMetaInfo, getLanguage and getEmailAddress. On
 * report-write pages it also asks for storage read permission and records the outcome in
 * hasFilePermission. On the support main page checkCanGoBack clears the history and hides the back
 * button.
 */
package kr.co.callalin.toy.android.ui.board;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCSDialog extends NPWebDialogFullScreen{
	public static final String TAG = "NPCSDialog";
	private static final String KEY_META_DATA = "metaData";
	private NPAccount account;
	private NXToySession session;
    private String locale;
	private String country;
	
	/**
	 * Puts the theme and the raw metadata string in the arguments bundle, and getMetaInfo reads
	 * metaData back from there on every page finish.
	 */
	public static NPCSDialog newInstance(String metaData) {
		NPCSDialog popup = new NPCSDialog();
		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", R.style.ToyDialogTheme);
		arguments.putString(KEY_META_DATA, metaData);
        popup.setArguments(arguments);
		return popup;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = NPAccount.getInstance();
		// The session is dereferenced later in getURL and getEmailAddress, so a session must exist
		// before the URL is built.
		session = NXToySessionManager.getInstance(getActivity()).getSession();
        locale = account.getLocale().getLocaleCode();
		country = account.getCountry().getCountryCode();
	}

	@Override
	public void initContent(Dialog dialog) {
		super.initContent(dialog);
	}
	
	@Override
	public String getURL() {
		StringBuilder sb = new StringBuilder();
		// Example: with page server URL S, client id C, npsn N and token T the result is
		// S/auth?client_id=C&npsn=N&np_token=T&redirect_uri=/cc, with each value appended exactly
		// as returned.
		sb.append(NXToyRequestType.getPageServerURL() + "/auth?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId());
		sb.append("&npsn=");
        sb.append(session.getNpsn());
        sb.append("&np_token=");
        sb.append(session.getNptoken());
        sb.append("&redirect_uri=/cc");
		return sb.toString();
	}

	@Override
	public WebViewClient getWebViewClient() {
		WebViewClient client = new NPWebDialogBase.NPWebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// After the base handling, the page gets a global npaInfo object. Each function's
				// return value is spliced into the script as a JSON literal, so each helper must
				// return JSON text; on JSONException the helpers still return whatever fields were
				// put before the failure.
				super.onPageFinished(view, url);
				
				// UserInfo
				view.loadUrl("javascript:npaInfo = {"
										+ " getInfoData: function() { return " + getMetaInfo() + "; },"
										+ "getAcceptLanguage: function() { return " + getLanguage() + "; },"
										+ "getEmailAddr: function() {return " + getEmailAddress() + "; } }");
				
				// JS interface
				if (Build.VERSION.RELEASE.startsWith("4.")) {
					// toyClientJS is defined only when the OS release string starts with "4.". It
					// forwards popImage to window.Android.open.
					view.loadUrl("javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }");
				}
				
				NXLog.debug("url : " + url);
				// This is a substring match, so any finished load of a URL containing
				// cc/report/write? triggers a new permission request.
				if (url.contains("cc/report/write?")) {
					requestExteralStoragePermission();
				}
			}
						
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);								
			}
			
			@Override
			public void checkCanGoBack(WebView view, String url) {
				// 현재 URL이 CS메인인 경우, Back & Forward 기능을 초기화한다.
				if(url.equals( NXToyRequestType.getPageServerURL() + "/cc")) {
					view.clearHistory();
					// backButton can be null, so the history is cleared before this guard returns.
					if(backButton == null) return;
					backButton.setVisibility(View.GONE);
				} else {
					// When the view cannot go back, the button's visibility is left as it was.
					if(view.canGoBack()) {
						if(backButton != null)
							backButton.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		return client;
	}
	
	/**
	 * Builds {language, country, os, device, sdk, gameMetaInfo}, where gameMetaInfo is metaData
	 * parsed as a JSON object, or {} when NXStringUtil.isNotNull rejects it; the default is ""
	 * when the key is absent. Example: metaData {"lv":3} gives gameMetaInfo {"lv":3}. If metaData
	 * is not valid JSON, the exception is caught and the result lacks gameMetaInfo.
	 */
	private String getMetaInfo() {
		JSONObject metaInfo = new JSONObject();
		String metaData = getArguments().getString(KEY_META_DATA, "");		
		
		try {
			metaInfo.put("language", locale);
			metaInfo.put("country", country);
			metaInfo.put("os", "Android " + Build.VERSION.RELEASE);
			metaInfo.put("device", Build.MODEL);
			metaInfo.put("sdk", "1.3.43");
			
			if(NXStringUtil.isNotNull(metaData)) {
				JSONObject addtionalInfo = new JSONObject(metaData);			
				metaInfo.put("gameMetaInfo", addtionalInfo  );
			} else {
				metaInfo.put("gameMetaInfo", new JSONObject()  );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return metaInfo.toString();
	}
	
	/**
	 * Gives {"emailAddr": account id} only when getLoginType() returns 4, and {"emailAddr": ""}
	 * otherwise. Any exception is caught, and then the object returned is {}.
	 */
	private String getEmailAddress() {
		JSONObject emailObj = new JSONObject();
		try {
			// 이메일 로그인인 경우에만 계정 ID를 전달한다.
			if(account.getLoginType() == 4) {
				emailObj.put("emailAddr", session.getAccountId());
			} else {
				emailObj.put("emailAddr", "");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return emailObj.toString();
	}
	
	/**
	 * Returns {"language": locale, "country": country} from the values cached in onCreate; this
	 * becomes getAcceptLanguage's return value.
	 */
	private String getLanguage() {
		JSONObject result = new JSONObject();
		try {
			result.put("language", locale);
			result.put("country", country);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	
	/**
	 * 파일 읽기 권한을 요청
	 */
	private void requestExteralStoragePermission(){
		final Activity activity = getActivity();
		final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
		final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
		
		// When the manifest does not declare READ_EXTERNAL_STORAGE, no runtime request is made and
		// hasFilePermission becomes false immediately.
		if( !permissionManager.isPermissionFromManifest(activity, permissions[0]) ){
			hasFilePermission = false;
			return;
		}	
		// account를 이용해서 권한 요청
		account.requestPermissions(activity, permissions, 100002, null, new NPRuntimePermissionListener() {
			@Override
			public void onResult(int requestCode, String[] permissions, int[] grantResults) {
				if( NXRuntimePermissionManager.isGrantsAllPermission(grantResults) ){
					NXLog.debug("Has External Storage");
					hasFilePermission = true;
				} else {
					hasFilePermission = false;
				}
			}
		});
	}
	
	@Override
	public void loadURL(String url){
		// Passes getToyHeader() as extra HTTP headers, so every load routed through loadURL
		// carries them.
		currentWebView.loadUrl(url, getToyHeader());
	}
}
