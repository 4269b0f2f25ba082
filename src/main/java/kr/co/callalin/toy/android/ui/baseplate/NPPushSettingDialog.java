/*
 * Shows a full-screen dialog fragment with two toggles: push-notification agreement and
 * phone-number collection consent. The phone-number toggle is only offered for the Korea locale
 * when the device reports a network or country code. onCreateDialog binds the views and starts
 * displayPhoneNumberCollectionStatus, which keeps a loading dialog up while it fetches the terms
 * policy, asks for READ_PHONE_STATE and queries the collection state, then lets
 * dismissLoadingDialog reveal the rows. Taps go through NPAccount requests whose listeners update
 * the check images on the UI thread, show an alert, and forward the result to the listener given
 * to setResultListener. The requestingCount field is shared by all these paths, and close and back
 * do nothing while it is above zero.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.util.NXUIUtil;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPhoneNumberResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Dialog fragment whose state lives in fields shared by click handlers and asynchronous listeners;
 * each account or permission request raises requestingCount before it starts and its callback
 * lowers it again.
 */
public class NPPushSettingDialog extends NPDialogFragment {

    public static final String TAG = "NPPushSettingDialog";

    /**
     * Hour offset passed to NXDateUtil.changeHour on the push reply's createdAt before the date is
     * shown to Korea-locale users.
     */
    private static final int UTC_KOREA = 9;
    /**
     * Hours passed to NXDateUtil.changeHour on the current time to build the stored phone-number
     * save time; until that stored value is passed, the SMS toggle only shows a notice.
     */
    private static final int DATE_HOUR_OF_DAY = 24;
    /**
     * Format A runs from year down to second with fixed widths, so two timestamps read with
     * Long.valueOf compare in time order; format B is the date-only form printed in the push
     * result text.
     */
    private static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
    private static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";

    // Argument keys
    public static final String KEY_TITLE = "title";
    /**
     * Each key is read back in onCreateDialog with an empty default; an empty push or SMS title
     * falls back to a localized string, an empty main title leaves the title blank.
     */
    public static final String KEY_PUSH_TITLE = "pushTitle";
    public static final String KEY_SMS_TITLE = "smsTitle";

    // Codes
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_NONE = 0;
    /**
     * Values of privacyConsignedStatus as delivered by the terms policy's isTermsAgree: NONE (0)
     * and DISAGREE route an SMS tap to the consignment popup, AGREE lets the tap toggle
     * collection.
     */
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_AGREE = 1;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE = 2;
    /**
     * Values of the method parameter in validatePolicy calls: get reads the current collection
     * state, put turns collection on and delete turns it off.
     */
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    /**
     * With method get, a reply code of 2501 marks collection as on and 2505 marks it off; 2505 is
     * also the policy code sent with both validatePolicy calls and the code searched for in the
     * terms list.
     */
    private static final int CODE_POLICY_NONE_TARGET_USER = 2501;
    private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;

    // Resource
    private static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;
    /**
     * Check images swapped by setImageViewWithAgreementStatus; the push image is also set directly
     * to the on image in onCreateDialog.
     */
    private static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;

    // View
    private RelativeLayout closeButton;
    /**
     * Bound in onCreateDialog and later changed from listener callbacks, which reach them through
     * runOnUiThread.
     */
    private ImageView setPushImageView;
    private ImageView setSmsImageView;
    private LinearLayout pushLinearLayout;
    private LinearLayout smsLinearLayout;

    /**
     * Singletons fetched in onCreateDialog; listeners and helpers assume they are set, so no
     * request may start before that method runs.
     */
    private NPAccount account;
    private NPCommonPrefCtl commonPrefCtl;
    private NXToyLocaleManager localeManager;

    /**
     * Built in onCreate, shown in onCreateDialog, and closed by dismissLoadingDialog or by the
     * auth-error branch of the collection-state query.
     */
    private NPLoadingDialog progressDialog;

