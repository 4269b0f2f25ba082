/*
 * Title-bar variant of the web dialog. newInstance stores the title and the URL in the arguments.
 * initContent inflates web_titlebar, sets the title, and hands the base class its web view,
 * container, buttons and progress bar. getURL returns the stored URL for the base class to load.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * A web page under a title bar holding the given title, a back and a close button.
 */
public class NPWebDialogTitleBar extends NPWebDialogBase
{
	public static NPWebDialogTitleBar newInstance(String title, String url)
	{
		NPWebDialogTitleBar popup = new NPWebDialogTitleBar();
		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", R.style.ToyDialogTheme);
		arguments.putString("title", title);
		arguments.putString("url", url);
		popup.setArguments(arguments);
		return popup;
	}

	@Override
	public void initContent(Dialog dialog)
	{
		dialog.setContentView(R.layout.web_titlebar);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.tvWebtitle);
		// A missing title falls back to empty text.
		titleTextView.setText(getArguments().getString("title", ""));
		// These fields must be set here, because the base class sets up currentWebView and loads
		// the URL right after initContent returns.
		currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		backButton = (Button) dialog.findViewById(R.id.btnBack);
		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
	}

	@Override
	public String getURL()
	{
		// With no "url" argument this returns an empty string, which the base class still passes
		// to loadURL.
		return getArguments().getString("url", "");
	}
}
