/*
 * Shows a full-screen dialog where the user types an email address to ask for a password reset.
 * newInstance packs the email and a JSON session into the argument bundle; onCreate rebuilds the
 * session object from it and onCreateDialog wires the views and listeners. The button and the
 * keyboard's done action both run onResetPassword, which checks the address, shows a loading
 * dialog and sends an asynchronous request. On success this dialog is replaced by the success
 * dialog, which gets the same listener; on failure a toast shows the server text. Close and back
 * report straight to the listener from setResultListener, so it must be set before the dialog is
 * shown.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Registers itself with the email field as both the editor-action and the text-change listener, so
 * keyboard submits and edits call back into this fragment.
 */
public class NPEmailResetPasswordDialog extends NPDialogFragment implements TextView.OnEditorActionListener, NXEditText.NPTextChangedListener {

    public static final String TAG = "NPEmailResetPasswordDialog";

    /**
     * Argument keys written by newInstance; the session entry holds a JSON string that setSession
     * turns back into an NXToySession.
     */
    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    /**
     * Stays null until setResultListener is called; the close and back handlers call it without a
     * null check.
     */
    private NPEmailListener resultListener;
    /**
     * Shown for the whole time a reset request is in flight; while it is showing, onBackPressed
     * does nothing.
     */
    private NPLoadingDialog progressDialog;

    private View topContainer;
    private View midContainer;
    private NXEditText emailInputEditText;
    private TextView messageAreaTextView;
    private TextView resetPasswordButton;

    /**
     * Added full-size over the dialog content; its keyboard shown and hidden callbacks drive the
     * visibility of the top container.
     */
    private NXSoftKeyboardDectectorView softKeyboardDecectorView;
    /**
     * Posts the two runnables below with a 100 ms delay; set to null in onDestroy after its
     * pending callbacks are removed.
     */
    private Handler topLayoutHandler = new Handler();

    private Runnable topLayoutShowRunnable = new Runnable() {
        @Override
        public void run() {
            topContainer.setVisibility(View.VISIBLE);
        }
    };

    private Runnable topLayoutGoneRunnable = new Runnable() {
        @Override
        public void run() {
            topContainer.setVisibility(View.GONE);
        }
    };

    private NXToySession session;
    private NPLocalizedStringWrapper stringWrapper;

    /**
     * Everything goes into the arguments rather than fields, so onCreate and onCreateDialog can
     * read the values back when the fragment is rebuilt from its arguments.
     */
    public static NPEmailResetPasswordDialog newInstance(String emailId, String session) {

        NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_EMAIL_ID, emailId);
        bundle.putString(KEY_SESSION, session);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The string wrapper, keyboard detector and loading dialog all need the host activity, so
        // they are built here, once the fragment is attached.
        Activity activity = getActivity();
        stringWrapper = new NPLocalizedStringWrapper(activity);
        softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
        progressDialog = new NPLoadingDialog(activity);

