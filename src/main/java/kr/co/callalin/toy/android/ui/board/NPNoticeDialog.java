/*
 * Shows the notice board web page, global or not in the same way as the FAQ dialog, and reports
 * closing to an optional NPCloseListener. A back press first steps back inside the current web
 * view. If there is no history it closes an extra opened window, and with a single window it
 * closes the dialog. The listener gets a result with screenName "notice" on that last back path
 * and in onClose, and only onClose adds the ShowNotice code as requestTag. The listener is told
 * only if setCloseListener was called first.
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
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;

public class NPNoticeDialog extends NPWebDialogBase {
	public static final String TAG = "NPNoticeDialog";
	private TextView titleTextView;
	private boolean isGlobal;
	private NPCloseListener closeListener;
	
	public static NPNoticeDialog newInstance() {
		NPNoticeDialog popup = new NPNoticeDialog();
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
	public void onBackPressed() {
		// 만약 공지사항 브라우저에서 뒤로 갈 페이지가 있으면, 그 페이지로 back.
		if(currentWebView.canGoBack())
			currentWebView.goBack();
		// 열린 창이 여러 개이면 현재 창을 닫는다.
		else if(webViewList.size() > 1)
			closeWindow();
		// 그 외에는 dialog close.
		else {
			// The listener is notified before super.onBackPressed runs. This result carries
			// screenName only, with no requestTag.
			if(closeListener != null) {
				NXToyCloseResult closeResult = new NXToyCloseResult();
				closeResult.screenName = "notice";
				closeListener.onClose(closeResult);
			}
			super.onBackPressed();
		}
	}

	@Override
	public void initContent(Dialog dialog) {
		// The global layout binds backButton but no title view, and the other layout does the
		// reverse, so titleTextView is null when isGlobal is true.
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
			// On the non-global path the background then becomes alpha 149 of 255 on API 14 and 15
			// and fully transparent (0) otherwise.
			progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
			// API 14, 15에서는 투명 배경 대신 지정된 색상을 사용한다.
			if(Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)
				currentWebView.setBackgroundColor(Color.argb(149, 29, 39, 54));
			else
				currentWebView.setBackgroundColor(0);
		}
	}
	
	@Override
	public String getURL() {
		StringBuilder url = new StringBuilder();
		
		if(isGlobal) {
			// Global example: page server S and client id C give S/notice?client_id=C.
			url.append(NXToyRequestType.getPageServerURL() + "/notice?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId());
		} else {
			// Non-global example: serviceID X gives the fixed host plus
			// /view/noticeList.nx?language=ko&svcID=X&boardID=1, the same page the FAQ dialog
			// opens with boardID=2.
			url.append("https://board-api.example");
			url.append("/view/noticeList.nx?language=ko");
			url.append("&svcID=");
			url.append(NPAccount.getInstance().serviceID);
			url.append("&boardID=1");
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
				// This reads isGlobal from NPAccount again, and it must match the cached value,
				// because titleTextView exists only in the non-global layout.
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
		// Attaches getToyHeader() as extra HTTP headers to every load routed through here.
		currentWebView.loadUrl(url, getToyHeader());
	}
	
	@Override
	public void onClose() {
		// Unlike the back-press result, this one also sets requestTag to the ShowNotice request
		// code. The listener runs before super.onClose.
		if(closeListener != null) {
			NXToyCloseResult closeResult = new NXToyCloseResult();
			closeResult.screenName = "notice";
			closeResult.requestTag = NXToyRequestType.ShowNotice.getCode();
			closeListener.onClose(closeResult);
		}
		super.onClose();
	}
	
	/**
	 * Only one listener is held, so a later call replaces the earlier one, and passing null stops
	 * notification.
	 */
	public void setCloseListener(NPCloseListener closeListener) {
		this.closeListener = closeListener;
	}
}
