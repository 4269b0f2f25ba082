/*
 * A full-screen NPDialogFragment that shows the notice after a password reset, with the email id
 * and session taken from newInstance's arguments. The login button, the back arrow and the Back
 * key all run onBackPressed, so they share one reporting path before dismissing; the close button
 * reports and dismisses on its own. The listener isn't saved in the arguments, so after the
 * fragment is recreated it is null until set again, and the dialog then closes without reporting.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Tells that the reset mail went to the email id. Its button and Back report 90204, which the
 * login dialog takes as "back to login" and reopens itself; close reports 90201 like the other
 * email screens.
 */
public class NPEmailResetPasswordSuccessDialog extends NPDialogFragment
{
	public static final String TAG = "NPEmailResetPasswordSuccessDialog";
	public static final String KEY_EMAIL_ID = "emailId";
	public static final String KEY_SESSION = "session";

	private NPEmailListener resultListener;

	public static NPEmailResetPasswordSuccessDialog newInstance(String emailId, String session)
	{
		NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();
		Bundle args = new Bundle();
		// NPDialogFragment.onCreate reads this key to apply the theme.
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putString(KEY_EMAIL_ID, emailId);
		args.putString(KEY_SESSION, session);
		dialog.setArguments(args);
		return dialog;
	}

	public void setResultListener(NPEmailListener listener)
	{
		resultListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.reset_passwd_success);
		// Set after setContentView so the window fills the screen instead of wrapping the layout.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Texts come in the SDK's language, and the message format is filled with the email id
		// from the arguments.
		NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(getActivity());
		((TextView) dialog.findViewById(R.id.title)).setText(stringWrapper.getString(R.string.np_email_reset_password_success_title));
		((TextView) dialog.findViewById(R.id.tvMessageArea)).setText(String.format(stringWrapper.getString(R.string.np_email_reset_password_success_msg), getArguments().getString(KEY_EMAIL_ID)));
		TextView loginButton = (TextView) dialog.findViewById(R.id.btLogin);
		loginButton.setText(stringWrapper.getString(R.string.np_btn_back_to_login));

		// One click listener for both the button and the back arrow, so both behave like the Back
		// key.
		View.OnClickListener back = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		};
		loginButton.setOnClickListener(back);
		dialog.findViewById(R.id.backBtn).setOnClickListener(back);

		dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result is reported twice over: code and text as arguments, and the whole
				// NXToyResult, tagged 4, as JSON under "toyresult".
				NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
				toyResult.requestTag = 4;
				Bundle result = new Bundle();
				result.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
				if (resultListener != null)
					resultListener.onComplete(toyResult.errorCode, toyResult.errorText, result);
				// Runs even when there is no listener, so the dialog still closes.
				dismiss();
			}
		});

		return dialog;
	}

	@Override
	public void onBackPressed()
	{
		// Reports with a null bundle, unlike the close button, and before super.onBackPressed
		// dismisses the dialog.
		if (resultListener != null)
			resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
		super.onBackPressed();
	}
}