        setSession(getArguments().getString(KEY_SESSION));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.reset_passwd);

        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // The &= keeps only the window flags that are also set in the mask and clears every other
        // flag before the attributes are written back.
        windowLayoutParams.flags &= 0x10400;

        dialog.getWindow().setAttributes(windowLayoutParams);
        // MATCH_PARENT in both directions makes the dialog window fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        String emailId = getArguments().getString(KEY_EMAIL_ID);


        topContainer = dialog.findViewById(R.id.topContainer);
        midContainer = dialog.findViewById(R.id.midContainer);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
        emailInputEditText = (NXEditText) dialog.findViewById(R.id.etEmailInput);
        resetPasswordButton = (TextView) dialog.findViewById(R.id.btResetPasswd);

        RelativeLayout backButtonLayout  = (RelativeLayout)dialog.findViewById(R.id.backBtn);
        RelativeLayout closeButtonLayout = (RelativeLayout)dialog.findViewById(R.id.closeBtn);

        title.setText(stringWrapper.getString(R.string.np_email_reset_password_title));

        emailInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
        emailInputEditText.setTextColorHint(Color.GRAY);
        emailInputEditText.setListener(this);
        emailInputEditText.setEditorActionListener(this);
        // With IME_ACTION_DONE the keyboard's action key reaches onEditorAction, which treats it
        // like pressing the reset button.
        emailInputEditText.setImeOption(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        emailInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        emailInputEditText.setFocus();
        emailInputEditText.setText(emailId);

        resetPasswordButton.setText(stringWrapper.getString(R.string.np_btn_reset_password));

        // The message area stays hidden until onResetPassword rejects an address.
        messageAreaTextView.setVisibility(View.GONE);

        dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {

            @Override
            public void onShowSoftKeyboard() {

                // Both keyboard callbacks post with the same 100 ms delay, so after a quick
                // show-then-hide the runnables run in posting order and the last one decides
                // whether the top container is visible.
                topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
            }
        });

        softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {

            @Override
            public void onHiddenSoftKeyboard() {

                topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        onResetPassword();
                    }
                });
            }
        });

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        closeButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Cancels with code 90201 and requestTag 4; the whole result is also put into the
                // bundle as JSON under "toyresult", so the listener gets the code, the text and
                // that bundle before the dialog closes.
                Bundle bundle = new Bundle();
                NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
                toyResult.requestTag = 4;
                bundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));

                resultListener.onComplete(toyResult.errorCode, toyResult.errorText, bundle);

                dismiss();
			}
		});

        return dialog;
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the loading dialog is up, so the screen cannot be left with a
        // request still running. Otherwise the listener gets 90204 with a null bundle before the
        // parent handles back.
        if(progressDialog.isShowing() == false){

            resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume and onPause show and hide the same three views as a pair, so the content is
        // visible only while the fragment is resumed.
        topContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.VISIBLE);
        softKeyboardDecectorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {

        super.onPause();

        topContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.GONE);
        softKeyboardDecectorView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Pending show and hide posts are removed before the handler is dropped, so no delayed
        // runnable touches topContainer after the fragment is destroyed.
        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);

        topLayoutHandler = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the done action submits and is consumed by returning true; any other action returns
        // false and is left to the default handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {

            onResetPassword();

            return true;
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any text enables the reset button. Clearing the field also hides and empties the message
        // and disables the button, so an empty address can't be submitted by clicking.
        if (s.length() > 0) {

            resetPasswordButton.setEnabled(true);
        } else {

            messageAreaTextView.setText("");
            messageAreaTextView.setVisibility(View.GONE);
            resetPasswordButton.setEnabled(false);
        }
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onResetPassword() {

        final String emailId = emailInputEditText.getText();

        boolean isValidEmail = false;
        // Addresses longer than 50 characters are rejected without the format check; for example,
        // a 51-character address is invalid even if its format is correct.
        if (emailId.length() > 50) {

            isValidEmail = false;
        } else {

            isValidEmail = NXStringUtil.isValidEmail(emailId);
        }

        if (isValidEmail == false) {

            String invalidMessage = stringWrapper.getString(R.string.np_email_reset_check_email_format_warning_msg);
            messageAreaTextView.setText(invalidMessage);
            messageAreaTextView.setVisibility(View.VISIBLE);
            // On a rejected address, the form_fail background marks the field next to the warning
            // text.
            emailInputEditText.setBackgroundResource(R.drawable.form_fail);

        } else {

            messageAreaTextView.setText("");
            messageAreaTextView.setVisibility(View.GONE);

            // The loading dialog is shown before the request starts and dismissed first thing in
            // the callback, whether or not the request succeeds.
            progressDialog.show();

            // The factory result is cast to the email reset request type and built with the
            // session parsed in onCreate.
            NXToyEmailAccountResetPasswordRequest request = (NXToyEmailAccountResetPasswordRequest) NXToyRequestFactory.createRequest(NXToyRequestType.EmailAccountResetPassword, session);

            request.setUserID(emailId);
            request.setListener(new NXToyRequestListener() {

                @Override
                public void onComplete(NXToyResult result) {

                    progressDialog.dismiss();

                    // An errorCode of 0 counts as success; any other code shows the result's
                    // errorText as a long toast and keeps this dialog open so the user can try
                    // again.
                    if (result.errorCode == 0) {

                        moveToSuccessPage(emailId);
                    } else {

                        showToastMessage(result.errorText);
                    }
                }
            });

            request.execAsync();
        }
    }

    private void moveToSuccessPage(String emailId) {

        // The session is turned back into JSON for the next dialog's arguments, and the same
        // result listener is handed over so the final outcome still reaches the original caller
        // before this dialog is dismissed.
        NPEmailResetPasswordSuccessDialog resetPasswordSuccessDialog = NPEmailResetPasswordSuccessDialog.newInstance(emailId, new Gson().toJson(session, NXToySession.class));
        resetPasswordSuccessDialog.setResultListener(resultListener);
        resetPasswordSuccessDialog.show(getActivity().getFragmentManager(), "NPEmailResetPasswordSuccessDialog");

        dismiss();
    }

    private void showToastMessage(final String text) {

        // Posting through runOnUiThread makes the toast get created on the UI thread, whatever
        // thread calls this method.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setSession(String sessionString) {

        // When isNotNull accepts the string it is parsed as JSON into an NXToySession; otherwise a
        // new NXToySession is used.
        if (NXStringUtil.isNotNull(sessionString)) {

            session = NXJsonUtil.fromObject(sessionString, NXToySession.class);
        } else {

            session = new NXToySession();
        }
    }
}
