/*
 * Robolectric tests for the web view dialogs NPCSDialog, NPFAQDialog, NPNoticeDialog and
 * NPNCSDialog, run under AccountTestRule, which supplies the activity and the account. show adds a
 * dialog and idles the main looper so its views and first load exist. web returns the shadow of
 * npcommon_webview, whose last loaded URL and headers the tests compare. setNonGlobal moves both
 * the account and the session to service id 999 before a dialog is built.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.AccountTestRule;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.toy.session.NXToySession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NPWebDialogsTest
{
	/**
	 * Base of the page server the dialogs load from when global; the expected URLs are built on
	 * it.
	 */
	private static final String PAGES = "http://127.0.0.1:18081";

	@Rule
	public AccountTestRule env = new AccountTestRule();

	private DialogFragment show(DialogFragment dialog, String tag)
	{
		dialog.show(env.activity.getFragmentManager(), tag);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static ShadowWebView web(DialogFragment dialog)
	{
		return shadowOf((WebView) dialog.getDialog().findViewById(R.id.npcommon_webview));
	}

	private void setNonGlobal()
	{
		env.account.serviceID = "999";
		NXToySessionManager.getInstance(env.activity).setServiceId("999");
	}

	@Test
	public void customerServiceOpensWithTheSessionAndInjectsNpaInfoAfterLoad()
	{
		NXToySession session = NXToySessionManager.getInstance(env.activity).getSession();
		session.setNpsn(100001);
		session.setNPToken("tok1");
		WebView view = show(NPCSDialog.newInstance("{\"level\":7}"), NPCSDialog.TAG).getDialog().findViewById(R.id.npcommon_webview);
		ShadowWebView web = shadowOf(view);

		// The URL carries the client id, the session's npsn and token, and a redirect path; the
		// token is also sent as an np_token header.
		assertEquals(PAGES + "/auth?client_id=client1&npsn=100001&np_token=tok1&redirect_uri=/cc", web.getLastLoadedUrl());
		assertEquals("tok1", web.getLastAdditionalHttpHeaders().get("np_token"));

		// Calling onPageFinished directly runs what the dialog does after a load: it loads a
		// javascript: URL that assigns npaInfo, with the JSON given to newInstance nested as
		// gameMetaInfo.
		web.getWebViewClient().onPageFinished(view, PAGES + "/cc");
		String js = web.getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:npaInfo = {"));
		assertTrue(js, js.contains("\"gameMetaInfo\":{\"level\":7}"));
	}

	@Test
	public void faqAndNoticeUseThePageServerWhenGlobalAndTheBoardOtherwise()
	{
		env.account.showFAQ(env.activity);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment faq = (DialogFragment) env.activity.getFragmentManager().findFragmentByTag(NPFAQDialog.TAG);
		assertEquals(PAGES + "/faq?client_id=client1", web(faq).getLastLoadedUrl());
		assertNotNull(faq.getDialog().findViewById(R.id.btnBack));
		faq.dismiss();

		// With service id 999 the notice dialog loads from the board with language, svcID and
		// boardID parameters, and has a title view but no back button, unlike the FAQ.
		setNonGlobal();
		DialogFragment notice = show(NPNoticeDialog.newInstance(), NPNoticeDialog.TAG);
		assertEquals("https://board-api.example/view/noticeList.nx?language=ko&svcID=999&boardID=1", web(notice).getLastLoadedUrl());
		assertNull(notice.getDialog().findViewById(R.id.btnBack));
		assertNotNull(notice.getDialog().findViewById(R.id.tvWebtitle));
	}

	@Test
	public void noticeCloseReportsToTheCloseListener()
	{
		List<NXToyCloseResult> closed = new ArrayList<>();
		NPNoticeDialog notice = NPNoticeDialog.newInstance();
		notice.setCloseListener(closed::add);
		show(notice, NPNoticeDialog.TAG).getDialog().findViewById(R.id.btnClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("notice", closed.get(0).screenName);
		assertEquals(NXToyRequestType.ShowNotice.getCode(), closed.get(0).requestTag);
		// The close button also dismisses the dialog, so getDialog returns null.
		assertNull(notice.getDialog());
	}

	@Test
	public void ncsAddsTheDeviceAndQuestionParameters()
	{
		ShadowWebView web = web(show(NPNCSDialog.newInstance("Ask", "https://support.example/q?a=1", "{\"questionInfos\":[\"a b\",\"c\"]}"), NPNCSDialog.TAG));
		// P1 is the device model, P2 the OS name with its release, and P3 and P4 the question
		// strings in order, form-encoded so the space becomes a plus sign.
		assertEquals("https://support.example/q?a=1&P1=" + Build.MODEL + "&P2=Android+OS" + Build.VERSION.RELEASE + "&P3=a+b&P4=c", web.getLastLoadedUrl());
	}
}
