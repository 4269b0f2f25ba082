package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

/**
 * A web page over the whole screen with back and close buttons and no title, opened on the URL
 * given to newInstance; subclasses may give their own URL.
 */
public class NPWebDialogFullScreen extends NPWebDialogBase
{
	/**
	 * Whether the page may read the device's files; subclasses ask for it when a page needs it.
	 */
	protected boolean hasFilePermission = false;

	public static NPWebDialogFullScreen newInstance(String url)
	{
		NPWebDialogFullScreen popup = new NPWebDialogFullScreen();
		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", R.style.ToyDialogTheme);
		arguments.putString("url", url);
		popup.setArguments(arguments);
		return popup;
	}

	@Override
	public void initContent(Dialog dialog)
	{
		dialog.setContentView(R.layout.commonweb);
		currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		backButton = (Button) dialog.findViewById(R.id.btnBack);
		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
	}

	@Override
	public String getURL()
	{
		return getArguments().getString("url", "");
	}
}
