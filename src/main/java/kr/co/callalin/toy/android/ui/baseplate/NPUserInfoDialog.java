/*
 * Shows the account screen from two arguments, a description string and an int login type.
 * newInstance stores both, and onCreateDialog reads them back. The title and the login-type line
 * take their text from NXToyLocaleManager's strings.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * "My account": the plate item's description and the session's login type.
 */
public class NPUserInfoDialog extends NPDialogFragment {

    public final static String KEY_DESCRIPTION = "description";
    public final static String KEY_LOGIN_TYPE = "loginType";

    public static NPUserInfoDialog newInstance(String description, int loginType) {
        NPUserInfoDialog dialog = new NPUserInfoDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_DESCRIPTION, description);
        // The login type is stored as a raw int. How it appears on screen depends on the
        // np_plate_login_type format string it is formatted with.
        args.putInt(KEY_LOGIN_TYPE, loginType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.np_user_info);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The screen's localized strings come from this manager, not from the Context's resources.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        ((TextView) dialog.findViewById(R.id.title)).setText(localeManager.getString(R.string.np_plate_my_account));
        ((TextView) dialog.findViewById(R.id.description)).setText(getArguments().getString(KEY_DESCRIPTION));
        ((TextView) dialog.findViewById(R.id.login_type)).setText(String.format(localeManager.getString(R.string.np_plate_login_type), getArguments().getInt(KEY_LOGIN_TYPE)));
        // The back button is hidden; close simply dismisses the dialog.
        dialog.findViewById(R.id.backBtn).setVisibility(View.GONE);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
