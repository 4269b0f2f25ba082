package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.session.NXToySession;

/**
 * A dialog holding a web page. Subclasses set the layout and pick the views in initContent and
 * give the page in getURL. Windows the page opens are stacked in webViewContainer and listed in
 * webViewList; currentWebView is the top one.
 */
public abstract class NPWebDialogBase extends NPDialogFragment
{
	protected WebView currentWebView;
	protected FrameLayout webViewContainer;
	protected Button closeButton;
	protected Button backButton;
	protected ProgressBar progressBar;
	protected List<WebView> webViewList = new ArrayList<>();

	public abstract void initContent(Dialog dialog);

	protected abstract String getURL();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		initContent(dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setupWebView(currentWebView);
		webViewList.add(currentWebView);

		if (closeButton != null)
		{
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClose();
				}
			});
		}
		if (backButton != null)
		{
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}

		loadURL(getURL());
		return dialog;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView)
	{
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
			{
				// A window the page opens goes on top of the current one.
				WebView newWebView = new WebView(view.getContext());
				setupWebView(newWebView);
				webViewContainer.addView(newWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				webViewList.add(newWebView);
				currentWebView = newWebView;

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}

			@Override
			public void onCloseWindow(WebView window)
			{
				closeWindow();
			}
		});
	}

	public WebViewClient getWebViewClient()
	{
		return new NPWebViewClient();
	}

	public void loadURL(String url)
	{
		currentWebView.loadUrl(url);
	}

	/**
	 * The session's npsn, token and service id, sent with each page request.
	 */
	public Map<String, String> getToyHeader()
	{
		Map<String, String> header = new HashMap<>();
		NXToySession session = NXToySessionManager.getInstance(getActivity().getApplicationContext()).getSession();
		header.put("npsn", String.valueOf(session.getNpsn()));
		header.put("np_token", session.getNptoken() == null ? "" : session.getNptoken());
		header.put("svc_id", session.getServiceId() == null ? "" : session.getServiceId());
		return header;
	}

	/**
	 * Drops the top window and shows the one under it. The first window stays.
	 */
	public void closeWindow()
	{
		if (webViewList.size() <= 1)
			return;

		WebView top = webViewList.remove(webViewList.size() - 1);
		webViewContainer.removeView(top);
		top.destroy();
		currentWebView = webViewList.get(webViewList.size() - 1);
	}

	/**
	 * The close button.
	 */
	public void onClose()
	{
		dismiss();
	}

	/**
	 * Back goes back in the page, then closes opened windows, then closes the dialog.
	 */
	@Override
	public void onBackPressed()
	{
		if (currentWebView.canGoBack())
			currentWebView.goBack();
		else if (webViewList.size() > 1)
			closeWindow();
		else
			super.onBackPressed();
	}

	public class NPWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			checkCanGoBack(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Links load through loadURL so that they carry what the dialog sends with a page.
			if (url.startsWith("http://") || url.startsWith("https://"))
			{
				loadURL(url);
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

		/**
		 * Shows the back button while the page has history.
		 */
		public void checkCanGoBack(WebView view, String url)
		{
			if (backButton != null)
				backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
		}
	}
}