    /**
     * May stay null; every call site checks it before forwarding a result.
     */
    private NPListener resultListener;
    /**
     * Count of pending requests and open permission alerts; close and back only act when it is
     * zero.
     */
    private int requestingCount = 0;

    /**
     * Stays -1 until the terms lookup finds a policy with code 2505, so it is still -1 for
     * non-Korea locales, failed lookups or a list without that code.
     */
    private int privacyConsignedStatus = -1;
    /**
     * Id and title of the first term of the matching policy; used for the consignment popup's
     * title and the URL of its terms page.
     */
    private int personalInfoConsignmentId = -1;
    /**
     * Current collection state: set from the get query at startup and flipped by
     * phoneNumberCollectionListener after each successful put or delete.
     */
    private boolean isPhoneNumberCollection = false;
    private String personalInfoConsignmentTitle = "";

    // --- Life Cycle ---
    public static NPPushSettingDialog newInstance(String title, String pushTitle, String smsTitle) {
        NPPushSettingDialog npDialog = new NPPushSettingDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_PUSH_TITLE, pushTitle);
        args.putString(KEY_SMS_TITLE, smsTitle);
        npDialog.setArguments(args);

        return npDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateDialog shows it.
        progressDialog = new NPLoadingDialog(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters here: singletons first, then the content view, then the views, because the
        // click handlers and displayPhoneNumberCollectionStatus use all of them.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        account = NPAccount.getInstance(getActivity());
        localeManager = NXToyLocaleManager.getInstance();
        commonPrefCtl = NPCommonPrefCtl.getInstance();

        dialog.setContentView(R.layout.push_sms_setting);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Shown before any request starts; dismissLoadingDialog is also what makes the push row
        // visible and, when asked, the SMS row.
        progressDialog.show();

        // View
        setPushImageView        = dialog.findViewById(R.id.push_set_on_off);
        setSmsImageView         = dialog.findViewById(R.id.phone_set_on_off);
        pushLinearLayout        = dialog.findViewById(R.id.pushset_layout);
        smsLinearLayout         = dialog.findViewById(R.id.phoneset_layout);
        TextView titleTextView  = dialog.findViewById(R.id.title);
        TextView pushTextView   = dialog.findViewById(R.id.push_set_text);
        TextView smsTextView    = dialog.findViewById(R.id.phone_set_text);
        RelativeLayout backButton = dialog.findViewById(R.id.backBtn);
        closeButton = dialog.findViewById(R.id.closeBtn);

        // Get arguments
        String title = getArguments().getString(KEY_TITLE, "");
        String pushTitle = getArguments().getString(KEY_PUSH_TITLE, "");
        String smsTitle = getArguments().getString(KEY_SMS_TITLE, "");

        // Set title
        backButton.setVisibility(View.GONE);
        if (NXStringUtil.isNotNull(title)){
            titleTextView.setText(title);
        } else {
            titleTextView.setText("");
        }

        if (NXStringUtil.isNotNull(pushTitle)){
            pushTextView.setText(pushTitle);
        }else {
            pushTextView.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting));
        }

        if (NXStringUtil.isNotNull(smsTitle)){
            smsTextView.setText(smsTitle);
        }else{
            smsTextView.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting));
        }

        // Set On/Off Image
        if(commonPrefCtl.getPushAgree() == 1){
            setPushImageView.setImageResource(R.drawable.check_t);
        }

        // The tapped image stays disabled until adPushAgreementListener re-enables it, so a second
        // tap cannot send another request meanwhile. A stored 0 asks for 1 and any other stored
        // value asks for 0; the listener tells which reply came back from its requestTag.
        setPushImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable setPushImageView, after button push.
                setPushImageView.setEnabled(false);
                int agreeStatus = commonPrefCtl.getPushAgree();
                NXLog.debug("agree status(push) : " + agreeStatus);

                // Raised before the request so close and back are blocked until
                // adPushAgreementListener lowers it.
                requestingCount++;
                if (agreeStatus == 0) {
                    account.setPushAgreement(1, adPushAgreementListener);
                } else {
                    account.setPushAgreement(0, adPushAgreementListener);
                }
            }
        });

        setSmsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NONE or DISAGREE opens the consignment popup; any other value, the initial -1
                // included, goes on to the save-time check.
                if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE || privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE) {
                    // 한국정책. 미동의 회원의 경우, 개인정보 위탁 동의 팝업 노출.
                    showPersonalInformationConsignmentDialog();
                } else {
                    String currentDate = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_A);

                    // Both sides are 14-digit format A numbers, so a larger save time means a
                    // later moment; while it is still ahead of now the user is only told the
                    // current state and nothing is sent.
                    if (Long.valueOf(commonPrefCtl.getPhoneNumberSaveTime()) > Long.valueOf(currentDate)) {
                        if(isPhoneNumberCollection){
                            showAlertDialog(localeManager.getString(R.string.npres_phone_collect_on_working), null);
                        }else {
                            showAlertDialog(localeManager.getString(R.string.npres_phone_collect_off_working), null);
                        }
                        return;
                    } else {
                        // 동의한 회원의 경우
                        getPhoneNumber(new NPListener() {
                            @Override
                            public void onResult(NXToyResult nxToyResult) {
                                if (nxToyResult.errorCode == 0) {
                                    if (isPhoneNumberCollection) {
                                        // 동의 한 회원은 OFF로 수집 취소
                                        validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, phoneNumberCollectionListener);
                                    } else {
                                        // 비동의 회원은 ON으로 수집 동의
                                        validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while any request or permission alert is pending, so no callback arrives
                // after the fragment is gone.
                if (requestingCount == 0)
                    dismiss();
            }
        });

        // Started last, after all views are bound, because its callbacks touch pushLinearLayout,
        // smsLinearLayout and setSmsImageView.
        displayPhoneNumberCollectionStatus();

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the close button: back only closes the dialog when requestingCount is zero.
        if(requestingCount == 0)
            super.onBackPressed();
    }

    // --- Set Dialog result listener ---
    public void setResultListener(NPListener npListener) {
        // Results that complete while this is still null are not forwarded.
        this.resultListener = npListener;
    }

    // --- Private Methods ---

    /**
     *  Push On/Off Listener
     */
    private NPListener adPushAgreementListener = new NPListener() {
        @Override
        public void onResult(NXToyResult nxToyResult) {
            // Balances the increment made in the push image's click handler.
            requestingCount--;
            NXLog.debug("agree push result : " + nxToyResult.toString());
            final Activity activity = getActivity();

            if (nxToyResult.errorCode == 0) {
                String title = "";
                String time ="";

                if (nxToyResult.requestTag == NXToyRequestType.OnPush.getCode()) {
                    title = localeManager.getString(R.string.npres_push_receive_on);
                    // createdAt is only used for the Korea-locale date line built in
                    // getAdPushAgreementResultText.
                    time = ((NXToyOnPushResult)nxToyResult).result.createdAt;
                    setImageViewWithAgreementStatus(setPushImageView.getId(), true);
                } else if (nxToyResult.requestTag == NXToyRequestType.OffPush.getCode()) {
                    title = localeManager.getString(R.string.npres_push_receive_off);
                    time = ((NXToyOffPushResult)nxToyResult).result.createdAt;
                    setImageViewWithAgreementStatus(setPushImageView.getId(), false);
                }

                // errorCode is 0 in this branch, so the text always takes the success format.
                final String text = getAdPushAgreementResultText(nxToyResult.errorCode, title, time);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        // Confirm and cancel (back key or outside touch) both forward the same
                        // result, so the caller is told once however the alert closes.
                        alert.setView(NXUIUtil.makeTextView(activity, text, 0)).setCancelable(true).setPositiveButton(localeManager.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(resultListener != null) {
                                            resultListener.onResult(nxToyResult);
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (resultListener != null) {
                                    resultListener.onResult(nxToyResult);
                                }
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, nxToyResult.errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Runs after either branch, so a failed request also leaves the toggle usable again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPushImageView.setEnabled(true);
                }
            });
        }
    };

    /**
     * Phone Number Collection Listener
     */
    private NPListener phoneNumberCollectionListener = new NPListener() {
        @Override
        public void onResult(NXToyResult nxToyResult) {
            requestingCount--;
            NXLog.debug("validate policy result : " + nxToyResult.toString());

            if (nxToyResult.errorCode == 0) {
                // 동의 -> 비동의 or 비동의 -> 동의로의 성공 문구 표시를 위한 부분
                String resultMsg = "";
                String currentDate = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_A);
                // The current format A timestamp is passed through changeHour with
                // DATE_HOUR_OF_DAY and stored as a number, so the SMS click can compare it
                // directly with the current time.
                long phoneNumberSaveTime = Long.valueOf(NXDateUtil.changeHour(currentDate, DATE_FORMAT_TYPE_A, DATE_HOUR_OF_DAY));

                if(isPhoneNumberCollection){
                    isPhoneNumberCollection = false;
                    resultMsg = localeManager.getString(R.string.npres_phone_collect_off_success);
                }else{
                    isPhoneNumberCollection = true;
                    resultMsg = localeManager.getString(R.string.npres_phone_collect_on_success);
                }

                setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);
                // 전화번호 수집 정책 동의 후, 24시간 내에는 동의/비동의 할 수 없음.
                commonPrefCtl.setPhoneNumberSaveTime(phoneNumberSaveTime);

                // Unlike the push alert, only the confirm button forwards the result; closing this
                // alert by back key or outside touch does not.
                showAlertDialog(resultMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(resultListener != null) {
                            resultListener.onResult(nxToyResult);
                        }
                    }
                });
            } else {
                // On failure only a toast shows; the flag, image and save time keep their previous
                // values.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), nxToyResult.errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Set check image of push or SMS by agreement status
     */
    private void setImageViewWithAgreementStatus(final int setImageViewType, final boolean agreeStatus) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (setImageViewType == setPushImageView.getId()) {
                    if (agreeStatus) {
                        // Push On
                        setPushImageView.setImageResource(RES_IMAGE_CHECK_ON);
                    }else {
                        // Push off
                        setPushImageView.setImageResource(RES_IMAGE_CHECK_OFF);
                    }
                } else if(setImageViewType == setSmsImageView.getId()){
                    if (agreeStatus){
                        // SMS On
                        setSmsImageView.setImageResource(RES_IMAGE_CHECK_ON);
                    }else{
                        // SMS Off
                        setSmsImageView.setImageResource(RES_IMAGE_CHECK_OFF);
                    }
                }
            }
        });
    }

    /**
     * Reached only after the user agreed to consignment; the popup cannot be cancelled and closes
     * only once getPhoneNumber reports back, whether or not put is then sent.
     */
    private void showPhoneNumberCollectionConfirmDialog () {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View phoneNumberApprovalView = inflater.inflate(R.layout.phone_number_collection_alert_dialog, null);
                Button approvalButton = (Button) phoneNumberApprovalView.findViewById(R.id.phone_number_collection_policy_confirm);

                alert.setView(phoneNumberApprovalView).setCancelable(false).create();
                // show() builds and shows the dialog; the returned handle is kept so the approval
                // callback can dismiss it.
                final AlertDialog dialog = alert.show();

                approvalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPhoneNumber(new NPListener() {
                            @Override
                            public void onResult(NXToyResult nxToyResult) {
                                if (nxToyResult.errorCode == 0) {
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                                } else {
                                    NXLog.debug("Disagree collection phone number or not found phone number.");
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * onClickListener may be null, in which case the confirm button only closes the alert.
     */
    private void showAlertDialog(final String resultMsg, final DialogInterface.OnClickListener onClickListener) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setView(NXUIUtil.makeTextView(activity, resultMsg, 0)).setCancelable(true)
                        .setPositiveButton(localeManager.getString(R.string.confirm), onClickListener);
                AlertDialog dialog = alert.create();

                // The variable is replaced with the instance show() builds and displays, so the
                // outside-touch flag is set on the dialog actually on screen.
                dialog = alert.show();
                dialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * Either button stores the choice in privacyConsignedStatus, sends it through
     * setPersonalInformationConsignmentStatus and closes the popup; the underlined text opens the
     * term page in a web dialog on top of it.
     */
    private void showPersonalInformationConsignmentDialog () {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(R.layout.personal_info_consignment_alert_dialog, null);
                TextView personalInfoConsignmentTitleView = (TextView) view.findViewById(R.id.personal_info_consignment_title);
                final Button personalInfoConsignmentAgree = view.findViewById(R.id.personal_info_consignment_agree);
                final Button personalInfoConsignmentDisagree = view.findViewById(R.id.personal_info_consignment_disagree);
                final TextView personalInfoConsignmentContentsView = view.findViewById(R.id.personal_info_consignment_contents);

                personalInfoConsignmentTitleView.setText(personalInfoConsignmentTitle);

                SpannableString content = new SpannableString(activity.getResources().getString(R.string.npres_privacy_information_consigment_contents_view_btn));
                // The underline spans the whole string so the text reads as a link.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                personalInfoConsignmentContentsView.setText(content);

                alert.setView(view).setCancelable(false).create();
                final AlertDialog dialog = alert.show();

                personalInfoConsignmentAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_AGREE;
                        setPersonalInformationConsignmentStatus();
                        dialog.dismiss();
                    }
                });

                personalInfoConsignmentDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE;
                        setPersonalInformationConsignmentStatus();
                        dialog.dismiss();
                    }
                });

                personalInfoConsignmentContentsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built from the page server base, a fixed path and the term id stored by
                        // the terms lookup; if no policy matched there, the id is still -1.
                        String termsUrl = NXToyRequestType.getPageServerURL() + "/term/text/" + personalInfoConsignmentId;
                        NPWebDialogTitleBar dialogTitleBar = NPWebDialogTitleBar.newInstance(personalInfoConsignmentTitle, termsUrl);
                        dialogTitleBar.show(getActivity().getFragmentManager(), "NPWebDialogTitleBar");
                    }
                });
            }
        });
    }

    /**
     * Turns the READ_PHONE_STATE request into an NXToyResult callback: granted with a number gives
     * errorCode 0 and the number in result.phoneNumber, granted without one gives 93001, and
     * denial shows an explanatory alert and gives 92000 only when the user clicks it. npListener
     * may be null.
     */
    private void getPhoneNumber (final NPListener npListener) {
        final Activity activity = getActivity();
        String[] permissions = new String[] {
                Manifest.permission.READ_PHONE_STATE
        };
        final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
        // The localized template is filled with the localized name of the phone permission group.
        String message = String.format(localeManager.getString(R.string.npres_runtime_permission_message_before), localeManager.getString(R.string.npres_runtime_permission_group_phone));

        // Raised for the duration of the system permission request and lowered first thing in its
        // callback.
        requestingCount++;
        permissionManager.requestPermissions(activity, permissions, 100001, message, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                requestingCount--;
                // Only the first grant result is checked because only one permission is requested;
                // an empty array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
                    // A null or empty number is reported as 93001 rather than as success, so
                    // callers never get an empty phone number with errorCode 0.
                    if (phoneNumber != null && !phoneNumber.equals("")) {
                        NXToyPhoneNumberResult nxToyPhoneNumberResult = new NXToyPhoneNumberResult(0, "success", "");
                        nxToyPhoneNumberResult.result.phoneNumber = phoneNumber;
                        if(npListener != null) {
                            npListener.onResult(nxToyPhoneNumberResult);
                        }
                    } else {
                        NXLog.debug("Not found phone number");

                        // 전화번호 없음.
                        NXToyPhoneNumberResult nxToyPhoneNumberResult = new NXToyPhoneNumberResult(93001, "Not found phone number", "");

                        if(npListener != null) {
                            npListener.onResult(nxToyPhoneNumberResult);
                        }
                    }
                } else {
                    // The counter stays raised while the denial alert is open, so the settings
                    // dialog cannot close before the user answers it.
                    requestingCount++;
                    permissionManager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestingCount--;
                            NXToyResult nxToyResult = new NXToyResult();
                            nxToyResult.errorCode = 92000;
                            nxToyResult.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            nxToyResult.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);

                            NXLog.debug(nxToyResult.toString());

                            // 권한 없음.
                            if(npListener != null) {
                                npListener.onResult(nxToyResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the consent choice as isTermsAgree with method put and an empty phone under policy
     * 2505. The reply's error code is not read: after any reply, an AGREE choice opens the
     * phone-number collection popup and DISAGREE does nothing more.
     */
    private void setPersonalInformationConsignmentStatus () {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "");
        params.put("method", CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        params.put("isTermsAgree", privacyConsignedStatus);

        requestingCount++;
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, params, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                requestingCount--;
                // 개인정보 처리 위탁에 동의한 경우, '핸드폰번호 수집 동의' 팝업 노출.
                if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE) {
                    showPhoneNumberCollectionConfirmDialog();
                }
            }
        });
    }

    /**
     * Raises requestingCount for the request, so every listener passed in must lower it; the phone
     * number is read again here rather than taken from getPhoneNumber's result.
     */
    private void validatePhoneNumberCollectionPolicy (final String method, final NPListener npListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", NXTelephonyUtil.getPhoneNumber(getActivity()));
        params.put("method", method);

        requestingCount++;
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, params, npListener);
    }

    /**
     * Korea locale gives "[service title] date" then the title on a new line, where createdAt is
     * read with format A, passed through changeHour with UTC_KOREA and printed with format B, so
     * only the date part of the shifted time shows; other locales omit the date. A non-zero
     * errCode gives the generic error string.
     */
    private String getAdPushAgreementResultText(int errCode, String title, String time) {
        String result;
        if (errCode == 0) {
            String gameTitle = commonPrefCtl.getServiceTitle();

            // 한국 및 글로벌 정책 별 포맷
            if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                result = String.format("[%s] %s\n%s", gameTitle, NXDateUtil.formattedDate(NXDateUtil.changeHour(time, DATE_FORMAT_TYPE_A, UTC_KOREA), DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B), title);
            } else {
                result = String.format("[%s]\n%s", gameTitle, title);
            }
        } else {
            result = localeManager.getString(R.string.npres_push_sms_error);
        }

        return result;
    }

    /**
     * Decides whether the SMS row appears. Missing MNC and MCC, or a non-Korea locale, end with
     * only the push row; otherwise the terms policy gives the consignment status, and an agreed
     * user then needs the permission and a get query before the row and its image are shown.
     */
    private void displayPhoneNumberCollectionStatus() {
        final Activity activity = getActivity();

        String mnc = NXTelephonyUtil.getMnc(activity.getApplicationContext());
        String mcc = NXTelephonyUtil.getMcc(activity.getApplicationContext());

        // Stops only when both codes are missing; one present is enough to continue.
        if (NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc)) {
            dismissLoadingDialog(false);
            return;
        }

        // 한국 게임이 아닌 경우 '핸드폰번호 수집' Hidden
        if (localeManager.getCountry() != NXLocale.COUNTRY.Korea) {
            dismissLoadingDialog(false);
            return;
        } else {
            requestingCount++;
            // Only the policy with code 2505 is used from the terms list; a failed call leaves
            // privacyConsignedStatus at -1.
            account.getPolicy("terms", new NPListener() {
                @Override
                public void onResult(NXToyResult nxToyResult) {
                    requestingCount--;

                    // 한국 정책 중, '핸드폰번호 수집 이용 동의' 만 처리함.
                    if (nxToyResult.errorCode == 0) {
                        List<NXToyPolicy> policyList = ((NXToyPolicyResult)nxToyResult).result.policy;
                        if (policyList != null && policyList.size() != 0) {
                            for(NXToyPolicy policy : policyList) {
                                // 개인정보 위탁 약관을 찾음.
                                if (policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                    // Only the first term of the matching policy is used, and the
                                    // loop stops at the first match.
                                    personalInfoConsignmentId = policy.terms.get(0).termID;
                                    personalInfoConsignmentTitle = policy.terms.get(0).title;
                                    privacyConsignedStatus = policy.isTermsAgree;
                                    break;
                                }
                            }
                        }
                    }

                    // NONE or DISAGREE still shows the SMS row so the user can start consent from
                    // it; -1 or any value other than the three codes hides it.
                    if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE || privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE) {
                        // 미동의 회원의 경우, 전화번호 수집 이용동의 OFF -> 처리 불필요.
                        dismissLoadingDialog(true);
                    } else if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE) {
                        // 동의 회원의 경우
                        getPhoneNumber( new NPListener() {
                            @Override
                            public void onResult(NXToyResult nxToyResult) {
                                if (nxToyResult.errorCode == 0) {
                                    // 전화번호 수집 이용 동의 여부 확인
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, new NPListener() {
                                        @Override
                                        public void onResult(NXToyResult nxToyResult) {
                                            // Balances the increment made in
                                            // validatePhoneNumberCollectionPolicy.
                                            requestingCount--;
                                            NXLog.debug("get collection phone number Policy result : " + nxToyResult.toString());

                                            NXToyValidatePolicyResult policyResult = (NXToyValidatePolicyResult) nxToyResult;

                                            if (policyResult.errorCode == 0) {
                                                // Any other reply code leaves
                                                // isPhoneNumberCollection unchanged, which is false
                                                // unless an earlier success set it.
                                                if (policyResult.result.code == CODE_POLICY_NONE_TARGET_USER) {
                                                    isPhoneNumberCollection = true;
                                                } else if (policyResult.result.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                                    isPhoneNumberCollection = false;
                                                }
                                                setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);
                                                dismissLoadingDialog(true);
                                            } else {
                                                // 에러 문구를 표시하기 위한 예외처리
                                                if (account.isAuthCrashError(policyResult.errorCode)) {
                                                    if (resultListener != null) {
                                                        resultListener.onResult(policyResult);
                                                    }
                                                    progressDialog.dismiss();
                                                    dismiss();
                                                } else {
                                                    // Other errors close the loading dialog with the SMS
                                                    // row left as laid out and show the generic error
                                                    // toast.
                                                    final Activity currentActivity = getActivity();
                                                    currentActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoadingDialog(false);
                                                            Toast.makeText(currentActivity, localeManager.getString(R.string.npres_push_sms_error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Permission denied or no number: the SMS row is still shown,
                                    // with its image left as laid out.
                                    dismissLoadingDialog(true);
                                }
                            }
                        });
                    } else {
                        dismissLoadingDialog(false);
                    }
                }
            });
        }
    }

    /**
     * Normal end of every loading path: the push row is always made visible and the SMS row only
     * when visible is true, so false leaves it as the layout declares it.
     */
    private void dismissLoadingDialog (final boolean visible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                pushLinearLayout.setVisibility(View.VISIBLE);
                if (visible) {
                    smsLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
