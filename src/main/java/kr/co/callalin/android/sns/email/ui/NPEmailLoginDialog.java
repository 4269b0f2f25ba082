/*
 * Shows a full-screen dialog where a user whose email is already known types a password, then
 * either logs in or only looks up an npsn, depending on the mode argument, and reports the outcome
 * to an NPEmailListener. newInstance packs the mode, the email and a JSON session into the
 * fragment arguments. onCreate rebuilds the session from that JSON, and onCreateDialog wires the
 * views, the keyboard detector and the buttons. The login button and the IME done action both lead
 * to onLoginButtonClick, which shows a loading dialog and sends an async request. That request's
 * callback dismisses the loading dialog and, by error code, either finishes, shows a password
 * message or shows a toast. setResultListener must be called before the dialog is used, since most
 * result paths call the listener without a null check.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmailLoginDialog extends NPDialogFragment implements
TextView.OnEditorActionListener,
NXEditText.NPTextChangedListener {
	
	public static final String TAG = "NPEmailLoginDialog"; 
	/**
	 * Argument keys written by newInstance and read back in onCreate, onCreateDialog,
	 * onEditorAction and onLoginButtonClick; onResetPassword reuses them through newInstance when
	 * it reopens this dialog.
	 */
	public static final String KEY_LOGIN_MODE = "mode";
	public static final String KEY_EMAIL_ID = "emailId";
	public static final String KEY_SESSION = "session";
	
	private NPLocalizedStringWrapper stringWrapper;
	
	/**
	 * Built from the JSON argument in onCreate and passed to every request. On success it is
	 * serialized into the result bundle under "toysession", and onResetPassword serializes it for
	 * the reset dialog.
	 */
	private NXToySession session;
	
	private View topContainer;
	private View midContainer;
	private TextView messageAreaTextView;
	private NXEditText passwordInputEditText; 
	private NXCommmonButton loginButton;
	private TextView forgotButton;
	
	private NPEmailListener resultListener;
	
	private NXSoftKeyboardDectectorView softKeyboardDecectorView;
	
	/**
	 * Posts the two runnables below 100 ms after the keyboard is shown or hidden; onDestroy
	 * removes both before dropping the handler.
	 */
	private Handler topLayoutHandler = new Handler();
	private Runnable topLayoutShowRunnable = new Runnable(){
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
	
	/**
	 * Shown before each request and dismissed first in each request callback; while it is showing,
	 * onBackPressed does nothing.
	 */
	private NPLoadingDialog progressDialog;
	
	/**
	 * The session string may be null, in which case setSession creates a fresh session instead of
	 * parsing one.
	 */
	public static NPEmailLoginDialog newInstance(int mode, String emailId, String session) {
		
		NPEmailLoginDialog dialog = new NPEmailLoginDialog();
		Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putInt(KEY_LOGIN_MODE, mode);
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, session);
        
        dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		stringWrapper = new NPLocalizedStringWrapper(activity);
		softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
		progressDialog = new NPLoadingDialog(activity); 
		
		// Done here rather than in onCreateDialog so the session exists before any view or request
		// code reads it.
		setSession(getArguments().getString(KEY_SESSION));
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.npemail_login);
		// keep only FLAG_FULLSCREEN and FLAG_LAYOUT_INSET_DECOR
		dialog.getWindow().getAttributes().flags &= 0x10400;
		// Passes the edited attributes back through setAttributes so the window applies the masked
		// flags.
		dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Final so the click listeners below can capture it; the same value is read again from the
		// arguments in onEditorAction.
		final String emailId = getArguments().getString(KEY_EMAIL_ID);
		
		topContainer = dialog.findViewById(R.id.topContainer);
		midContainer = dialog.findViewById(R.id.midContainer);
		
		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		TextView emailTextView = (TextView) dialog.findViewById(R.id.tvEmail);
		messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
		passwordInputEditText = (NXEditText) dialog.findViewById(R.id.etPasswordInput);
		forgotButton = (TextView) dialog.findViewById(R.id.forgot_btn);
		loginButton = (NXCommmonButton) dialog.findViewById(R.id.btLogin);
		ImageView backButton = (ImageView) dialog.findViewById(R.id.emailBackBtn);
		RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
		
		titleTextView.setText(stringWrapper.getString(R.string.np_email_login_title));
		emailTextView.setText(emailId);
		forgotButton.setText(stringWrapper.getString(R.string.np_btn_forgot));
		loginButton.setText(stringWrapper.getString(R.string.np_btn_login));
		// Stays disabled until onTextChanged sees at least one character, which also gates the IME
		// done action in onEditorAction.
		loginButton.setEnabled(false);
		messageAreaTextView.setVisibility(View.GONE);
		
		passwordInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));
		passwordInputEditText.setTextColorHint(Color.GRAY);
		passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputEditText.setTransformationMethod();
		passwordInputEditText.setListener(this);
		passwordInputEditText.setEditorActionListener(this);
		passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// Added as a full-size overlay on the dialog content; its callbacks hide the top container
		// while the keyboard is up and show it again after the keyboard goes away.
		dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {
			
			@Override
			public void onShowSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100L);
			}
		});
		
		softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			
			@Override
			public void onHiddenSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutShowRunnable, 100L);
			}
		});
		
		forgotButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Click listeners already run on the UI thread, so runOnUiThread runs this at once
				// instead of queueing it.
				getActivity().runOnUiThread(new Runnable() {

													@Override
													public void run() {

														onResetPassword(emailId);
													}});
			}
			
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onLoginButtonClick(emailId);
					}
				});
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button reports 90201 with a "toyresult" JSON bundle whose requestTag
				// is 4, while back reports 90204 with a null bundle.
				Bundle result = new Bundle();
				NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
				
				toyResult.requestTag = 4;
				
				result.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
	
				resultListener.onComplete(toyResult.errorCode, toyResult.errorText, result);
				dismiss();
			}
		});
		
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		
		// Back is ignored while a request is in flight, so the request callback is still the one
		// that reports the outcome and dismisses the dialog.
		if (progressDialog.isShowing()){
			return;
		}

		// The listener is told first; super.onBackPressed then closes the dialog.
		resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restores the views that onPause hid.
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
		
		// Drops pending show and hide posts so neither runs against topContainer after the
		// fragment is destroyed.
		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
		boolean consumed = false;
		
		// The IME done action takes the same path as the login button, and only when it is enabled.
		if (actionId == EditorInfo.IME_ACTION_DONE && loginButton.isEnabled()) {
			final String emailId = getArguments().getString(NPEmailLoginDialog.KEY_EMAIL_ID);
			onLoginButtonClick(emailId);
			consumed = true;
		}
		
		return consumed;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any text enables login and hides the forgot link. Clearing the field disables login,
		// brings the link back and also clears any message left by an earlier 1405 result.
		if (s.length() > 0) {
			forgotButton.setVisibility(View.INVISIBLE);
			loginButton.setEnabled(true);
		} else {
			
			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);
			forgotButton.setVisibility(View.VISIBLE);
			loginButton.setEnabled(false);
		}
	}
	
	public void setResultListener(NPEmailListener listener) {
		resultListener = listener;
	}
	
	private void onLoginButtonClick(final String emailId) {
		
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
							
				// The mode is read at click time from the arguments, so a dialog reopened after a
				// password reset keeps the mode it was created with.
				final int mode = getArguments().getInt(KEY_LOGIN_MODE);
				progressDialog.show();

				// mode 0 logs in, any other mode only looks up the npsn
				if (mode == 0) {
					onLogin(emailId);
				} else {
					queryNpsn(emailId);
				}			
			}
		});
	}
	
	private void onLogin(final String emailId) {
		
		// Login type 4 is passed both to the factory and to set, and the request carries the
		// password text and base64 JSON client metadata.
		NXToyLoginRequest loginRequest = (NXToyLoginRequest) NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(4), session);
		loginRequest.set(emailId, passwordInputEditText.getText(), 4, NPMapWrapper.base64JSONClientMetadata());
		
		loginRequest.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult toyResult) {
				
				progressDialog.dismiss();
				
				Bundle bundle = new Bundle();
				bundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
				
				// Codes 0, 1202 and 1301 finish with the session attached, 1201 finishes without
				// it, and 1405 keeps the dialog open with a message. Any other code only shows a
				// toast; the dialog stays open and the login button stays enabled, so the user can
				// retry.
				switch (toyResult.errorCode) {
				
				case 0 :
				case 1202 :
				case 1301 :
					Gson g = new Gson();
					// Serializes the same session object that was handed to the request.
					bundle.putString("toysession", g.toJson(session, NXToySession.class));
					
					resultListener.onComplete(toyResult.errorCode, toyResult.errorText, bundle);
					dismiss();
					break;
					
				case 1201:
					resultListener.onComplete(toyResult.errorCode, toyResult.errorText, bundle);
					dismiss();
					break;
					
				case 1405:
					// wrong password: show the message and stay open
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
							messageAreaTextView.setVisibility(View.VISIBLE);

						}
					});
					break;
					
				default :
					showToastMessage(toyResult.errorText);
					break;
				}
				
			}
		});
		
		loginRequest.execAsync();			
	}

	private void queryNpsn(final String emailId) {
		
		// Same flow as onLogin, but it uses the GetNpsnWithEmail request type and sends no client
		// metadata.
		NXToyGetNpsnRequest npsnRequest = (NXToyGetNpsnRequest)NXToyRequestFactory.createRequest(  NXToyRequestType.GetNpsnWithEmail, session );
		npsnRequest.set(emailId, passwordInputEditText.getText(), 4);
		
		npsnRequest.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult toyResult) {
				
				progressDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
				
				// Only code 0 attaches the session; 1203 finishes without it, 1405 shows the
				// password message, and other codes show a toast and keep the dialog open.
				switch (toyResult.errorCode) {
				case 0:
					
					Gson g = new Gson();
					bundle.putString("toysession", g.toJson(session, NXToySession.class));
					
					resultListener.onComplete(toyResult.errorCode, toyResult.errorText, bundle);
					dismiss();
					break;						
				case 1203:
					
					resultListener.onComplete(toyResult.errorCode, toyResult.errorText, bundle);
					dismiss();
					break;
				case 1405:
					// wrong password: show the message and stay open
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
							messageAreaTextView.setVisibility(View.VISIBLE);
						}
					});
					
					break;			
				default :
					showToastMessage(toyResult.errorText);
					break;
				}						
			}
		});
		
		npsnRequest.execAsync(); 		
	}
	
	private void onResetPassword(final String emailId) {
		
		// Serialized once so that both the reset dialog and a reopened login dialog start from the
		// same session JSON.
		final String sessionString = new Gson().toJson(session);
		
		final Activity activity = getActivity();
		final NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(emailId, sessionString);
		
		dialog.setResultListener(new NPEmailListener() {
			
			@Override
			public void onComplete(int errorCode, String errorText, Bundle bundle) {
				
				// back from the reset dialog reopens this login dialog
				if (errorCode == 90204) {
					
					NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(getArguments().getInt(KEY_LOGIN_MODE), emailId, sessionString);
					dialog.setResultListener(resultListener);
					dialog.show(activity.getFragmentManager(), NPEmailLoginDialog.TAG);
				} else {
		
					// A null bundle is replaced by one holding a "toyresult" built from the code
					// and text, so the caller always receives that entry.
					if (bundle == null) {
						NXToyResult toyResult = new NXToyResult(errorCode, errorText, errorText, 4);
						bundle = new Bundle();
						bundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
					}
					
					if (resultListener != null) {
						resultListener.onComplete(errorCode, errorText, bundle);
					}
					
				}
				
			}
		});
		
		// The reset dialog is shown before this one is dismissed, and this dialog does not call
		// its listener here; the outcome arrives later through the reset dialog's listener.
		dialog.show(activity.getFragmentManager(), "NPEmailResetPasswordDialog");
		dismiss();
		
	}
	
	/**
	 * Shows a long toast; it can be called from request callbacks, so it goes through
	 * runOnUiThread.
	 */
	private void showToastMessage(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
	

	
	/**
	 * A string that passes isNotNull is parsed as JSON into a session; otherwise, for example for
	 * the null argument newInstance allows, a new empty session is used.
	 */
	private void setSession(String strSession) {
		if (NXStringUtil.isNotNull(strSession)) {
			session = NXJsonUtil.fromObject(strSession, NXToySession.class);
		} else {
			session = new NXToySession();
		}
	}
}
