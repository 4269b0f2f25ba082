/*
 * Builds a support-page URL once in onCreate from the url argument plus device and question
 * parameters, and getURL returns that cached string to the title-bar base dialog.
 */
package kr.co.callalin.toy.android.ui.board;

import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.util.NXStringUtil;

public class NPNCSDialog extends NPWebDialogTitleBar {
	public static final String TAG = "NPNCSDialog";
	private static final String KEY_EXTRA_DATA = "jsonParams";
	private String url;
	
	/**
	 * Stores title, url and jsonParams in the arguments, and initUrl reads url and jsonParams
	 * back.
	 */
	public static NPNCSDialog newInstance(String title, String url, String jsonParams) {
		NPNCSDialog popup = new NPNCSDialog();
		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", R.style.ToyDialogTheme);
		arguments.putString("title", title);
		arguments.putString("url", url);
		arguments.putString(KEY_EXTRA_DATA, jsonParams);
		popup.setArguments(arguments);
		return popup;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		initUrl();
	}
	
	/*
	 * Urlparameter처리.
	 */
	public void initUrl(){
		String extraJson = getArguments().getString(KEY_EXTRA_DATA);
		StringBuilder sb = new StringBuilder();		
		sb.append(getArguments().getString("url", ""));
		// Without jsonParams the URL is the url argument unchanged. With it, P1 is the device
		// model and P2 is "Android+OS" plus the release, and each questionInfos entry becomes P3,
		// P4 and so on, URL-encoded as UTF-8. Example: model M, release 9 and infos ["a b"] give
		// url&P1=M&P2=Android+OS9&P3=a+b.
		if(NXStringUtil.isNotNull(extraJson)){
			Gson gson = new Gson();	
			Map<String,List<String>> dataMap = gson.fromJson(extraJson,Map.class);
			List<String> infoList = dataMap.get("questionInfos");
			
			sb.append("&P1=");
			//P1
			sb.append(Build.MODEL);
			sb.append("&P2=");
			//P2
			sb.append("Android+");
			sb.append("OS");
			sb.append(Build.VERSION.RELEASE);
			
			// When questionInfos is absent, only P1 and P2 are appended.
			if(infoList != null) {
				for(int i=0; i<infoList.size(); i++){
					sb.append("&");
					sb.append("P");
					sb.append(i +3);
					sb.append("=");
					try {
						sb.append(URLEncoder.encode(infoList.get(i), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}				
			}
		}
		url = sb.toString();
	}
	
	@Override
	public String getURL() {
		return url;
	}
}
