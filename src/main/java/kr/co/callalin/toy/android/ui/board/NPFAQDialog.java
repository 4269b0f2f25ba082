/*
 * Shows an FAQ web page whose layout and source depend on NPAccount.isGlobal, which onCreate reads
 * once into isGlobal. initContent picks a layout and binds the inherited view fields from it, and
 * getURL picks the matching address. The page client sets a title bar, but only in the non-global
 * layout. Both depend on onCreate having set isGlobal first.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;

public class NPFAQDialog extends NPWebDialogBase {
	public static final String TAG = "NPFAQDialog";
	private TextView titleTextView;
	private boolean isGlobal;
	
	public static NPFAQDialog newInstance() {
		NPFAQDialog popup = new NPFAQDialog();
		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", R.style.ToyDialogTheme);
		popup.setArguments(arguments);
		return popup;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isGlobal = NPAccount.getInstance().isGlobal();
	}

	@Override
	public void initContent(Dialog dialog) {
		// The global layout binds a back button and no title view. The other layout binds a title
		// view and no back button, so this method never assigns backButton there and leaves
		// titleTextView null in the global case.
		if(isGlobal) {
			dialog.setContentView(R.layout.commonweb);
			currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
			webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
			closeButton = (Button) dialog.findViewById(R.id.btnClose);
			backButton = (Button) dialog.findViewById(R.id.btnBack);
			progressBar = (ProgressBar)dialog.findViewById(R.id.npcommon_progress_bar);
		} else {
			dialog.setContentView(R.layout.notice);
			titleTextView = (TextView) dialog.findViewById(R.id.tvWebtitle);
			currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
			webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
			closeButton = (Button) dialog.findViewById(R.id.btnClose);
			// On the non-global path the web view background is then set to alpha 149 of 255
			// (about 58% opaque) on API 14 and 15, and to fully transparent (0) on other levels.
			progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
			// API 14, 15에서는 투명 배경 대신 지정된 색상을 사용한다.
			if(Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)
				currentWebView.setBackgroundColor(Color.argb(149, 29, 39, 54));
			else
				currentWebView.setBackgroundColor(0);
		}
	}	
	
	@Override
	protected String getURL() {
		StringBuilder url = new StringBuilder();
		
		if(isGlobal) {
			// Global example: page server S and client id C give S/faq?client_id=C.
			url.append(NXToyRequestType.getPageServerURL() + "/faq?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId());
		} else {
			// Non-global example: serviceID X gives the fixed host plus
			// /view/noticeList.nx?language=ko&svcID=X&boardID=2. The notice dialog uses the same
			// page with boardID=1.
			url.append("https://board-api.example");
			url.append("/view/noticeList.nx?language=ko");
			url.append("&svcID=");
			url.append(NPAccount.getInstance().serviceID);
			url.append("&boardID=2");
		}		
		return url.toString();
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
				super.onPageFinished(view, url);
				// This re-reads isGlobal from NPAccount instead of the cached field. titleTextView
				// is bound only in the non-global layout, so the two values must agree or setText
				// runs on a null view.
				if(view != null && !NPAccount.getInstance().isGlobal()) {
					titleTextView.setText(view.getTitle());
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
		};
		return client;
	}
	
	@Override
	public void loadURL(String url){
		// Loads with getToyHeader() as extra HTTP headers, the same as the other board dialogs.
		currentWebView.loadUrl(url, getToyHeader());
	}
}
